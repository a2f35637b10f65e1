/*
 * Holds one friend request involving a stranger: three user ids, a creation time and the note sent
 * with it, each behind a getter and setter. No equals or hashCode is declared, so two instances
 * are equal only when they are the same object.
 */
package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.Date;

public class FriendStrangerMessageVO implements Serializable {

    /**
     * serial version uid
     */
    private static final long serialVersionUID = -142225857877721545L;

    private String            userid;                                 //用户uid
    private String            strangerUid;                            //陌生人uid
    private String            senderUid;                              //请求用户uid
    private Date              gmtCreate;                              //时间
    private String            message;                                //申请附言

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getStrangerUid() {
        return strangerUid;
    }

    public void setStrangerUid(String strangerUid) {
        this.strangerUid = strangerUid;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    /**
     * Returns the stored Date object itself, not a copy, so changing it changes this message's
     * time.
     */
    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
