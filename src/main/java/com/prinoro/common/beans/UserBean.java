/*
 * Mutable holder of three public strings: id, user name, password.
 */
package com.prinoro.common.beans;

/**
 * 
* Description：用户信息Bean
*  
 */
public class UserBean {

    public String id;
    public String userName; //用户名
    public String passWord; //密码

}
