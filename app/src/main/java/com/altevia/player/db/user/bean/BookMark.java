/*
 * Holds one bookmark record as public fields with matching getters and setters, doing no
 * validation or conversion. A bookmark links to a group only through its group name: BookMarkGroup
 * passes its own group string to queryByGroup to load its list of bookmarks.
 */
package com.altevia.player.db.user.bean;

import java.util.Date;

public class BookMark {
    /**
     * Boxed Long, so an unsaved bookmark can carry a null id.
     */
    public Long id;
    public String title;
    public String url;
    public String icon;
    public String img;
    /**
     * Primitive int, so it defaults to 0, while type and links are Integer and may stay null.
     */
    public int weight;
    public Date update_time;
    public Integer type;
    public Integer links;
    /**
     * Plain group-name string rather than an object reference, matched against
     * BookMarkGroup.group.
     */
    public String group;

    public BookMark() {
    }

    public String getGroup() {
        return this.group;
    }
    public String getIcon() {
        return this.icon;
    }
    public Long getId() {
        return this.id;
    }
    public String getImg() {
        return this.img;
    }
    public Integer getLinks() {
        return this.links;
    }
    public String getTitle() {
        return this.title;
    }
    public Integer getType() {
        return this.type;
    }
    public Date getUpdate_time() {
        return this.update_time;
    }
    public String getUrl() {
        return this.url;
    }
    public int getWeight() {
        return this.weight;
    }
    public void setGroup(String group) {
        this.group = group;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public void setLinks(Integer links) {
        this.links = links;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setType(Integer type) {
        this.type = type;
    }
    public void setUpdate_time(Date update_time) {
        this.update_time = update_time;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Sets only the id; the other fields keep their defaults, null or 0.
     */
    public BookMark(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the field declaration order; swapping same-typed arguments such as url and
     * icon compiles silently.
     */
    public BookMark(Long id, String title, String url, String icon, String img,
            int weight, Date update_time, Integer type, Integer links,
            String group) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.icon = icon;
        this.img = img;
        this.weight = weight;
        this.update_time = update_time;
        this.type = type;
        this.links = links;
        this.group = group;
    }
}
