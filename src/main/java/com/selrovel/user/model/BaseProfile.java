/*
 * Serializable holder of the basic user profile fields, kept protected so subclasses read them
 * directly; toString prints all seven fields on one line.
 */
package com.selrovel.user.model;

import java.io.Serializable;

public class BaseProfile implements Serializable {

	
    protected String uid;

	protected String name;

	protected String namePinyin;

    protected String avatar;

    protected Integer site;

    protected int accountType;

    /**
     * Private, so subclasses such as Profile reach it only through getScode.
     */
    private String scode;
    
    /**
     * @return the avatar
     */
    public String getAvatar() {
        return avatar;
    }

	public String getScode() {
        return scode;
    }

    @Override
	public String toString() {
		return "BaseProfile [uid=" + uid 
                + ", name=" + name
				+ ", namePinyin=" + namePinyin 
                + ", avatar=" + avatar 
				+ ", site=" + site
				+ ", accountType=" + accountType
				+ ", scode=" + scode + "]";
	}

}
