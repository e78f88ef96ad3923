/*
 * Upload body holding a single measurement record in list; type takes UPLOAD_TYPE_ONLINE (1) or
 * UPLOAD_TYPE_OFFLINE (2).
 */
package com.prinoro.core.net.beans;

/**
 * Filename:    RUploadGData
 */
public class RUploadGData {
    public static final int UPLOAD_TYPE_ONLINE = 1;
    public static final int UPLOAD_TYPE_OFFLINE = 2;
    public int type;

    public GData list;

    public static class GData {
        public int test_type;
        public String test_time;

        public String test_value;
    }
}
