package com.prinoro.common.customview.cityselect;

/**
 * One row of the city picker: a province, city or district with its own code.
 */
public class MyListItem {
    private String name;
    private String pcode;
    public boolean isSelect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }
}
