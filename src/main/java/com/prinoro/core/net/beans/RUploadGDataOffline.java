/*
 * Same upload body as RUploadGData, but list holds many records; its GData is a separate nested
 * type, not interchangeable with RUploadGData.GData.
 */
package com.prinoro.core.net.beans;

import java.util.List;

/**
 * Filename:    RUploadGDataOffline
 */
public class RUploadGDataOffline {
    public static final int UPLOAD_TYPE_ONLINE = 1;
    public static final int UPLOAD_TYPE_OFFLINE = 2;

    public int type;
    public List<GData> list;

    public static class GData {
        public int test_type;
        public String test_time;

        public String test_value;
    }

}
