/*
 * Request body for a version check, made of three string fields.
 */
package com.prinoro.core.net.beans;

/**
 * Filename:    RVersionCheck
 */
public class RVersionCheck {

    public String versionCode;
    public String versionNumber;
    public String versionType;
}
