package com.selrovel.knock.models;

import java.io.Serializable;

/**
 * A serializable bean that holds a uid, a KnockingQuestion and its KnockingAnswer, plus a boxed
 * flag and two boxed ints. It has no equals or hashCode of its own, so instances compare by
 * identity.
 */
public class BaseKnockQuestion implements Serializable {

    private static final long serialVersionUID = 1903738608307572931L;

    private String uid;

    private KnockingQuestion knockingQuestion;

    private KnockingAnswer knockingAnswer;

    private Boolean isOriginal;

    private Integer questionType;

    private Integer questionIndex;

    /**
     * Sets defaults so that a fresh instance returns false, 0 and 0 from these three getters
     * rather than null. The setters still accept null, and uid, question and answer start as null.
     */
    public BaseKnockQuestion() {
        isOriginal = false;
        questionType = 0;
        questionIndex = 0;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public KnockingQuestion getKnockingQuestion() {
        return knockingQuestion;
    }

    public void setKnockingQuestion(KnockingQuestion knockingQuestion) {
        this.knockingQuestion = knockingQuestion;
    }

    public KnockingAnswer getKnockingAnswer() {
        return knockingAnswer;
    }

    public void setKnockingAnswer(KnockingAnswer knockingAnswer) {
        this.knockingAnswer = knockingAnswer;
    }

    public Boolean getIsOriginal() {
        return isOriginal;
    }

    public void setIsOriginal(Boolean isOriginal) {
        this.isOriginal = isOriginal;
    }

    public Integer getQuestionType() {
        return questionType;
    }

    public void setQuestionType(Integer questionType) {
        this.questionType = questionType;
    }

    public Integer getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(Integer questionIndex) {
        this.questionIndex = questionIndex;
    }
}
