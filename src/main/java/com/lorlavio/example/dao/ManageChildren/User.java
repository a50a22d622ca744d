/*
 * Gson fills the three fields from the server's JSON by field name, so _id must keep its
 * underscore.
 */
package com.lorlavio.example.dao.ManageChildren;

/**
 * A child of the parent.
 */
public class User {
    private String _id;
    private String name;
    private String number;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
