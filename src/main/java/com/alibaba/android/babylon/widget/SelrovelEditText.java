/*
 * Intercepts the paste action of an EditText's text context menu and inserts clipboard text
 * through EmotionParser.applyEmotions instead of pasting it raw. At construction, a PasteHandler
 * is picked by API level: the old text clipboard below Honeycomb and ClipData from Honeycomb on.
 * The handler's result decides whether the default paste still runs. A listener set through
 * setOnContextPasteMenuClick lets callers take over intent and uri clips. Both handlers share
 * getSelectionRange to choose the range that gets replaced.
 */
package com.alibaba.android.babylon.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.widget.EditText;

import com.alibaba.android.babylon.common.emotion.EmotionParser;

import unnamed.DisplayUtils;
import unnamed.Logger2;

@SuppressLint("NewApi")
public class SelrovelEditText extends EditText {

    private static final String logTag = SelrovelEditText.class
            .getSimpleName();

    public interface OnContextPasteMenuClickListener {
        boolean onPasteUri(EditText et, Uri uri, int selStart, int selEnd);

        boolean onPasteIntent(EditText et, Intent intent, int selStart,
                              int selEnd);
    }

    private PasteHandler pasteHandler;

    public SelrovelEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPasteHandler();
    }

    public SelrovelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPasteHandler();
    }

    public SelrovelEditText(Context context) {
        super(context);
        initPasteHandler();
    }

    private void initPasteHandler() {

        // ContextMenuHandler11 uses android.content.ClipboardManager and ClipData, which exist
        // only from API 11, so older devices get the text-only handler.
        if (DisplayUtils.isApiLevelAtLeast(Build.VERSION_CODES.HONEYCOMB)) {

            Logger2.debug(logTag, "ContextMenuHandler11");

            pasteHandler = new ContextMenuHandler11();

        } else {

            Logger2.debug(logTag, "ContextMenuHandler10");

            pasteHandler = new ContextMenuHandler10();
        }
    }

    /**
     * Only the paste id is intercepted. True from the handler ends the call, false lets the
     * default handling run, and any Throwable from the handler is logged before falling back to
     * the default.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean isPasteHandled = false;

        if (id == android.R.id.paste) {
            try {
                isPasteHandled = pasteHandler.paste(this.getContext(), this);
            } catch (Throwable tr) {
                Logger2.error(logTag, "ContextMenuHandler error-->>", tr);

                // 出错，直接调用系统的处理
                return super.onTextContextMenuItem(id);
            }
        }

        if (isPasteHandled) {
            return true;
        } else {
            return super.onTextContextMenuItem(id);
        }

    }

    /**
     * 设置EditText文本上下文菜单粘贴的监听
     */
    public void setOnContextPasteMenuClick(OnContextPasteMenuClickListener l) {
        // The listener is stored on the current handler; only ContextMenuHandler11 ever reads it.
        pasteHandler.setListener(l);
    }

    /**
     * The private constructor means only the handlers nested in this class can extend it.
     */
    static abstract class PasteHandler {
        abstract public boolean paste(Context context, EditText et);

        protected OnContextPasteMenuClickListener l = null;

        private PasteHandler() {
        }

        public void setListener(OnContextPasteMenuClickListener l) {
            this.l = l;
        }

        /**
         * Example: a focused field with selection start 5 and end 2 gives key 1 → 2 and key 2 → 5.
         * An unfocused field of 10 characters gives 0 and 10, so a paste replaces all its text.
         * Negative offsets, as returned when there is no selection, are clamped to 0.
         */
        public SparseIntArray getSelectionRange(EditText et) {

            int selStart = et.getSelectionStart();
            int selEnd = et.getSelectionEnd();
            final Editable mText = et.getText();
            if (!et.isFocused()) {
                selStart = 0;
                selEnd = mText.length();
            }
            int min = Math.min(selStart, selEnd);
            int max = Math.max(selStart, selEnd);
            if (min < 0) {
                min = 0;
            }
            if (max < 0) {
                max = 0;
            }

            // key 1: selection start, key 2: selection end
            SparseIntArray sArray = new SparseIntArray();
            sArray.put(1, min);
            sArray.put(2, max);

            return sArray;

        }

    }

    static class ContextMenuHandler10 extends PasteHandler {

        private ContextMenuHandler10() {
            super();
        }

        @Override
        public boolean paste(Context context, EditText et) {
            boolean isPasteHandled = false;

            final android.text.ClipboardManager clip = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            CharSequence sequence = clip.getText();
            // Null or empty clipboard text leaves the result false, so the default paste runs.
            if (sequence != null && sequence.length() > 0) {

                final Editable mText = et.getText();

                SparseIntArray selRangeArray = this.getSelectionRange(et);
                int min = selRangeArray.get(1, -1);
                int max = selRangeArray.get(2, -1);
                // Set before the emotion step, so the paste counts as handled even when
                // applyEmotions returns null and nothing is inserted.
                isPasteHandled = true;

                if (min < 0) {
                    min = 0;
                }
                if (max < 0) {
                    max = 0;
                }

                CharSequence emotionSequence = EmotionParser.applyEmotions(context, sequence);
                if (emotionSequence != null) {
                    // The cursor moves to the end of the range before the range is replaced with
                    // the parsed text.
                    Selection.setSelection(mText, max);
                    mText.replace(min, max, emotionSequence);

                }
            }

            return isPasteHandled;
        }
    }

    static class ContextMenuHandler11 extends PasteHandler {

        private ContextMenuHandler11() {
            super();
        }

        /**
         * Reads only the first clip item and the first MIME type. Plain text is inserted as in the
         * old handler. Intent and uri-list clips go to the listener with the selection range, or
         * are swallowed when no listener is set. Any other type, a clip with no items, or no
         * primary clip returns false, so the default paste runs.
         */
        @Override
        public boolean paste(Context context, EditText et) {

            boolean isPasteHandled = false;

            final android.content.ClipboardManager clip = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            final ClipData data = clip.getPrimaryClip();

            if (data != null) {

                final Editable mText = et.getText();

                SparseIntArray selRangeArray = this.getSelectionRange(et);

                int min = selRangeArray.get(1, -1);
                int max = selRangeArray.get(2, -1);

                if (min < 0) {
                    min = 0;
                }
                if (max < 0) {
                    max = 0;
                }

                if (data.getItemCount() > 0) {

                    ClipData.Item item = data.getItemAt(0);

                    // Get the MIME type of the item in the ClipData object.
                    String mimeType = clip.getPrimaryClipDescription()
                            .getMimeType(0);

                    Logger2.debug(logTag, "CLIP mimeType: " + mimeType);

                    if (ClipDescription.MIMETYPE_TEXT_PLAIN.equals(mimeType)) {
                        CharSequence sequence = item.getText();

                        if (sequence != null && sequence.length() > 0) {
                            CharSequence emotionSequence = EmotionParser.applyEmotions(context, sequence);
                            if (emotionSequence != null) {
                                Selection.setSelection(mText, max);
                                mText.replace(min, max, emotionSequence);
                            }
                            // Set only for non-empty text, so empty plain text falls through to
                            // the default paste.
                            isPasteHandled = true;
                        }

                    } else if (ClipDescription.MIMETYPE_TEXT_INTENT
                            .equals(mimeType)) {
                        if (l != null) {
                            isPasteHandled = l.onPasteIntent(et,
                                    item.getIntent(), min, max);
                        } else {
                            // With no listener, an intent clip is consumed and nothing is pasted.
                            isPasteHandled = true;
                        }

                    } else if (ClipDescription.MIMETYPE_TEXT_URILIST
                            .equals(mimeType)) {
                        if (l != null) {
                            isPasteHandled = l.onPasteUri(et, item.getUri(),
                                    min, max);
                        } else {

                            isPasteHandled = true;
                        }
                    }
                }

            }

            return isPasteHandled;
        }
    }
}
