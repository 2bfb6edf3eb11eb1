/*
 * Holds one "channel" row: id, name and an Integer weight. It keeps no session or relations;
 * Category and FilmMain load it by this id through their channel_id fields.
 */
package com.altevia.player.db.film.bean;

/**
 * Entity mapped to table "channel".
 */
public class Channel {

    private Long id;
    private String name;
    /**
     * Boxed Integer, so an unset weight stays null rather than 0.
     */
    private Integer weight;

    public Channel() {
    }

    public Channel(Long id) {
        this.id = id;
    }

    public Channel(Long id, String name, Integer weight) {
        this.id = id;
        this.name = name;
        this.weight = weight;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

}
