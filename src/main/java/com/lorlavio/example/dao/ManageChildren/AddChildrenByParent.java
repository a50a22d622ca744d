package com.lorlavio.example.dao.ManageChildren;

/**
 * Body of the add-child call: the child's phone number.
 */
public class AddChildrenByParent {
    private String number;

    public AddChildrenByParent(String number) {
        this.number = number;
    }
}
