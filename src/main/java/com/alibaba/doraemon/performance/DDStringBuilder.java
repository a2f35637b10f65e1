package com.alibaba.doraemon.performance;

/**
 * Builds a string piece by piece.
 */
public class DDStringBuilder {

    private final StringBuilder mBuilder = new StringBuilder();

    public DDStringBuilder append(String s) {
        mBuilder.append(s);
        return this;
    }

    public DDStringBuilder append(Object o) {
        mBuilder.append(o);
        return this;
    }

    public DDStringBuilder append(int i) {
        mBuilder.append(i);
        return this;
    }

    public DDStringBuilder append(long l) {
        mBuilder.append(l);
        return this;
    }

    public DDStringBuilder append(char c) {
        mBuilder.append(c);
        return this;
    }

    public DDStringBuilder append(double d) {
        mBuilder.append(d);
        return this;
    }

    public DDStringBuilder append(boolean b) {
        mBuilder.append(b);
        return this;
    }

    public int length() {
        return mBuilder.length();
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
