package com.app.aknekutan.models;

/**
 * One of a question's offered answers, or the answer the user gave: for a choice question the
 * chosen answer's id is sent, for the other types its text.
 */
public class Answer {

    private int id;

    private String answer;

    private int questionType;

    public Answer(int id, String answer, int questionType) {
        this.id = id;
        this.answer = answer;
        this.questionType = questionType;
    }

    public int getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }

    public int getQuestionType() {
        return questionType;
    }
}
