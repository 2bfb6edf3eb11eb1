/*
 * Plain holder for one keyword row: a nullable Integer id, the keyword text and an Integer state,
 * filled through either constructor or the setters and read back unchanged by the getters, with no
 * DAO link and no checks.
 */
package com.altevia.player.db.film.bean;

/**
 * Entity mapped to table "mask_keyword".
 */
public class MaskKeyWrod {

    private Integer id;
    private String keyword;
    private Integer state;

    public MaskKeyWrod() {
    }

    public MaskKeyWrod(Integer id) {
        this.id = id;
    }

    public MaskKeyWrod(Integer id, String keyword, Integer state) {
        this.id = id;
        this.keyword = keyword;
        this.state = state;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

}
