package com.oblavex.smartdevice.api.bean;

/**
 * The wearer's profile as decimal strings: age, gender, height (cm), weight (kg) and arm length
 * (cm).
 */
public class ProfileBean {
    private String age;
    private String gender;
    private String height;
    private String weight;
    private String armLength;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getArmLength() {
        return armLength;
    }

    public void setArmLength(String armLength) {
        this.armLength = armLength;
    }
}
