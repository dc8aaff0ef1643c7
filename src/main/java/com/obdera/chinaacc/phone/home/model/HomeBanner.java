/*
 * Serializable pair of a title and an image URL, each a plain field that stays null until set.
 */
package com.obdera.chinaacc.phone.home.model;

import java.io.Serializable;

public class HomeBanner implements Serializable {

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private String imageUrl;
}
