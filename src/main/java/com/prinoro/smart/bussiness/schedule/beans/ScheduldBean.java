/*
 * Holds one reminder schedule with its title, type, date range, status and repeat days, plus a
 * list of times within a day, and turns the first time that falls inside a given window into a
 * notification message. Of these fields, only title and scheduleDayList are read by the code here.
 */
package com.prinoro.smart.bussiness.schedule.beans;

import com.prinoro.common.utils.DateUtils;
import com.prinoro.smart.bussiness.message.beans.MessageNotifyBean;

import java.util.ArrayList;
import java.util.List;

public class ScheduldBean {
    public final static int SCHEDULE_MEDCINE = 1;//服药提醒
    public final static int SCHEDULE_TEST = 2;//定时测量

    public long id;
    public String title;//标题
    public String dscrible;//描述
    public int scheduleType;
    public long startDay;//提醒开始时间
    public long endDay;//提醒结束时间
    public int status;//提醒状态
    public int[] repeatDayOfWeek;//重复

    /**
     * Stays null until the first addScheduleDay call, and checkScheduleOnTime treats null as
     * having no times.
     */
    public List<ScheduleDay> scheduleDayList;

    public void addScheduleDay(ScheduleDay scheduleDay){
        if(scheduleDayList==null){
            scheduleDayList=new ArrayList<>();
        }
        scheduleDayList.add(scheduleDay);
    }

    /**
     * Walks the entries in list order and asks DateUtils.betweenForTimeDay about the window and
     * each entry's hour and minute. It returns a message for only the first entry that matches,
     * even if two entries fall in the same window, and returns null when the list is null, empty
     * or has no match.
     */
    public MessageNotifyBean checkScheduleOnTime(long startTime,long endTime){
        if(scheduleDayList==null){
            return null;
        }

        for (int i = 0; i < scheduleDayList.size(); i++) {
            ScheduleDay item=scheduleDayList.get(i);
            boolean isOnTime=DateUtils.betweenForTimeDay(startTime,endTime,item.hour,item.minute);
            if(isOnTime){
                MessageNotifyBean messageNotifyBean=new MessageNotifyBean();
                messageNotifyBean.title=title;
                messageNotifyBean.message=item.content;
                return messageNotifyBean;
            }
        }

        return  null;
    }
}
