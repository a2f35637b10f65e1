/*
 * Fills the base panel with EmotionParser's visible emotions, split into pages of pageItemNumber
 * cells whose last cell is a delete key. Each constructor sets the page size, reads attributes and
 * builds the pages before calling init, so the pager and grids see them. A tap inserts the
 * emotion's key text at the EditText cursor with an emotion span. On the delete cell it removes
 * one character, or one whole bracketed emotion, before the cursor, and the optional listener is
 * told afterwards.
 */
package com.alibaba.android.babylon.common.emotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;

import java.util.ArrayList;

import unnamed.DisplayUtils;
import unnamed.Logger2;
import unnamed.ResourceIds4;

public class EmotionPanel extends AbsEmotionPanel<EmotionParser.EmotionIdentifier> {

    /**
     * Bound to one page. The click position indexes that page's list, which has the same order as
     * the grid.
     */
    class PageItemClickListener implements AdapterView.OnItemClickListener {

        private int pageIndex;

        public PageItemClickListener(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<EmotionParser.EmotionIdentifier> eis = pages.get(pageIndex);
            EmotionParser.EmotionIdentifier emotion = eis.get(position);
            boolean isDeleteOperation = false;
            // buildPages pads every page so that its last slot is null, and that slot is the
            // delete key.
            if (position + 1 == eis.size()) {
                isDeleteOperation = true;
            }
            if (emotion == null && !isDeleteOperation) {
                // 如果不是删除, 而且是空值, 那么什么都不执行;
            } else {
                try {
                    insertEmotion(emotion, isDeleteOperation);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Logger2.error("EMOTION", "add emotion", ex);
                }
                if (listener != null) {
                    listener.onEmotionItemClick(emotion, isDeleteOperation);
                }
            }
        }
    }

    public interface EmotionItemListener {
        void onEmotionItemClick(EmotionParser.EmotionIdentifier emotion, boolean isDeleteOperation);
    }


    private EditText editText;

    private ArrayList<ArrayList<EmotionParser.EmotionIdentifier>> pages;

    private EmotionItemListener listener;

    /**
     * Cells per page, including the delete key; 21 means 3 rows of 7.
     */
    private int pageItemNumber;

    /**
     * Static, so the first panel's context fixes the pixel sizes for every later panel.
     */
    private static int itemWidth = -1;

    private static int itemHeight = -1;

    public EmotionPanel(Context context) {
        super(context);
        pageItemNumber = 3 * 7; // default 3 rows, and 7 item each row
        // pageItemNumber must be set before initAttrs because initAttrs builds the pages. init
        // must run after both, since it reads them.
        initAttrs(context, null);
        init(context);
    }

    public EmotionPanel(Context context, int maxPageItemNumber) {
        super(context);
        pageItemNumber = maxPageItemNumber;
        initAttrs(context, null);
        init(context);
    }

    public EmotionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageItemNumber = 3 * 7; // default 3 rows, and 7 item each row
        initAttrs(context, attrs);
        init(context);
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.EmotionPanel);
            // A value in the attributes replaces the constructor's page size, and 21 is used when
            // it is absent.
            pageItemNumber = array.getInt(0, 3 * 7);
            array.recycle();
        }

        if (itemWidth <= 0) {
            itemWidth = DisplayUtils.dipToPx(context, 32.0F);
        }

        if (itemHeight <= 0) {
            itemHeight = DisplayUtils.dipToPx(context, 40.0F);
        }

        buildPages();
    }

    public void setEmotionPanelEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * Delete removes the character before the cursor, or the whole bracketed run before it when
     * that run is a known emotion. Example: in "hi[ab]" with the cursor at 6, index 5 is ']' and
     * lastIndexOf('[', 5) is 2, so if "[ab]" is known, characters 2 to 6 are removed; if not, only
     * the ']' at 5 is.
     */
    private synchronized void insertEmotion(EmotionParser.EmotionIdentifier emotion, boolean isDeleteOperation) {
        if (editText != null) {
            if (isDeleteOperation) {
                Editable editable = editText.getText();
                // also support *emotion string*
                if (editable != null && editable.length() > 0) {
                    String text = editable.toString();
                    char[] texts = editable.toString().toCharArray();
                    int index = editText.getSelectionStart();
                    int start = index - 1;
                    int end = index;
                    // With the cursor at 0, or with no cursor, start is negative and this index
                    // throws, which the click listener catches.
                    if (texts[start] == ']') {
                        start = text.lastIndexOf('[', index - 1);
                        if (start >= 0 && start <= end && end <= text.length()) {
                            String identifier = text.substring(start, end);
                            if (!EmotionParser.containsEmotion(identifier)) {
                                start = index - 1;
                            }
                        } else {
                            start = index - 1;
                        }
                    }

                    if (start >= 0 && start <= end) {
                        editable.delete(start, end);
                    }
                }
            } else {
                if (emotion != null) {
                    int index = editText.getSelectionStart(); // 获取光标所在位置
                    Editable edit = editText.getEditableText(); // 获取EditText的文字
                    int start = index;
                    // start and end are computed from the cursor before the edit, so the span
                    // covers exactly the inserted key when the key goes in at the cursor.
                    int end = start + emotion.key().length();
                    if (index < 0 || index >= edit.length()) {
                        edit.append(emotion.key());
                    } else {
                        edit.insert(index, emotion.key());
                    }

                    EmotionParser.insertEmotionSpan(getContext(), editText, emotion.key(), start, end);

                    // Moves the cursor past the inserted key, but only if that position exists in
                    // the text.
                    if (end <= editText.getEditableText().length()) {
                        editText.setSelection(end);
                    }
                }
            }
        }
    }

    /**
     * Each page takes up to pageItemNumber − 1 emotions and is padded with nulls to
     * pageItemNumber, which keeps the delete key last. Example with 21 cells and 45 emotions: the
     * pages hold 20, 20 and 5 emotions, and the last page is padded with 16 nulls. No emotions
     * give no pages.
     */
    private void buildPages() {
        if (pages != null) {
            pages.clear();
        } else {
            pages = new ArrayList<>();
        }

        int totalEmotion = EmotionParser.EmotionIdentifier.visibleValues().length;

        int currentPosition = 0;
        int pageItemNumber = this.pageItemNumber > 0 ? this.pageItemNumber : 3 * 7;

        while (currentPosition < totalEmotion) {
            ArrayList<EmotionParser.EmotionIdentifier> eis = new ArrayList<>();
            EmotionParser.EmotionIdentifier[] ids = new EmotionParser.EmotionIdentifier[pageItemNumber - 1];
            int i = 0;
            while (i < pageItemNumber - 1 && currentPosition < totalEmotion) { // 预留一个给回退键
                ids[i] = EmotionParser.EmotionIdentifier.visibleValues()[currentPosition];
                eis.add(ids[i]);
                currentPosition++;
                i++;
            }

            // 如果不够一页, 那么将剩余的位置全部置为null, 这样
            // 删除键就还是在最后了;
            while (eis.size() < pageItemNumber) {
                eis.add(null);
            }

            pages.add(eis);
        }
    }

    public void setOnEmotionItemClickListener(EmotionItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getPageSize() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    protected int getGridViewColumnWidth() {
        return itemWidth;
    }

    @Override
    protected int getGridViewColumnHeight() {
        return itemHeight;
    }

    @Override
    protected ArrayList<EmotionParser.EmotionIdentifier> getPageItems(int pageIndex) {
        return pages != null && pages.size() > pageIndex ? pages.get(pageIndex) : null;
    }

    @Override
    protected AdapterView.OnItemClickListener createItemClickListener(int pageIndex) {
        return new PageItemClickListener(pageIndex);
    }

    @Override
    protected int getMaxPageItemNumber() {
        return pageItemNumber;
    }

    /**
     * Null data on the last position shows the delete icon with the item background. Other nulls
     * use R.drawable.t9 for both image and background. Any error while setting drawables is
     * ignored, and the view is returned as it is.
     */
    @Override
    protected View createItemView(int pageIndex, int position, int totalCount, View convertView, EmotionParser.EmotionIdentifier data) {
        ImageView imageView = null;
        if (convertView == null) {
            imageView = new ImageView(getContext());
        } else {
            // Every cell this method builds is an ImageView, so a recycled cell can be cast back.
            imageView = (ImageView) convertView;
        }
        // Non-clickable cells let touches reach the GridView, which fires the page's item click
        // listener.
        imageView.setClickable(false);
        imageView.setFocusable(false);
        imageView.setFocusableInTouchMode(false);

        try {
            int resid;
            boolean isSetBackground = true;
            if (data == null) {
                // 检查是否是最后一个Position, 检查是不是删除
                if (position + 1 == totalCount) {
                    resid = R.drawable.emotion_delete;
                } else {
                    resid = R.drawable.t9;
                    isSetBackground = false;
                }
            } else {
                resid = data.resid();
            }

            imageView.setImageResource(resid);

            // set container background
            if (isSetBackground) {
                imageView.setBackgroundResource(R.drawable.emotion_item_background);
            } else {
                imageView.setBackgroundResource(R.drawable.t9);
            }
        } catch (Throwable ex) {
            // ignore
        }

        return imageView;
    }

    @Override
    protected int getGridViewNumColumns() {
        // With the default 21 cells, this gives 3 full rows.
        return 7;
    }
}
