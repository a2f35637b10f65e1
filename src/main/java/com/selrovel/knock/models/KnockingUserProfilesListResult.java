/*
 * Carries one page of profiles from a list query, with the cursor for the next page and a session
 * id; it is a plain holder with no logic, and every field starts null.
 */
package com.selrovel.knock.models;

import java.io.Serializable;
import java.util.List;

public class KnockingUserProfilesListResult implements Serializable
{
    private static final long serialVersionUID = -1L;
    private List<KnockingUserProfile> knockingUserProfilesList;
    /**
     * Null until set, so callers must check before unboxing to int.
     */
    private Integer nextCursor;
    private String sessionId;


    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Integer getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(Integer nextCursor) {
        this.nextCursor = nextCursor;
    }

    public List<KnockingUserProfile> getKnockingUserProfilesList() {
        return knockingUserProfilesList;
    }

    public void setKnockingUserProfilesList(List<KnockingUserProfile> knockingUserProfilesList) {
        this.knockingUserProfilesList = knockingUserProfilesList;
    }
}
