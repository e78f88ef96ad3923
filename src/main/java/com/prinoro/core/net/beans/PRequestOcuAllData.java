package com.prinoro.core.net.beans;

import java.util.List;

public class PRequestOcuAllData {
	/*** checkResult": "偏离均信不好~",
	 "high_pressure": "高压",
	 "low_tension": "低压",
	 "hrv": "hrv测试",
	 "pressure_index": "压力指数",
	 "fatigue_index": "疲劳素指数",
	 "heart_rate": "心率",
	 "blood_glucose": "血糖",
	 "hemoglobin": "血红蛋白",
	 "blood_oxygen_saturation": "血氧饱和度",
	 "time_to_type": "测量类型",
	 "blood_flow_velocity": "血流速度"
	 */
	public class OcuAllData{
		/**
		 * All values are text, including the numeric readings.
		 */
		public String checkResult;
		public String high_pressure;
		public String low_tension;
		public String hrv;
		public String pressure_index;
		public String fatigue_index;
		public String heart_rate;// 心率,
		public String blood_glucose;// 血糖,
		public String hemoglobin;// 血红蛋白,
		public String blood_oxygen_saturation;// 血氧饱和度,
		public String time_to_type;//测量类型,
		public String blood_flow_velocity;//血流速度,

		public String uh_addtime;//数据时间,
		/**
		 * Says which kind of upload this row comes from.
		 */
		public String uh_type;//上传的数据类型
	}


	public int pageIndex;// 1,
	public int pageCount;// 1,
	public int dataCount;// 1,
	public List<OcuAllData> list;

	/**
	 * Replaces only the list and shares src's list by reference. The paging fields are not copied.
	 */
	public void copy(PRequestOcuAllData src){
		this.list = src.list;
	}

}
