/*
 * Extends the basic profile with personal details such as birth date, city and company; toString
 * lists these extra fields and takes the inherited avatar and scode through their getters, leaving
 * out uid, name, namePinyin and accountType.
 */
package com.selrovel.user.model;

import java.io.Serializable;
import java.util.Date;

public class Profile extends BaseProfile implements Serializable {

    private Date dob;

    private String brief;

    private String gender;

    private String ename;

    private String city;

    private String company;

    private String avatarBig;

    private String coverPic;

    /**
     * Hides the inherited site field, so toString prints this one and not the base class value.
     */
    private Integer site;

    private String mobile;

    
    /**
     * @return the avatar
     */
    @Override
    public String getAvatar() {
        return avatar;
    }

	@Override
	public String toString() {
		return "Profile [dob=" + dob 
                + ", brief=" + brief 
				+ ", gender=" + gender
                + ", ename=" + ename
				+ ", city=" + city
                + ", company=" + company
				+ ", avatar=" + getAvatar() + " ,avatarBig=" + avatarBig
				+ ", coverPic=" + coverPic
				+ ", site=" + site + ", mobile=" + mobile + ", scode= " + getScode() + "]";
	}
}
