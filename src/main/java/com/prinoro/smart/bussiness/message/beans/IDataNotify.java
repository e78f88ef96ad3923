package com.prinoro.smart.bussiness.message.beans;

/**
 * Marker interface with no members. The notes below describe the extra layouts: type 1 AI
 * reminders carry value1 to value4, and type 2 event reminders carry a business data id.
 */
public interface IDataNotify {
	
}
/**
 * 原 接口数据
 * 
 * 
 * {
 * 
 * 
    "title": "日常计划提醒",
    "alert": "提醒您进行今日的监测：上臂血压测量",
    "extra": "{\"type\":\"3\",\"time\":\"2016-08-25 11:55:03\",\"data\":{\"type\":0,\"day\":[0],\"clinical_test_name\":\"上臂血压测量\",\"time\":[\"11:25:46\"],\"en_id\":400}}"
	 
}
 * 
 * 
 * 
 * 放大后
 * 
 *  
 * 推送通知，分为几个大类，一个类是AI提醒
    "title": "...",
    "alert": "提醒您进行今日的监测：上臂血压测量",
    "message": "上臂血压测量"
    "extra": {
        "type": "1", //AI提醒类
        "time": "2016-08-25 11:55:03",
        "data":{ 
            "id": "400", //执行计划与提醒的主键ID
            "title": "空腹-血糖监测,服药提醒", //计划名称,在本分类中是AI提醒名称
            'type': ,//数据值类型，如血糖，心跳值。//1、默认，2 血糖，3 血压4 心跳 5 体温 提示插件：AI检测时。才使用数值类型。默认为不带值，成药提醒
            "value1": "5.6",浮点类型血糖数值等
            "value2": "90",
            "value3": "68",
            "value4": ""
        }
    }
}
	
 * 
 * 
 * 
 * 
 * 
 * 推送通知，分为几个大类，二个类是事件提醒
    "title": "...",
    "alert": "用户的血压数据为：121/77。糖尿病、心率失常，请立即处理。",
    "message": "数据可信度与病情：偏低"
    "extra": {
        "type": "2", //事件提醒大类
        "time": "2016-08-25 11:55:03",
        "data":{ 
            "id": "400", //事件ID
            "title": "在线问诊", //计划名称,在本分类中是提醒名称
            'type': ,//数据类型。如在线问诊，电子病例等。//1、默认不带值，2 血糖，3 血压 (待定)
            "xx-data-id": "--" //各类型事件可能带的业务数据ID
        }
	}
	}

	
 * 
 */
