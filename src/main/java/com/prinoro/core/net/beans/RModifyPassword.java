/*
 * Request body that pairs a password with a phone number and a verification code.
 */
package com.prinoro.core.net.beans;

/**
 * Filename:    RModifyPassword
 */
public class RModifyPassword {

    public String verification_code;

    public String password;

    public String phone;
}
