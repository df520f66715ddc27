/*
 * Holds one survey question with its text, type, answers and owning survey, read through getters
 * only. Gson's SerializedName maps the JSON key survey_id to surveyId.
 */
package com.app.aknekutan.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Question {

    /**
     * These are the possible values of the type field: opened, closed and rating.
     */
    public static final int TYPE_OPENED = 0;
    public static final int TYPE_CLOSED = 1;
    public static final int TYPE_RATING = 2;

    private int id;
    private int type;

    @SerializedName("survey_id")
    private int surveyId;

    private List<Answer> answers;
    private String question;

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public int getType() {
        return type;
    }

    public List<Answer> getAnswers() {
        return answers;
    }
}
