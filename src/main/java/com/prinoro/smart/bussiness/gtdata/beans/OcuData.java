/*
 * Base holder of the two public String fields shared by the reading subclasses.
 */
package com.prinoro.smart.bussiness.gtdata.beans;

public class OcuData {
    public String uh_type;
    public String uh_addtime;
}
