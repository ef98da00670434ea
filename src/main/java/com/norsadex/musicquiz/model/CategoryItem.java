/*
 * Holds one category entry: its cat key, its title, a type number and the version of its question
 * list. Every field starts as null or 0 until its setter is called, and the getters return what
 * was set.
 */
package com.norsadex.musicquiz.model;

/**
 * One entry of the config's "data_list": a quiz category and its question-list version.
 */
public class CategoryItem {
    private String cat;
    private String title;
    private int type;
    private int version;

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
