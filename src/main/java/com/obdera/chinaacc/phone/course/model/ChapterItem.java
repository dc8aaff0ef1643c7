/*
 * A serializable bean for one study tool: the constructor sets its name and two drawable resource
 * ids, and the setters set the rest. In the shown adapter, code selects a built-in tool, url is an
 * image address loaded over the icon, and color is a link opened with ACTION_VIEW.
 */
package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;

/**
 * A study tool on the course page: its name, icons and the tool settings from the server.
 */
public class ChapterItem implements Serializable {
    private String name;
    /**
     * A drawable resource id; the adapter shows it first, and a loaded url image replaces it.
     */
    private int icon;
    private int pressedIcon;
    /**
     * Matching the adapter's TOOL_CLASSES or TOOL_DOWNLOADS opens a built-in screen; any other
     * value falls through to the color link.
     */
    private String code;
    private String visible;
    private String description;
    /**
     * When not empty, the adapter loads this address into the tool's icon.
     */
    private String url;
    private String imagePath;
    private String iconUrl;
    /**
     * When the code is not a built-in one and this is not empty, it is parsed as a URI and opened
     * as a link.
     */
    private String color;
    private String extra;
    private String textColor;
    private int position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getPressedIcon() {
        return pressedIcon;
    }

    public void setPressedIcon(int pressedIcon) {
        this.pressedIcon = pressedIcon;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The string fields start as null and position starts as 0 until their setters are called.
     */
    public ChapterItem(String name, int icon, int pressedIcon) {
        this.name = name;
        this.icon = icon;
        this.pressedIcon = pressedIcon;
    }
}
