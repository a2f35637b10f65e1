/*
 * Serializable bean that carries one user's share data: profile text, three media URL strings, two
 * counters, a list of KnockingQuestion and a list of KnockShareRecommendUser. Every field is set
 * and read through plain getters and setters with no checks, so any field can be null. toString
 * renders each field as its own name=value line.
 */
package com.selrovel.knock.models.share;

import com.selrovel.knock.models.KnockingQuestion;

import java.io.Serializable;
import java.util.List;

public class KnockShareDataObject implements Serializable {

	/**
	 * Fixed stream version id; a class form with a different value makes Java deserialization
	 * reject bytes written by this one.
	 */
	private static final long serialVersionUID = -530492923989121113L;

	private String uid;
	
	private String name;
	
	/**
	 * Boxed, so it stays null until set where an int would read 0; the same holds for the two Long
	 * counters.
	 */
	private Integer age;
	
	private String astro;
	
	private String city;
	
	private String backgroundUrl;
	
	private String avatarUrl;
	
	private String voiceUrl;
	
	private Long knockedCount;
	
	private Long knockedSuccessCount;

	/**
	 * Serializing this object also serializes both lists and their elements, so each element class
	 * must be serializable or writeObject throws NotSerializableException.
	 */
	private List<KnockingQuestion> knockingQuestions;
	
	private List<KnockShareRecommendUser> knockShareRecommendUsers;
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getAstro() {
		return astro;
	}

	public void setAstro(String astro) {
		this.astro = astro;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBackgroundUrl() {
		return backgroundUrl;
	}

	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public Long getKnockedCount() {
		return knockedCount;
	}

	public void setKnockedCount(Long knockedCount) {
		this.knockedCount = knockedCount;
	}

	public Long getKnockedSuccessCount() {
		return knockedSuccessCount;
	}

	public void setKnockedSuccessCount(Long knockedSuccessCount) {
		this.knockedSuccessCount = knockedSuccessCount;
	}

	public List<KnockingQuestion> getKnockingQuestions() {
		return knockingQuestions;
	}

	public void setKnockingQuestions(List<KnockingQuestion> knockingQuestions) {
		this.knockingQuestions = knockingQuestions;
	}
	
	public List<KnockShareRecommendUser> getKnockShareRecommendUsers() {
        return knockShareRecommendUsers;
    }

    public void setKnockShareRecommendUsers(List<KnockShareRecommendUser> knockShareRecommendUsers) {
        this.knockShareRecommendUsers = knockShareRecommendUsers;
    }

    @Override
	public String toString() {
		// Null fields print as the text null, and lists print through their own toString. Every
		// line ends in CRLF, the last one included, e.g. uid=u1\r\nname=null\r\n...
		StringBuffer sb = new StringBuffer();
		sb.append("uid=").append(getUid()).append("\r\n")
			.append("name=").append(getName()).append("\r\n")
			.append("age=").append(getAge()).append("\r\n")
			.append("astro=").append(getAstro()).append("\r\n")
			.append("city=").append(getCity()).append("\r\n")
			.append("backgroundUrl=").append(getBackgroundUrl()).append("\r\n")
			.append("avatarUrl=").append(getAvatarUrl()).append("\r\n")
			.append("voiceUrl=").append(getVoiceUrl()).append("\r\n")
			.append("knockedCount=").append(getKnockedCount()).append("\r\n")
			.append("knockedSuccessCount=").append(getKnockedSuccessCount()).append("\r\n")
			.append("knockingQuestions=").append(getKnockingQuestions()).append("\r\n")
			.append("knockShareRecommendUsers=").append(getKnockShareRecommendUsers()).append("\r\n");
		
		return sb.toString();
	}

}
