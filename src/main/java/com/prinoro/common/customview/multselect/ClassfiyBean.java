/*
 * Holds the data of the two-level chooser: a category with its key, display name, selected flag
 * and sub-categories, and each sub-category with its own key, name and optional count. The fields
 * are package-private and are read directly by the chooser view and popup, which show name, report
 * beanID and set selected.
 */
package com.prinoro.common.customview.multselect;

import java.util.List;

/**
 * A category of the two-level chooser with its sub-categories.
 */
public class ClassfiyBean {
    int id;
    String beanID;
    String name;
    /**
     * Set by the chooser view: after it shows a category's children, that category is the only one
     * in its list marked true.
     */
    boolean selected;
    /**
     * Must be non-null for any category the view shows, because its children are iterated without
     * a check.
     */
    List<ChildClassfiyBean> childList;

    public void setID(int id) {
        this.id = id;
    }

    public void setBeanID(String beanID) {
        this.beanID = beanID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChildClassfiyBeanList(List<ChildClassfiyBean> childList) {
        this.childList = childList;
    }

    public static class ChildClassfiyBean {
        int id;
        String beanID;
        String name;
        String count;

        public void setID(int id) {
            this.id = id;
        }

        public void setBeanID(String beanID) {
            this.beanID = beanID;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
