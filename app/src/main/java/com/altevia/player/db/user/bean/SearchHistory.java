/*
 * Plain holder for one search-history row: an id, the searched words, a count held as an Integer
 * and a time held as a String, with constructors and accessors but no logic.
 */
package com.altevia.player.db.user.bean;

/**
 * Entity mapped to table "search_history".
 */
public class SearchHistory {

    private Long id;
    private String search_words;
    /**
     * search_times is a nullable Integer: nothing here starts it at zero or increments it, so a
     * fresh object returns null, not 0.
     */
    private Integer search_times;
    /**
     * The time is kept as text, unparsed and unchecked.
     */
    private String search_time;

    public SearchHistory() {
    }

    public SearchHistory(Long id) {
        this.id = id;
    }

    public SearchHistory(Long id, String search_words, Integer search_times, String search_time) {
        this.id = id;
        this.search_words = search_words;
        this.search_times = search_times;
        this.search_time = search_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSearch_words() {
        return search_words;
    }

    public void setSearch_words(String search_words) {
        this.search_words = search_words;
    }

    public Integer getSearch_times() {
        return search_times;
    }

    public void setSearch_times(Integer search_times) {
        this.search_times = search_times;
    }

    public String getSearch_time() {
        return search_time;
    }

    public void setSearch_time(String search_time) {
        this.search_time = search_time;
    }

}
