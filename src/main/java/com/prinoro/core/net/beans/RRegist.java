/*
 * Registration body of string fields: phone, password, username, verification code, agent code and
 * number.
 */
package com.prinoro.core.net.beans;

/**
 * Filename:    RRegist
 */
public class RRegist {


    public String agent_code;

    public String password;

    public String phone;

    public String username;

    public String verification_code;

    public String number;
}
