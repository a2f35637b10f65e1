/*
 * Plain holder for one account's hid, avatar, name, numeric site, token and new-registration flag.
 * AccountListAdapter reads avatar, name and site back through getters. The hid and the flag have
 * setters only, so nothing in this document can read them back.
 */
package unnamed;

public class AccountInfo {

	private String hid;
	private String avatar;
	private String name;
	/**
	 * Site is a plain int; AccountListAdapter gives the value 5 one label and every other value
	 * another.
	 */
	private int site;
	private String token;
	private boolean newRegistered;

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSite() {
		return site;
	}

	public void setSite(int site) {
		this.site = site;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setNewRegistered(boolean newRegistered) {
		this.newRegistered = newRegistered;
	}
}
