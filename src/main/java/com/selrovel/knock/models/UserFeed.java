/*
 * Holds one feed entry: a type string, a list of photo strings and a text field named context.
 * hashCode combines all three null-safely. toString prints a null photo or context as empty text,
 * but a null type as "null".
 */
package com.selrovel.knock.models;

import java.io.Serializable;
import java.util.List;

public class UserFeed implements Serializable {
    private static final long serialVersionUID = -2379430994097884396L;
    String type;
    List<String> photo;
    String context;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getPhoto() {
        return photo;
    }

    public void setPhoto(List<String> photo) {
        this.photo = photo;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    @Override
    public int hashCode() {
        // Null fields add 0; the list's own hashCode depends on order, so the same photos in
        // another order hash differently.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (photo != null ? photo.hashCode() : 0);
        result = 31 * result + (context != null ? context.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Photo and context get a null check here while type does not, which is why only type can
        // print as "null".
        return "UserFeed {" +
                "type='" + type + '\'' +
                ", photo='" + (photo != null ? photo.toString() : "") + '\'' +
                ", context='" + (context != null ? context : "") + '\'' +
                '}';
    }
}
