/*
 * Request body holding a name, a free-text issue, sex and birthday, all as strings.
 */
package com.prinoro.core.net.beans;

public class RDoctorAsk {

    /** 用户姓名*/
    public String name;

    /** 提供的血糖信息*/
    public String issue;

    /** 性别1/2*/
    public String sex;

    /** 出生年月日*/
    public String birthday;
}
