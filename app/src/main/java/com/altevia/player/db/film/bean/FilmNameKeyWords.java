/*
 * Holds one "film_name_keywords" row: an Integer id, a film name and two further strings kept
 * beside it. It has no session link or relation, so its getters and setters touch only fields and
 * never the database.
 */
package com.altevia.player.db.film.bean;

/**
 * Entity mapped to table "film_name_keywords".
 */
public class FilmNameKeyWords {

    /**
     * Integer rather than the Long ids of the other entities, so it cannot hold values beyond the
     * int range.
     */
    private Integer id;
    private String film_name;
    private String film_py_short;
    private String film_py_long;

    public FilmNameKeyWords() {
    }

    public FilmNameKeyWords(Integer id) {
        this.id = id;
    }

    public FilmNameKeyWords(Integer id, String film_name, String film_py_short, String film_py_long) {
        this.id = id;
        this.film_name = film_name;
        this.film_py_short = film_py_short;
        this.film_py_long = film_py_long;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFilm_name() {
        return film_name;
    }

    public void setFilm_name(String film_name) {
        this.film_name = film_name;
    }

    public String getFilm_py_short() {
        return film_py_short;
    }

    public void setFilm_py_short(String film_py_short) {
        this.film_py_short = film_py_short;
    }

    public String getFilm_py_long() {
        return film_py_long;
    }

    public void setFilm_py_long(String film_py_long) {
        this.film_py_long = film_py_long;
    }

}
