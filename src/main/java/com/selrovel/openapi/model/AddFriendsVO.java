/*
 * Serializable holder for two lists of user id strings, one for successes and one for duplicates.
 * equals and hashCode are both computed from the two lists.
 */
package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.List;

public class AddFriendsVO implements Serializable {

    private static final long serialVersionUID = 6931029317718742880L;

    private List<String> successUserIds;
    
    private List<String> duplicateUserIds;
    
    /**
     * Leaves both lists null, so both getters return null until set.
     */
    public AddFriendsVO() {}
    
    /**
     * Stores the given list references directly, so later changes made by the caller show through
     * this object.
     */
    public AddFriendsVO(List<String> successUserIds, List<String> duplicateUserIds) {
        this.successUserIds = successUserIds;
        this.duplicateUserIds = duplicateUserIds;
    }

    public List<String> getSuccessUserIds() {
        return successUserIds;
    }

    public void setSuccessUserIds(List<String> successUserIds) {
        this.successUserIds = successUserIds;
    }

    public List<String> getDuplicateUserIds() {
        return duplicateUserIds;
    }

    public void setDuplicateUserIds(List<String> duplicateUserIds) {
        this.duplicateUserIds = duplicateUserIds;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null list counts as 0, so with both lists null the result is 31*(31*1+0)+0 = 961.
        result = prime * result + ((duplicateUserIds == null) ? 0 : duplicateUserIds.hashCode());
        result = prime * result + ((successUserIds == null) ? 0 : successUserIds.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AddFriendsVO other = (AddFriendsVO) obj;
        // List.equals is order-sensitive, so [a, b] and [b, a] make two objects unequal; a null
        // list equals only a null list.
        if (duplicateUserIds == null) {
            if (other.duplicateUserIds != null)
                return false;
        } else if (!duplicateUserIds.equals(other.duplicateUserIds))
            return false;
        if (successUserIds == null) {
            if (other.successUserIds != null)
                return false;
        } else if (!successUserIds.equals(other.successUserIds))
            return false;
        return true;
    }

}
