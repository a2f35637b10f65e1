package com.selvanix.xiamisdk.oauth;

import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.MultipartContent;

/**
 * A multipart/form-data body: each part carries a form field name and, for files, a filename.
 */
public class MultipartFormDataContent extends MultipartContent {

    public MultipartFormDataContent() {
        setMediaType(new HttpMediaType("multipart/form-data").setParameter("boundary", "__END_OF_PART__"));
    }

    public MultipartFormDataContent addPart(Part part) {
        StringBuilder disposition = new StringBuilder("form-data; name=\"").append(part.getName()).append('"');
        if (part.getFilename() != null) {
            disposition.append("; filename=\"").append(part.getFilename()).append('"');
        }
        HttpHeaders headers = new HttpHeaders().set("Content-Disposition", disposition.toString());
        addPart(new MultipartContent.Part(headers, part.getContent()));
        return this;
    }

    /** One field of the form. */
    public static class Part {
        private String name;
        private String filename;
        private HttpContent content;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public HttpContent getContent() {
            return content;
        }

        public void setContent(HttpContent content) {
            this.content = content;
        }
    }
}
