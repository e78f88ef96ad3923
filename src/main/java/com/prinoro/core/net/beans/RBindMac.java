/*
 * Request body that carries one string field, facility_code.
 */
package com.prinoro.core.net.beans;

/**
 * Filename:    RBindMac
 */
public class RBindMac {

    public String facility_code;
}
