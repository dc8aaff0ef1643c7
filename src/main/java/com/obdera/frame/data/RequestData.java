package com.obdera.frame.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数: the values a request type carries to its url builder and to the module that parses
 * its reply. Callers fill it through {@link Builder} under several names (append, add, withJson,
 * setSubjectName for a value; setData, withPair for an object; setKey for the key) and read it
 * back under several names; each group of names reads the same slot.
 */
public class RequestData {

    private final List<String> values;
    private final String key;
    private final Object data;

    /**
     * Copies the list, so later adds to the builder don't change built data and the builder can be
     * reused.
     */
    private RequestData(Builder builder) {
        this.values = new ArrayList<String>(builder.values);
        this.key = builder.key;
        this.data = builder.data;
    }

    /**
     * The value at the given position, or null when there are fewer values.
     */
    public String get(int index) {
        // A negative index still throws.
        return index < values.size() ? values.get(index) : null;
    }

    public String getFirst() {
        return get(0);
    }

    public String getSecond() {
        return get(1);
    }

    /**
     * getParam, getValue, getCourseId and getSubjectName all read position 0; use getSecond or
     * get(i) for later values.
     */
    public String getParam() {
        return getFirst();
    }

    public String getValue() {
        return getFirst();
    }

    public String getCourseId() {
        return getFirst();
    }

    public String getSubjectName() {
        return getFirst();
    }

    public String getKey() {
        return key;
    }

    public Object getData() {
        return data;
    }

    public Object getExtra() {
        return getData();
    }

    public static class Builder {
        private final List<String> values = new ArrayList<String>();
        private String key;
        private Object data;

        /**
         * Call order sets positions; a null value reads back like a missing one.
         */
        public Builder add(String value) {
            values.add(value);
            return this;
        }

        public Builder append(String value) {
            return add(value);
        }

        public Builder withJson(String json) {
            return add(json);
        }

        public Builder setSubjectName(String subjectName) {
            return add(subjectName);
        }

        /**
         * setKey and setData overwrite: the last call wins.
         */
        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setData(Object data) {
            this.data = data;
            return this;
        }

        /**
         * Shares the slot with setData, so mixing the two keeps only the last.
         */
        public Builder withPair(Object pair) {
            return setData(pair);
        }

        public RequestData build() {
            return new RequestData(this);
        }
    }
}
