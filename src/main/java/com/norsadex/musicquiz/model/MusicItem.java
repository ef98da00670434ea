/*
 * Holds one letter-quiz question: a numeric id, an image reference, the answer letters and the
 * answer written out in full. Every field starts as null or 0 and is filled through its setter,
 * and the getters return what was set.
 */
package com.norsadex.musicquiz.model;

/**
 * A letter-quiz question (table music80s): its image, the answer letters and the full answer.
 */
public class MusicItem {
    private int id;
    private String image;
    private String ansChar;
    private String ansFull;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAnsChar() {
        return ansChar;
    }

    public void setAnsChar(String ansChar) {
        this.ansChar = ansChar;
    }

    public String getAnsFull() {
        return ansFull;
    }

    public void setAnsFull(String ansFull) {
        this.ansFull = ansFull;
    }
}
