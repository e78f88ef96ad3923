package com.prinoro.smart.bussiness.schedule.beans;

import java.io.Serializable;

/**
 * 一天闹钟提醒的分布
 */
public class ScheduleDay implements Serializable,Comparable<ScheduleDay> {

    private static final long serialVersionUID = 1L;
    public int hour;//小时
    public int minute;//分钟
    public String content;

    /**
     * Orders later times first. Two entries with the same hour and minute
     * compare as equal.
     */
    @Override
    public int compareTo(ScheduleDay scheduleDay) {


        if(this.hour==scheduleDay.hour)
        {
            if(this.minute==scheduleDay.minute)
            {
                return 0;
            }
            return this.minute>scheduleDay.minute?-1:1;
        }

        return  this.hour>scheduleDay.hour?-1:1;
    }
}
