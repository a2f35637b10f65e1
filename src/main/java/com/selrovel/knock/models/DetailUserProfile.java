/*
 * Holds the extended profile of one user on top of what it inherits from BaseUserProfile, adding
 * place, astrology sign, age, media links and knock state. Apart from getVoice_length, the
 * accessors store and return fields unchanged. toString and hashCode read the inherited uid, name
 * and avatar url through getters, while equals hands the inherited part to super.equals. A new
 * field therefore needs matching changes in toString, equals and hashCode if it is to count in
 * them.
 */
package com.selrovel.knock.models;

public class DetailUserProfile extends BaseUserProfile {
	
	private static final long serialVersionUID = 546468555168577412L;
	
	private String sexual;//男或者女
    private String city;//用户所在城市
    private String prov;//用户所在省份
    private String astro;//星座
    private int age;//年龄
    private String background_url;//背景照片url
    private String voice_url;//语音url
    private long voice_length;//语音时间长度
    /**
     * Starts as false rather than null, so a new profile reads as not yet knocked. equals and
     * hashCode treat null as a value distinct from false.
     */
    private Boolean knocked=false;
    /**
     * Has no default, so it stays null until set. isCanKnock, distanceValue and ttlDescription
     * take no part in equals or hashCode.
     */
    private Boolean isCanKnock;
    private int ttlSeconds=0;
    private int distanceValue;
    private String ttlDescription;

    /**
     * Writes back as well as reads: when the stored value is 0 it is overwritten with 1, so a new
     * profile returns 1 and from then on holds 1. A later hashCode or equals then sees 1, not 0.
     * Negative values are returned as stored.
     */
    public long getVoice_length() {
        if(voice_length==0L){
            voice_length=1;
        }
        return voice_length;
    }

    public void setVoice_length(long voice_length) {
        this.voice_length = voice_length;
    }

    public String getAstro() {
        return astro;
    }

    public void setAstro(String astro) {
        this.astro = astro;
    }

    public String getProv() {
        return prov;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSexual() {
        return sexual;
    }

    public void setSexual(String sexual) {
        this.sexual = sexual;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBackground_url() {
        return background_url;
    }

    public void setBackground_url(String background_url) {
        this.background_url = background_url;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public Boolean getKnocked() {
        return knocked;
    }

    public void setKnocked(Boolean knocked) {
        this.knocked = knocked;
    }

    public int getTtlSeconds() {
        return ttlSeconds;
    }

    public void setTtlSeconds(int ttlSeconds) {
        this.ttlSeconds = ttlSeconds;
    }

    public String getTtlDescription() {
		return ttlDescription;
	}

	public void setTtlDescription(String ttlDescription) {
		this.ttlDescription = ttlDescription;
	}

	public Boolean getIsCanKnock() {
		return isCanKnock;
	}

	public void setIsCanKnock(Boolean isCanKnock) {
		this.isCanKnock = isCanKnock;
	}

	public int getDistanceValue() {
		return distanceValue;
	}

	public void setDistanceValue(int distanceValue) {
		this.distanceValue = distanceValue;
	}

	/**
	 * Appends each part straight after the previous one. city and sexual appear only when
	 * non-null, while the other listed fields appear even when null and print as null. name, prov,
	 * astro, voice_length, isCanKnock and ttlDescription are not printed.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BaseUserProfile [uid=" + getUid() + ", avatar_url=" + getAvatar_url() + "]");
		if (city != null)
			builder.append("city=" + city);
		if (sexual != null)
			builder.append("sexual=" + sexual);
		builder.append("age=" + age);
		builder.append("background_url=" + background_url);
		builder.append("voice_url=" + voice_url);
		builder.append("knocked=" + knocked);
		builder.append("ttlSeconds=" + ttlSeconds);
		builder.append("distanceValue=" + distanceValue);
		return builder.toString();
	}

    /**
     * Folds the values with multiplier 31, starting from 1, with nulls counting as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getUid() == null) ? 0 : getUid().hashCode());
        result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
        result = prime * result + ((getAvatar_url() == null) ? 0 : getAvatar_url().hashCode());
        result = prime * result + ((city == null) ? 0 : city.hashCode());
        result = prime * result + ((sexual == null) ? 0 : sexual.hashCode());
        result = prime * result + ((prov == null) ? 0 : prov.hashCode());
        result = prime * result + ((astro == null) ? 0 : astro.hashCode());
        result = prime * result + age;
        result = prime * result + ((background_url == null) ? 0 : background_url.hashCode());
        result = prime * result + ((voice_url == null) ? 0 : voice_url.hashCode());
        // The cast keeps only the low 32 bits of the long, so a stored 4294967297 contributes 1.
        result = prime * result + (int) voice_length;
        result = prime * result + (knocked != null ? knocked.hashCode() : 0);
        result = prime * result + ttlSeconds;
        return result;
    }

    /**
     * The other object must be a DetailUserProfile and must pass super.equals before any local
     * field is compared. The local checks then stop at the first difference.
     */
    @Override
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof DetailUserProfile))
            return false;
        if (!super.equals(obj))
            return false;
        DetailUserProfile other = (DetailUserProfile) obj;
        // age and ttlSeconds are primitives compared by value. The reference fields below use the
        // null-aware pattern, where two nulls match.
        if (age != other.getAge())
            return false;
        if (astro == null) {
            if (other.astro != null)
                return false;
        } else if (!astro.equals(other.astro))
            return false;
        if (background_url == null) {
            if (other.background_url != null)
                return false;
        } else if (!background_url.equals(other.background_url))
            return false;
        if (city == null) {
            if (other.city != null)
                return false;
        } else if (!city.equals(other.city))
            return false;
        if (prov == null) {
            if (other.prov != null)
                return false;
        } else if (!prov.equals(other.prov))
            return false;
        if (sexual == null) {
            if (other.sexual != null)
                return false;
        } else if (!sexual.equals(other.sexual))
            return false;
        // Compares the stored values, as hashCode does; the getter turns a stored 0 into 1.
        if (voice_length != other.voice_length)
            return false;
        if (voice_url == null) {
            if (other.voice_url != null)
                return false;
        } else if (!voice_url.equals(other.voice_url))
            return false;
        if (knocked == null) {
            if (other.knocked != null)
                return false;
        } else if (!knocked.equals(other.knocked))
            return false;
        if (ttlSeconds != other.getTtlSeconds())
            return false;
        return true;
	}
}
