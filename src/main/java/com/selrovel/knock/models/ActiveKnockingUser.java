package com.selrovel.knock.models;

import java.io.Serializable;

/**
 * A serializable pair of id and gender strings with value equality: instances are equal when both
 * fields match, with null matching null.
 */
public class ActiveKnockingUser implements Serializable {

    private static final long serialVersionUID = 2133765673347934728L;

    private String id;

    private String gender;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain instance.
        if (o == null || getClass() != o.getClass()) return false;

        ActiveKnockingUser that = (ActiveKnockingUser) o;

        if (gender != null ? !gender.equals(that.gender) : that.gender != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // For example, null id and null gender give 0, and an id alone gives its own hash times
        // 31.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        return result;
    }

}
