package com.selvanix.xiamisdk.data;

import java.io.Serializable;
import java.util.List;

/**
 * Response of "Search.autocomplete1": status and one page of suggestions.
 */
public class ApiAutoCompleteResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private String err;
    private AutoCompleteResult data;

    public String getStatus() {
        return status;
    }

    public String getErr() {
        return err;
    }

    public AutoCompleteResult getData() {
        return data;
    }

    public static class AutoCompleteResult implements Serializable {
        private static final long serialVersionUID = 1L;

        private List<AutoComplete> results;
        private int next;

        public List<AutoComplete> getResults() {
            return results;
        }

        public int getNext() {
            return next;
        }
    }
}
