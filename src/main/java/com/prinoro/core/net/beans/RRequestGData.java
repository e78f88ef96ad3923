/*
 * Request body for a history query: a time range, a user id and a page index, all strings, filled
 * from a GTDataManager.QueryHistoryBean.
 */
package com.prinoro.core.net.beans;

import com.prinoro.common.utils.DateUtils;
import com.prinoro.smart.bussiness.gtdata.GTDataManager;

/**
 * Filename:    RRequestGData
 */
public class RRequestGData {

    public String start_time;
    public String ort_time;
    public String clan_id;
    public String pageIndex;


    /**
     * A null bean leaves every field as it was; both times are formatted from the bean's
     * millisecond values, and the page number is turned into text by concatenation, so page 3
     * becomes "3".
     */
    public void loadQueryBean(GTDataManager.QueryHistoryBean bean) {
        if (bean == null) {
            return;
        }
        start_time = DateUtils.getDateWithFormatYYMMDDHHMMSS(bean.startTime.getTimeInMillis());
        ort_time = DateUtils.getDateWithFormatYYMMDDHHMMSS(bean.endTime.getTimeInMillis());
        clan_id = bean.userId;
        pageIndex = bean.page + "";
    }
}
