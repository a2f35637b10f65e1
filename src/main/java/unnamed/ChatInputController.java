/*
 * Runs the chat input bar that opens over a story. Once the view exists it finds the drag layout,
 * text field, snapshot view and the group and send buttons, and turns their clicks into messages
 * dispatched through the delegate: the drag area sends 4006, send sends 4007 and the group button
 * sends 4009. Callers open and close the bar with setChatInputVisible, which also stores the mode
 * that getSendMode returns and picks the hint. drawDimmedSnapshot paints a darkened screen with
 * the snapshot view copied on top, but only while the field holds text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.story.widget.VerticalDragFrameLayout;
import com.selrovel.openapi.model.SceneStorySnipVO;

/**
 * 输入框
 *
 */
public class ChatInputController extends FragmentDelegate {

    private VerticalDragFrameLayout dragLayout;
    private EditText inputField;
    private View snapshotView;
    private View groupButton;
    private View sendButton;

    /**
     * Holds the `to` value from the last opening, and is 2 until the bar is first opened.
     * setChatInputVisible treats 1 as sending to the group and any other value as sending to the
     * snippet's sender.
     */
    private int sendMode = 2;
    
    public int getSendMode() {
		return sendMode;
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        dragLayout = (VerticalDragFrameLayout) view.findViewById(R.id.a8m);
        inputField = (EditText) view.findViewById(R.id.a8o);
        snapshotView = view.findViewById(R.id.a1e);
        groupButton = view.findViewById(R.id.a8n);

        // Lets drawDimmedSnapshot read a cached bitmap of this view. When that cache is still
        // null, it draws the view into a new bitmap instead.
        snapshotView.setDrawingCacheEnabled(true);

        dragLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart dispatches this same message, so a tap on the drag area and each start
                // of the fragment take the same path.
                dispatchMessage(obtainMessage(4006));
            }
        });

        // 绑定发送按钮点击事件
        sendButton = view.findViewById(R.id.a1k);
        // Starts hidden because the field starts empty. The text watcher shows it once text
        // appears.
        sendButton.setVisibility(View.INVISIBLE);
        sendButton.setOnClickListener(new View.OnClickListener() {
            /**
             * 上次发送消息的时间
             */
            private long lastSendTime = 0;
            /**
             * 消息连续发送间隔
             */
            private static final long MSG_SEND_MIN_DURATION = 1000;

            @Override
            public void onClick(View v) {
                long current = System.currentTimeMillis();
                // Allows at most one send per second. lastSendTime starts at 0, so the first tap
                // always passes. After an accepted tap at t, a tap at t+600 is dropped and one at
                // t+1000 goes through. Dropped taps do not update the time, so they never extend
                // the wait.
                if (current - lastSendTime >= MSG_SEND_MIN_DURATION) {

                    StatsTracker.clickButton("LWStoryPlayerViewController_24hours_chat_send_click");
                    
                    lastSendTime = current;
                    // 让显示的光标消失
                    inputField.setCursorVisible(false);
                    dispatchMessage(obtainMessage(4007));
                }
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's own length, so the button is visible exactly while the field
                // holds at least one character.
                if (inputField.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTracker.clickButton("LWStoryPlayerViewController_24hours_groupchatimmediately_click");
                dispatchMessage(obtainMessage(4009));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatchMessage(obtainMessage(4006));
    }

    /**
     * 根据visible参数状态设置聊天输入框显示的内容
     *
     */
    public void setChatInputVisible(boolean visible, SceneStorySnipVO snip, String conversationUrl, String storyName, int to) {
        if (visible) {
            sendMode = to;
            dragLayout.setVisibility(View.VISIBLE);
            // Shown even when the field is empty. The watcher changes it again only on the next
            // edit.
            sendButton.setVisibility(View.VISIBLE);
            inputField.requestFocus();
            inputField.setCursorVisible(true);
            inputField.setLongClickable(true);
            DisplayUtils.showKeyboard((Context) getActivity(), inputField);

            // With no sender, the hint stays as the layout or an earlier call left it.
            if(snip.getSender()!=null) {
                if(to == 1) {
                    String hint = null;
                    if (TextUtils.isEmpty(storyName)) {
                        hint = "发送聊天到此视频对应的群";
                    } else {
                        hint = String.format("发送聊天到 %s 的群", storyName);
                    }
                    inputField.setHint(hint);
                } else {
                    String hint = String.format("发送聊天消息给\"%s\"", snip.getSender().getName());
                    inputField.setHint(hint);
                }
            }
            // Hidden only when sending to the group (to == 1) with an empty conversation URL. For
            // example, to == 2 with an empty URL still shows the button.
            groupButton.setVisibility(TextUtils.isEmpty(conversationUrl) && to == 1
                    ? View.GONE : View.VISIBLE);
        } else {
            dragLayout.setVisibility(View.GONE);
            DisplayUtils.hideKeyboard(getActivity(), inputField);
            inputField.setCursorVisible(false);
            inputField.setLongClickable(false);
            inputField.clearFocus();
            inputField.setText("");
            groupButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置拖动区域的上下边界
     *
     */
    public void setDragOffsets(int top, int bottom) {
        dragLayout.setDragBounds(top, bottom);
    }

    /**
     * 绘制快照的brightness值
     */
    public void drawDimmedSnapshot(Canvas canvas) {
        // Does nothing while the field is empty. Otherwise it fills the whole canvas with black at
        // alpha 144 of 255, then draws the snapshot view's bitmap over it.
        if (!TextUtils.isEmpty(inputField.getText())) {
            canvas.drawARGB(144, 0, 0, 0);
            // The group button is hidden while the bitmap is obtained and drawn, and is set to
            // VISIBLE afterwards whatever its visibility was before.
            groupButton.setVisibility(View.GONE);
            Bitmap bitmap = snapshotView.getDrawingCache();
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(snapshotView.getWidth(), snapshotView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas snapshotCanvas = new Canvas(bitmap);
                snapshotView.draw(snapshotCanvas);
            }

            int[] location = new int[2];
            snapshotView.getLocationInWindow(location);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The offset is the view's position in the window, so the copy lines up when the
            // canvas origin matches the window's.
            canvas.drawBitmap(bitmap, location[0], location[1], paint);
            groupButton.setVisibility(View.VISIBLE);
        }
    }
}
