package com.prinoro.core.net.beans;

/**
 * Filename:    RAddMemberInf
 */
public class RAddMemberInf {

    /**
     * fete_day : 出生年月日
     * username : 用户名
     * sex : 性别
     * relation : 与你的关系
     * uid : 家庭成员uid
     * familyId : 主用户uid
     * phone : 手机号码
     * mail : 邮箱
     * password : 密码
     * weight:体重
     * height:身高
     * blood_type:血型
     */
    public String fete_day;
    /**
     * Every value here, weight and height included, is a String; the list above gives the meaning
     * of each field.
     */
    public String username;
    public String sex;
    public String relation;
    public String uid;
    public String familyId;
    public String phone;
    public String mail;
    public String password;
    public String weight;
    public String height;
    public String blood_type;
}
