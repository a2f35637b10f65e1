/*
 * One lyric line with its start and end times and its text, optionally split into display lines
 * that fit a pixel width. The width-taking constructors split at once; the constructor without a
 * width leaves splits null until resplit is called. splitText fills each line with as many
 * characters as Paint.breakText allows. When more text follows, it moves the break back to the
 * start of a word cut in half.
 */
package com.selvanix.xiamisdk.data;

import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sentence是一句歌词
 */
public class Sentence implements Serializable {
    private static final long serialVersionUID = 20071125L;

    private long fromTime;

    private long toTime;

    private String content;

    private String[] splits;

    public String getContent() {
        return content;
    }

    public int getContentWidth(Paint paint) {
        return Math.round(paint.measureText(content));
    }

    public long getDuring() {
        return toTime - fromTime;
    }

    public long getFromTime() {
        return fromTime;
    }

    public String[] getSplits() {
        return splits;
    }

    public int getSplitsLines() {
        return splits.length;
    }

    public long getToTime() {
        return toTime;
    }

    /**
     * Both ends count: with from 1000 and to 2000, the times 1000 and 2000 are both inside.
     */
    public boolean isInTime(long when) {
        return when >= fromTime && when <= toTime;
    }

    public void resplit(int width, Paint mCurrPaint) {
        splits = splitText(width, mCurrPaint, content);
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    /**
     * 构造歌词
     *
     * @param width
     * @param content
     */
    public Sentence(int width, Paint currPaint, String content) {
        // The shorter constructors default the missing times to 0; set them afterwards for
        // isInTime and getDuring to give useful values.
        this(width, currPaint, content, 0, 0);
    }

    /**
     * 构造歌词
     *
     * @param width
     * @param currPaint
     * @param content
     * @param fromTime
     */
    public Sentence(int width, Paint currPaint, String content, long fromTime) {
        this(width, currPaint, content, fromTime, 0);
    }

    /**
     * 构造歌词
     *
     * @param width
     * @param currPaint
     * @param content
     * @param fromTime
     * @param toTime
     */
    public Sentence(int width, Paint currPaint, String content, long fromTime,
                    long toTime) {
        splits = splitText(width, currPaint, content);

        this.content = content;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    /**
     * 构造歌词
     *
     * @param content
     * @param fromTime
     * @param toTime
     */
    public Sentence(String content, long fromTime, long toTime) {
        this.content = content;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    /**
     * 分拆文字
     */
    protected String[] splitText(int width, Paint mCurrPaint, String text) {
        // Only 90% of the width is used; 400 pixels gives 360.
        width = (int) (width * .9);

        Paint paint = mCurrPaint;
        ArrayList<String> lines = new ArrayList<String>();
        int limit = text.length();

        Pattern SEMICOLON_PATTERN = Pattern.compile("^(.*?)[^-\\.\\s-_&~]+$");
        int begin, bPoint = 0;
        for (begin = 0; begin < limit; begin += bPoint) {
            // breakText counts the characters from begin that fit the width when measured forward.
            // A count of 0 means not even one fits, and the loop ends.
            bPoint = paint.breakText(text, begin, limit, true, width, null);
            if (bPoint == 0 || begin + bPoint > limit) // 空字符串否则就越界
            {
                break;
            }

            String line = text.substring(begin, begin + bPoint);
            if (begin + bPoint < limit) { // 未到结尾，才需要后退截断
                // Group 1 ends where the line's trailing run of non-separator characters starts.
                // For "hello wor" followed by "ld", b is 6, so the line becomes "hello " and the
                // next one starts at "world". A line with no separator, such as unspaced CJK text,
                // gives b of 0 and keeps its full length; a line ending in a separator does not
                // match at all.
                Matcher mr = SEMICOLON_PATTERN.matcher(line);
                if (mr.find()) {
                    int b = mr.end(1);
                    if (b > 0 && b < bPoint) // 避免死循环
                    {
                        bPoint = b;
                        line = text.substring(begin, begin + b);
                    }
                }

            }

            lines.add(line);
        }

        String[] strings = new String[lines.size()];
        return lines.toArray(strings);
    }

    public String toString() {
        return "{" + this.fromTime + "(" + this.content + ")" + this.toTime
                + "}";
    }
}
