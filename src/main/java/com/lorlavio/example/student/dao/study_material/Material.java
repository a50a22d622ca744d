/*
 * Holds one study material as Gson reads it from the server, plus select and date, which have
 * setters for the app to change after loading. Teacher is Serializable too, so a whole Material
 * can be written out together with its teacher.
 */
package com.lorlavio.example.student.dao.study_material;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One study material. type: 0 document, 1 image, 2 YouTube video, 4 audio, 5 Vimeo. link is
 * encoded: 5 characters, URL-safe Base64, 4 characters. attempts 0 means unlimited; a null allowDl
 * means downloads are allowed.
 */
public class Material implements Serializable {
    /**
     * The JSON key is _id while the Java field is id; SerializedName maps one to the other.
     */
    @SerializedName("_id")
    private String id;
    private String name;
    private String link;
    private int type;
    private int attempts;
    /**
     * Boxed Boolean rather than boolean, so a missing allowDl stays null and can be told apart
     * from false.
     */
    private Boolean allowDl;
    private boolean locked;
    private boolean saved;
    private String createdAt;
    private String date;
    private boolean select;
    /**
     * Typed Teacher, so Gson expects a JSON object with a name field under teacherId, not a plain
     * string.
     */
    private Teacher teacherId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }

    public int getAttempts() {
        return attempts;
    }

    public Boolean getAllowDl() {
        return allowDl;
    }

    public boolean getLocked() {
        return locked;
    }

    public boolean getSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public Teacher getTeacherId() {
        return teacherId;
    }

    /**
     * The teacher who shared the material.
     */
    public static class Teacher implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
