package com.norsadex.musicquiz.model;

/**
 * One letter of the letter quiz; answer letters are told apart from the random decoys.
 */
public class LetterTile {
    private String letter;
    /**
     * False for decoys. Once marked, a tile stays an answer letter, since nothing clears the flag.
     */
    private boolean answerLetter;

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void markAsAnswerLetter() {
        answerLetter = true;
    }

    public boolean isAnswerLetter() {
        return answerLetter;
    }
}
