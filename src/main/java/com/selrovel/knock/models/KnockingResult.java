/*
 * Holds the outcome of one knock between an initiator and a target: an overall pass flag, a map of
 * per-index verification results, both sides' uids, the time, and a success rate and text. Callers
 * fill it through setters and addVerifiedResult. Nothing here ties the pass flag to the map
 * entries, so whoever records results must set passed on their own. equals and hashCode cover the
 * same eight fields, so results with equal contents compare equal and hash alike for as long as
 * they are not changed.
 */
package com.selrovel.knock.models;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 知心试炼的结果
 */
public class KnockingResult implements Serializable {
    private static final long serialVersionUID = -6576388822170623048L;



    /**
     * true 代表通过
     */
    boolean passed = true;

    /**
     * value是试炼结果
     */
    Map<String,Boolean> verifiedResult = new HashMap<String,Boolean>();

    /**
     * 发起者Uid
     */
    String knockerUid;

    /**
     * 知心好友Uid
     */
    String knockeeUid;

    String knockeeRawUid;

    Date knockTime;

    Double knockedSuccessRate;

    String knockedSuccessText;

    public String getKnockedSuccessText() {
        return knockedSuccessText;
    }

    public void setKnockedSuccessText(String knockedSuccessText) {
        this.knockedSuccessText = knockedSuccessText;
    }

    public Double getKnockedSuccessRate() {
        return knockedSuccessRate;
    }

    public void setKnockedSuccessRate(Double knockedSuccessRate) {
        this.knockedSuccessRate = knockedSuccessRate;
    }

    public Date getKnockTime() {
        return knockTime;
    }

    public void setKnockTime(Date knockTime) {
        this.knockTime = knockTime;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public Map<String, Boolean> getVerifiedResult() {
        return verifiedResult;
    }

    /**
     * Replaces the map outright; after a null is passed here, addVerifiedResult and toString throw
     * NullPointerException.
     */
    public void setVerifiedResult(Map<String, Boolean> verifiedResult) {
        this.verifiedResult = verifiedResult;
    }

    /**
     * HashMap.put keeps one value per key, so a second call with the same index overwrites the
     * first.
     */
    public void addVerifiedResult(String index,boolean result){
        verifiedResult.put(index,result);
    }

    public String getKnockerUid() {
        return knockerUid;
    }

    public void setKnockerUid(String knockerUid) {
        this.knockerUid = knockerUid;
    }

    public String getKnockeeUid() {
        return knockeeUid;
    }

    public void setKnockeeUid(String knockeeUid) {
        this.knockeeUid = knockeeUid;
    }

    public String getKnockeeRawUid() {
        return knockeeRawUid;
    }

    public void setKnockeeRawUid(String knockeeRawUid) {
        this.knockeeRawUid = knockeeRawUid;
    }

    @Override
    public String toString() {
        // Entries come out in HashMap iteration order, and the uids, time and rate are not
        // printed; e.g. passed true with one entry "1" -> false gives "KnockingResult
        // [=passed=trueindex = 1: false".
        final StringBuilder sb = new StringBuilder();
        sb.append("KnockingResult [=");
        sb.append("passed="+String.valueOf(passed));
        for (String index : verifiedResult.keySet()){
            sb.append("index = " + index);
            sb.append(": " + String.valueOf(verifiedResult.get(index)));
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Each object field is compared null-safely, with two nulls counting as equal; the
        // instanceof check also accepts subclass instances.
        if (this == o) return true;
        if (!(o instanceof KnockingResult)) return false;

        KnockingResult that = (KnockingResult) o;

        if (passed != that.passed) return false;
        if (knockTime != null ? !knockTime.equals(that.knockTime) : that.knockTime != null)
            return false;
        if (knockeeRawUid != null ? !knockeeRawUid.equals(that.knockeeRawUid) : that.knockeeRawUid != null)
            return false;
        if (knockeeUid != null ? !knockeeUid.equals(that.knockeeUid) : that.knockeeUid != null)
            return false;
        if (knockerUid != null ? !knockerUid.equals(that.knockerUid) : that.knockerUid != null)
            return false;
        if (knockedSuccessRate != null ? !knockedSuccessRate.equals(that.knockedSuccessRate) : that.knockedSuccessRate != null)
            return false;
        if (knockedSuccessText != null ? !knockedSuccessText.equals(that.knockedSuccessText) : that.knockedSuccessText != null)
            return false;
        return !(verifiedResult != null ? !verifiedResult.equals(that.verifiedResult) : that.verifiedResult != null);

    }

    @Override
    public int hashCode() {
        // Seeds with 1 or 0 from passed, then folds each field equals uses with multiplier 31,
        // null adding 0; adding to the map changes the hash, so don't mutate a result while it
        // sits in a hash set.
        int result = (passed ? 1 : 0);
        result = 31 * result + (knockerUid != null ? knockerUid.hashCode() : 0);
        result = 31 * result + (knockeeUid != null ? knockeeUid.hashCode() : 0);
        result = 31 * result + (knockeeRawUid != null ? knockeeRawUid.hashCode() : 0);
        result = 31 * result + (verifiedResult != null ? verifiedResult.hashCode() : 0);
        result = 31 * result + (knockTime != null ? knockTime.hashCode() : 0);
        result = 31 * result + (knockedSuccessRate != null ? knockedSuccessRate.hashCode() : 0);
        result = 31 * result + (knockedSuccessText != null ? knockedSuccessText.hashCode() : 0);
        return result;
    }
}
