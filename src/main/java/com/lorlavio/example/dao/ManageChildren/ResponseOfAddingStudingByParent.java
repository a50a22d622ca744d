package com.lorlavio.example.dao.ManageChildren;

/**
 * Answer of the add-child call: 200 with the added child, 281 when no user has the number, 499
 * when the parent is not authorised.
 */
public class ResponseOfAddingStudingByParent {
    private int code;
    private User user;

    public int getCode() {
        return code;
    }

    public User getUser() {
        return user;
    }
}
