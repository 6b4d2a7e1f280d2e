/*
 * Holds a category's id, name and location flag, all set once in the constructor and read through
 * getters; being Serializable, it can travel in intents and bundles.
 */
package com.ph.sunstar.app.model;

import java.io.Serializable;

/**
 * A news category; a location is a category with is_location set.
 */
public class Category implements Serializable {

    private String id;
    private String name;
    /**
     * Read through isLocation(), not a getter named after the field.
     */
    private boolean is_location;

    public Category(String id, String name, boolean isLocation) {
        this.id = id;
        this.name = name;
        this.is_location = isLocation;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLocation() {
        return is_location;
    }
}
