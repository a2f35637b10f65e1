package com.selrovel.openapi.model;

import java.io.Serializable;


public class UserPageVO extends UserProfileVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected long postCount;
    protected String userCoverPic;

    public long getPostCount() {
        return postCount;
    }

    public void setPostCount(long postCount) {
        this.postCount = postCount;
    }

    public String getUserCoverPic() {
        return userCoverPic;
    }

    public void setUserCoverPic(String userCoverPic) {
        this.userCoverPic = userCoverPic;
    }
}
