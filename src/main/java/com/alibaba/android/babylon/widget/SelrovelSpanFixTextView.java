/*
 * Keeps a TextView from failing to measure when its styled text throws IndexOutOfBoundsException
 * during layout. On that exception it retries on a copy of the text, adding spaces around spans
 * one span at a time until a measure succeeds. It then removes each added space again if the text
 * still measures without it. If no spacing helps, or the text has no spans, it measures the plain
 * string instead. Every attempt goes through measureText, which replaces the view's text, so the
 * text left set is the last variant tried.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger2;

public class SelrovelSpanFixTextView extends TextView {

    static private final String logTag = SelrovelSpanFixTextView.class.getSimpleName();

    public SelrovelSpanFixTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelrovelSpanFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelrovelSpanFixTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException ex) {
            measureSpanned(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void measureSpanned(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = getText();
        if (!(text instanceof Spanned)) {
            measureFallbackText(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Works on a copy, so spaces can be added and removed without touching the text object the
        // view held before.
        SpannableStringBuilder spanned = new SpannableStringBuilder(text);
        measureWithSpacing(spanned, widthMeasureSpec, heightMeasureSpec);
    }

    private void measureWithSpacing(SpannableStringBuilder spanned, int widthMeasureSpec, int heightMeasureSpec) {
        System.currentTimeMillis();
        SpacingFixResult result = findSpacingFix(spanned, widthMeasureSpec, heightMeasureSpec);
        if (result.fixed) {
            restoreSpacing(widthMeasureSpec, heightMeasureSpec, spanned, result);
        } else {
            measureFallbackText(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Spaces accumulate: each span adds its spaces on top of those added for earlier spans, and
     * the returned lists hold every span that got one so far. Example: with a span over "cd" in
     * "abcdef", a space goes before c and after d, because neither neighbour is a space. The first
     * successful measure ends the search.
     */
    private SpacingFixResult findSpacingFix(SpannableStringBuilder spanned, int widthMeasureSpec, int heightMeasureSpec) {
        Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);
        List<Object> spansWithSpacesBefore = new ArrayList<Object>(spans.length);
        List<Object> spansWithSpacesAfter = new ArrayList<Object>(spans.length);
        for (Object span : spans) {
            int start = spanned.getSpanStart(span);
            if (needsSpaceAt(spanned, start - 1)) {
                spanned.insert(start, " ");
                spansWithSpacesBefore.add(span);
            }
            int end = spanned.getSpanEnd(span);
            if (needsSpaceAt(spanned, end)) {
                spanned.insert(end, " ");
                spansWithSpacesAfter.add(span);
            }
            try {
                measureText(spanned, widthMeasureSpec, heightMeasureSpec);
                return SpacingFixResult.createFixed(spansWithSpacesBefore, spansWithSpacesAfter);
            } catch (IndexOutOfBoundsException ex) {
                // try the next span
            }
        }
        return SpacingFixResult.createUnfixed();
    }

    /**
     * False outside the text, so index -1 before a span at 0, and the index equal to the length
     * after a span at the end, add nothing.
     */
    private boolean needsSpaceAt(CharSequence cs, int index) {
        return index >= 0 && index < cs.length() && cs.charAt(index) != ' ';
    }

    /**
     * setText is needed because super.onMeasure lays out the view's current text, not cs; a failed
     * measure still leaves cs set.
     */
    private void measureText(CharSequence cs, int widthMeasureSpec, int heightMeasureSpec) {
        setText(cs);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each added space is removed again, after-spaces first, and stays removed only if the text
     * still measures. Because measureText calls setText, the view holds the text of the last
     * attempt. reverted makes the final setText and measure run when that attempt failed or no
     * before-space was tried.
     */
    private void restoreSpacing(int widthMeasureSpec, int heightMeasureSpec, SpannableStringBuilder spanned, SpacingFixResult result) {
        boolean reverted = true;
        for (Object spanObj : result.spansWithSpacesAfter) {
            int end = spanned.getSpanEnd(spanObj);
            // The after-space sits at the span's end index, so deleting one character there takes
            // it back out.
            spanned.delete(end, end + 1);
            try {
                measureText(spanned, widthMeasureSpec, heightMeasureSpec);
            } catch (IndexOutOfBoundsException ex) {
                //put it back
                spanned.insert(end, " ");
            }
        }
        for (Object spanObj : result.spansWithSpacesBefore) {
            int start = spanned.getSpanStart(spanObj);
            // The before-space is the character just before the span's start.
            spanned.delete(start-1, start);
            try {
                measureText(spanned, widthMeasureSpec, heightMeasureSpec);
                reverted = false;
            } catch (IndexOutOfBoundsException ex) {
                reverted = true;
                //put it back
                spanned.insert(start-1, " ");
            }
        }
        if (reverted) {
            measureText(spanned, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * toString drops all spans, so this last attempt measures unstyled text. An exception here is
     * not caught and reaches the caller of onMeasure.
     */
    private void measureFallbackText(int widthMeasureSpec, int heightMeasureSpec) {
        String noSpans = getText().toString();
        measureText(noSpans, widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Any Throwable from setting text is logged and dropped; this also covers the setText calls
     * made by measureText, since TextView.setText(CharSequence) routes through this overload.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (Throwable tr) {
            Logger2.debug(logTag, "setText---->>", tr);
        }
    }

    /**
     * An unfixed result carries null lists; restoreSpacing is reached only when fixed is true, so
     * it never reads them.
     */
    static class SpacingFixResult {
        public final boolean fixed;
        public final List<Object> spansWithSpacesBefore;
        public final List<Object> spansWithSpacesAfter;

        public static SpacingFixResult createFixed(List<Object> spansWithSpacesBefore, List<Object> spansWithSpacesAfter) {
            return new SpacingFixResult(true, spansWithSpacesBefore, spansWithSpacesAfter);
        }

        public static SpacingFixResult createUnfixed() {
            return new SpacingFixResult(false, null, null);
        }

        private SpacingFixResult(boolean fixed, List<Object> spansWithSpacesBefore, List<Object> spansWithSpacesAfter) {
            this.fixed = fixed;
            this.spansWithSpacesBefore = spansWithSpacesBefore;
            this.spansWithSpacesAfter = spansWithSpacesAfter;
        }
    }
}
