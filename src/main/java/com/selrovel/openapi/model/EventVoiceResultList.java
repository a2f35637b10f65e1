/*
 * Holds one page of results of type T from the inherited ResultList, plus a member count, a member
 * list and a previous cursor. The build factories chain fluent setters that return this subclass.
 * The member list is set only through its own non-chaining setter and is left out of both build
 * methods. equals and hashCode extend the inherited ones with all three added fields.
 */
package com.selrovel.openapi.model;

import java.util.List;

public class EventVoiceResultList<T> extends ResultList<T> {

    /**
     * version id
     */
    private static final long serialVersionUID = 5493030853750100436L;

    private int               memberCount;

    private List<UserVO>      memberList;

    private long              previousCursor;

    public long getPreviousCursor() {
        return previousCursor;
    }

    public EventVoiceResultList<T> setPreviousCursor(long previousCursor) {
        this.previousCursor = previousCursor;
        return this;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public EventVoiceResultList<T> setMemberCount(int memberCount) {
        this.memberCount = memberCount;
        return this;
    }

    /**
     * clasz is not read; it only fixes T at the call site, so build(UserVO.class) yields an
     * EventVoiceResultList<UserVO> with every added field at its default.
     */
    public static <T> EventVoiceResultList<T> build(Class<T> clasz) {
        return new EventVoiceResultList<T>();
    }

    public static <T> EventVoiceResultList<T> build(Class<T> clasz, List<T> values,
                                                    long totalCount, int memberCount,
                                                    long previousCursor) {
        return new EventVoiceResultList<T>().setValues(values).setTotalCount(totalCount)
            .setMemberCount(memberCount).setPreviousCursor(previousCursor);
    }

    /**
     * Overridden only to narrow the return type; the inherited setter does the work, and returning
     * this lets build chain on into setMemberCount and setPreviousCursor.
     */
    public EventVoiceResultList<T> setValues(List<T> values) {
        super.setValues(values);
        return this;
    }

    public EventVoiceResultList<T> setTotalCount(long totalCount) {
        super.setTotalCount(totalCount);
        return this;
    }

    public List<UserVO> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<UserVO> memberList) {
        this.memberList = memberList;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + memberCount;
        result = prime * result + ((memberList == null) ? 0 : memberList.hashCode());
        // Folds the 64-bit cursor into 32 bits by XOR of its high and low halves: 5 gives 5, while
        // 0x100000001 gives 0x100000000, whose low 32 bits are 0.
        result = prime * result + (int) (previousCursor ^ (previousCursor >>> 32));
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Requires the exact same runtime class, so a subclass instance never equals an
        // EventVoiceResultList even when every field matches.
        if (getClass() != obj.getClass()) {
            return false;
        }
        EventVoiceResultList other = (EventVoiceResultList) obj;
        if (memberCount != other.memberCount) {
            return false;
        }
        if (memberList == null) {
            if (other.memberList != null) {
                return false;
            }
        } else if (!memberList.equals(other.memberList)) {
            return false;
        }
        if (previousCursor != other.previousCursor) {
            return false;
        }
        return true;
    }

}
