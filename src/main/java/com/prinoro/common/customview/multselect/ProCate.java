/*
 * Is the fastjson target for the raw department file: a list of departments, each with an id, a
 * name and a list of child departments that hold an id and a name. The getters and setters pair
 * with the JSON keys named in the class comment, and any key missing from the file leaves its
 * field null.
 */
package com.prinoro.common.customview.multselect;

import java.util.List;

/**
 * The department tree read from raw/hospital: {"cates":[{"cateid","catename","children":[{"cateid","catename"}]}]}.
 */
public class ProCate {
    private List<CatesBean> cates;

    public List<CatesBean> getCates() {
        return cates;
    }

    public void setCates(List<CatesBean> cates) {
        this.cates = cates;
    }

    /**
     * Departments are two levels deep; children carry no children of their own.
     */
    public static class CatesBean {
        private String cateid;
        private String catename;
        private List<ChildrenBean> children;

        public String getCateid() {
            return cateid;
        }

        public void setCateid(String cateid) {
            this.cateid = cateid;
        }

        public String getCatename() {
            return catename;
        }

        public void setCatename(String catename) {
            this.catename = catename;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public void setChildren(List<ChildrenBean> children) {
            this.children = children;
        }

        /**
         * Leaf department; only its id and name are read, into ChildClassfiyBean.
         */
        public static class ChildrenBean {
            private String cateid;
            private String catename;

            public String getCateid() {
                return cateid;
            }

            public void setCateid(String cateid) {
                this.cateid = cateid;
            }

            public String getCatename() {
                return catename;
            }

            public void setCatename(String catename) {
                this.catename = catename;
            }
        }
    }
}
