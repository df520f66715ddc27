/*
 * Holds a survey's id, type and Question list. There are no setters or constructor arguments, so
 * the fields are only filled from outside, for example by reflection.
 */
package com.app.aknekutan.models;

import java.util.List;

/**
 * Class represents survey with questions
 */
public class Survey {

    private int id;
    private int type;
    private List<Question> questions;

    public int getId() {
        return id;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public int getType() {
        return type;
    }
}
