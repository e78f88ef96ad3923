/* Stand-in for the bodivis scale SDK (not served): the person on the scale. */
package cn.com.bodivis.scalelib.bean;

import java.io.Serializable;

public class UserBean implements Serializable {
    private int age;
    private int height;
    private int sex;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
