package com.selrovel.knock.models;

import java.io.Serializable;
import java.util.List;

/**
 * A serializable holder of an encoded uid string and a list of BaseKnockQuestion entries. The list
 * reference is stored and returned as given, without copying, and there is no equals or hashCode
 * of its own.
 */
public class DetailKnockingSettings implements Serializable {

    private static final long serialVersionUID = 1341146549463601394L;

    private String encodeUid;

    private List<BaseKnockQuestion> baseKnockQuestionList;

    public List<BaseKnockQuestion> getBaseKnockQuestionList() {
        return baseKnockQuestionList;
    }

    public void setBaseKnockQuestionList(List<BaseKnockQuestion> baseKnockQuestionList) {
        this.baseKnockQuestionList = baseKnockQuestionList;
    }

    public String getEncodeUid() {
        return encodeUid;
    }

    public void setEncodeUid(String encodeUid) {
        this.encodeUid = encodeUid;
    }
}
