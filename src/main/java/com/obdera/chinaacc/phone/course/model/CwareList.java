/*
 * Pairs a group name with its classes; the list is stored and returned by reference and stays null
 * until setCwares is called.
 */
package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of classes.
 */
public class CwareList implements Serializable {
    private String name;
    private List<CwareInfo> cwares;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CwareInfo> getCwares() {
        return cwares;
    }

    public void setCwares(List<CwareInfo> cwares) {
        this.cwares = cwares;
    }

}
