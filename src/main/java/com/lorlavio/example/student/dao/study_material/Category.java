/*
 * Implements Serializable, as does Material, so a chapter and its whole materials list can be
 * written out as one object.
 */
package com.lorlavio.example.student.dao.study_material;

import java.io.Serializable;
import java.util.List;

/**
 * A chapter of study material.
 */
public class Category implements Serializable {
    private String name;
    private List<Material> materials;

    public String getName() {
        return name;
    }

    public List<Material> getMaterials() {
        return materials;
    }
}
