package com.prinoro.core.net.beans;

/**
 * Vital-sign data query. Paging and time type are strings as well, and wremove is set only when
 * deletion is wanted.
 */
public class RHealthData {

    /**体征数据起始时间 string*/
    public String start_time;
    /**体征数据结束时间 string*/
    public String end_time;

    /**体征数据类型 string*/
    public String type;

    /**每页展示页数 string*/
    public String pageSize;

    /**页码 string*/
    public String pageIndex;
    /**时间类型 1(日数据，一条返回)当天0-00:00:00~当前时间 2(周数据，七条返回)当天0-00:00:00开始一共7天 3(月数据，七条返回)当天0-00:00:00开始一共31天,4 自定义时间 string*/
    public String time_to_type;
    /**绑定居民的uid string*/
    public String member_uid;
    /** 1删除，不传就可以*/
    public String wremove;
}
