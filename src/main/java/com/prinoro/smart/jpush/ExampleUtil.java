package com.prinoro.smart.jpush;

/**
 * Helpers of the push glue.
 */
public class ExampleUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
