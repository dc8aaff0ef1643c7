/*
 * Serializable named group of HomeSectionItems. HomeDataParser gives sections the ids "0", "1" and
 * "2" and the matching display names.
 */
package com.obdera.chinaacc.phone.home.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeSection implements Serializable {

    private String id;

    private String name;

    /**
     * Starts as an empty list, so getItems returns a list rather than null unless setItems is
     * given null.
     */
    private List<HomeSectionItem> items = new ArrayList<>();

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

    public List<HomeSectionItem> getItems() {
        return items;
    }

    /**
     * Replaces the list with the caller's own reference; the parser passes in the list it just
     * filled.
     */
    public void setItems(List<HomeSectionItem> items) {
        this.items = items;
    }
}
