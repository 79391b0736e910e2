/*
 * Holds one questionnaire page; every field except the chosen answer is fixed at construction, and
 * selectAnswer changes only through setSelectAnswer.
 */
package ru.taldatia.creditmaster2.Class;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * One questionnaire page: its key, question text, answers, picture and page type, plus the answer
 * the user gave (null until answered).
 */
public class AnketaClass {
    private String key;
    private String text;
    private List<AnketaAnswerArray> answerList;
    private Drawable image;
    /**
     * Starts as the constructor's selectAnswer argument and is replaced by each setSelectAnswer
     * call.
     */
    private String selectAnswer;
    private String type;

    public AnketaClass(String key, String text, List<AnketaAnswerArray> answerList, Drawable image, String selectAnswer, String type) {
        this.key = key;
        this.text = text;
        this.answerList = answerList;
        this.image = image;
        this.selectAnswer = selectAnswer;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the stored list itself, so changes made through it change this page.
     */
    public List<AnketaAnswerArray> getAnswerList() {
        return answerList;
    }

    public Drawable getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getSelectAnswer() {
        return selectAnswer;
    }

    /**
     * Replaces any earlier answer; passing null clears it.
     */
    public void setSelectAnswer(String selectAnswer) {
        this.selectAnswer = selectAnswer;
    }
}
