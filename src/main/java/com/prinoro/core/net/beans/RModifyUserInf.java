/*
 * Request body of string-only profile fields, such as username, sex, city, weight and height, for
 * a profile update.
 */
package com.prinoro.core.net.beans;

/**
 * Filename:    RModifyUserInf
 */
public class RModifyUserInf {

    public String username;

    public String sex;

    public String fete_day;

    public String city;
    public String weight;
    public String height;
    public String u_first_diagnosetime;
}
