/*
 * Mutable holder pairing a long time with a float value.
 */
package com.prinoro.common.beans;

/**
 * 
* Info：上次测试结果
*
 */
public class LastTestBean {
    public long time;
    public float value;
    
}
