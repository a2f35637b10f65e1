package com.alibaba.android.babylon.biz.event.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.R;
import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.sdk.android.Selrovel;

import unnamed.CommentNotifier;
import unnamed.DisplayUtils;
import unnamed.ReplyMentionHelper;
import unnamed.SelrovelApiCallback;
import unnamed.ToastUtils;

/**
 * A one-line comment box that slides up with the keyboard over a post in a list. Sending adds the
 * comment to the post on the server, raises the post's comment count and tells the other screens
 * through CommentNotifier, as the post's detail screen does.
 */
public class CommentKeyInputDialog extends Dialog {

    private final Activity activity;
    private final EditText inputText;
    private final Button sendButton;
    private FeedVO feed;

    public CommentKeyInputDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dpToPx(activity, 8);
        root.setPadding(padding, padding, padding, padding);

        inputText = new EditText(activity);
        inputText.setId(R.id.comment_input_text);
        inputText.setHint(R.string.comment_input_hint);
        root.addView(inputText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        sendButton = new Button(activity);
        sendButton.setId(R.id.comment_input_send);
        sendButton.setText(R.string.comment_input_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment(inputText.getText().toString());
            }
        });
        root.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Opens the box, empty, for a comment on this post.
     */
    public void show(FeedVO feed) {
        this.feed = feed;
        inputText.setText("");
        sendButton.setEnabled(true);
        show();
        inputText.requestFocus();
    }

    private void sendComment(final String comment) {
        if (feed == null || feed.getPublisher() == null) {
            return;
        }
        // A comment that is empty once mentions are taken out is refused before any request.
        if (TextUtils.isEmpty(comment) || ReplyMentionHelper.isEmptyComment(comment)) {
            ToastUtils.showToast(activity, R.string.a61);
            return;
        }
        sendButton.setEnabled(false);
        final FeedVO target = feed;
        Selrovel.getPostService().addComment(target.getId(), target.getPublisher().getId(), comment,
                new SelrovelApiCallback<CommentVO>(activity) {
                    @Override
                    public void onSuccess(CommentVO result) {
                        target.setCommentCount(target.getCommentCount() + 1);
                        CommentNotifier.broadcastDetailCommentChange(activity, target.getId(),
                                target.getCommentCount(), result, 1);
                        DisplayUtils.hideSoftInput(activity, inputText);
                        dismiss();
                    }

                    @Override
                    public void onPostExecute() {
                        super.onPostExecute();
                        sendButton.setEnabled(true);
                    }
                });
    }
}
