package com.lorlavio.example.dao.ManageChildren;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent's children as stored in Config.
 */
public class UserArrayClass {
    private List<User> users = new ArrayList<>();

    public List<User> getUsers() {
        return users;
    }
}
