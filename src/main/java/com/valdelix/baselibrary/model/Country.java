package com.valdelix.baselibrary.model;

/**
 * A country found for a location: its ISO 3166 code (id, e.g. "CN").
 */
public class Country {

    private final String id;

    public Country(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
