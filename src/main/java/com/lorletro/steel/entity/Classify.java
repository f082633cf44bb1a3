/*
 * Holds a named category and a list of child entries, each child carrying an id, a name and a
 * picture string. Only the nested FindChildBean implements Serializable; the outer Classify does
 * not.
 */
package com.lorletro.steel.entity;

import java.io.Serializable;
import java.util.List;

public class Classify {
    private String name;
    private List<FindChildBean> find_child;

    public String getName() {
        return name;
    }

    public List<FindChildBean> getFind_child() {
        return find_child;
    }

    public static class FindChildBean implements Serializable {
        private int id;
        private String name;
        private String pic;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }
    }
}
