/*
 * Holder for one region row whose id is a String rather than a number, paired with a name; both
 * fields are nullable and set by constructor or setter.
 */
package com.altevia.player.db.film.bean;

/**
 * Entity mapped to table "region".
 */
public class Region {

    private String id;
    private String name;

    public Region() {
    }

    public Region(String id) {
        this.id = id;
    }

    public Region(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
