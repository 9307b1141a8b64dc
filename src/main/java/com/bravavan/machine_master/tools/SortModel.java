/*
 * Plain holder for one brand entry in the letter index: display name, sort letter, id and image,
 * each a string with a getter and setter and null until set.
 */
package com.bravavan.machine_master.tools;

/**
 * 类    名:    SortModel
 * 功    能:     品牌索引的一行：名称、首字母、ID、图标
 */
public class SortModel {

    private String name;
    /**
     * 拼音首字母（大写），非字母为 "#"
     */
    private String sortLetters;
    private String id;
    private String img;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
