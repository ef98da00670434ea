/*
 * Holds one multiple-choice question: its id, its text, the right answer and five option texts.
 * Every field starts as null or 0 until its setter runs, and the getters return what was set.
 */
package com.norsadex.musicquiz.model;

/**
 * A multiple-choice question (table music90s): the right answer and the five options shown,
 * answer0 to answer4 being options A to E.
 */
public class QuestionItem {
    private int id;
    private String question;
    /**
     * Holds the answer text itself, not an option letter. The quiz test finds the right option by
     * comparing each on-screen option text with this value, so it must equal one option's text
     * exactly.
     */
    private String correct;
    /**
     * Each of the five option fields is a separate string. Nothing here keeps them distinct from
     * one another or from the correct answer.
     */
    private String answer0;
    private String answer1;
    private String answer2;
    private String answer3;
    private String answer4;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public String getAnswer0() {
        return answer0;
    }

    public void setAnswer0(String answer0) {
        this.answer0 = answer0;
    }

    public String getAnswer1() {
        return answer1;
    }

    public void setAnswer1(String answer1) {
        this.answer1 = answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public void setAnswer3(String answer3) {
        this.answer3 = answer3;
    }

    public String getAnswer4() {
        return answer4;
    }

    public void setAnswer4(String answer4) {
        this.answer4 = answer4;
    }
}
