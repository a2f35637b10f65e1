/*
 * Lets the user read, page through, add, reply to, copy and delete the comments on one photo
 * passed in the launching intent. Whether the photo has a non-blank story id decides every remote
 * call. With one, comments go through the post service and a server-issued cursor; without one,
 * they go through the album service and a creation-time cursor. onCreate reads the extras, builds
 * the views and network callbacks, then refreshes. The callbacks fill the one shared adapter, move
 * the cursors and keep commentCount in step; that count is pushed to the listener from the intent
 * and handed back to the caller on back press. Typing "@" opens a friend search, and the picked
 * names are rewritten to user ids just before sending.
 */
package com.alibaba.android.babylon.biz.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.alibaba.android.babylon.common.emotion.EmotionPanel;
import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.widget.HorizontalListView;
import com.alibaba.android.babylon.widget.SelrovelEditText;
import com.alibaba.android.babylon.widget.LinearLayoutThatDetectsSoftKeyboard;
import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.OrderType;
import com.selrovel.openapi.model.PhotoVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.sdk.android.Selrovel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CommentListAdapter;
import unnamed.CommentNotifier;
import unnamed.DisplayUtils;
import unnamed.FriendListAdapter;
import unnamed.FriendSearcher;
import unnamed.SelrovelApiCallback;
import unnamed.ClipboardHelper;
import unnamed.PostDetailManager;
import unnamed.ReplyMentionHelper;
import unnamed.SimpleTextWatcher;
import unnamed.StringUtils;
import unnamed.UserSession;
import unnamed.StatsTracker;

/**
 * Fields here are shared between the UI listeners and the asynchronous service callbacks, which
 * read and update the same counters, cursors and mention maps.
 */
public class AlbumPhotoCommentActivity extends AbstractListActivity<CommentListAdapter> {
    private TextView commentCountView;
    private EmotionPanel emotionPanel;
    private ImageButton mentionButton;
    private ImageButton emotionToggleButton;
    private SelrovelEditText commentEditText;
    private Button sendButton;
    private ImageView commentHintIcon;

    private HorizontalListView mentionListView;
    private FriendListAdapter mentionAdapter;
    private View mentionContainer;
    private TextView emptyMentionView;

    /**
     * Deserialized from the intent extra and may be null, in which case count changes are not
     * reported outward.
     */
    private AlbumPhotoCommentListener commentCountListener;

    private String currentUserId;

    private RefreshLoadCallback<List<CommentVO>> photoCommentRefreshCallback;

    private PageLoadCallback<List<CommentVO>> photoCommentLoadMoreCallback;

    private RefreshLoadCallback<ResultCursorList<CommentVO>> postCommentRefreshCallback;

    private PageLoadCallback<ResultCursorList<CommentVO>> postCommentLoadMoreCallback;

    private SelrovelApiCallback<com.selrovel.sdk.android.spi.http.Callback.Void> deleteCallback;

    private SelrovelApiCallback<CommentVO> addCommentCallback;

    /**
     * Album paging cursor: the creation time in milliseconds of the last comment loaded, or 0 to
     * request from the start.
     */
    long photoCommentCursor = 0;

    /**
     * Post paging cursor, copied from the server's next cursor; 0 requests the first page.
     */
    long postCommentCursor = 0;

    private String photoId = null;
    private String storyId = null;
    /**
     * Local total, seeded from photoVO, moved by one on each successful add or delete, and
     * replaced by the server total on a post refresh that reports a non-zero total.
     */
    int commentCount = 0;

    /**
     * Set only in post context, so the delete callback runs the post-detail update and broadcast
     * only after a post comment removal.
     */
    private String pendingDeleteCommentId = null;

    private String ownerId;
    private PhotoVO photoVO;

    @Override
    protected ListAdapter getAdapter() {
        // Returns the memoized instance from createAdapter, so the base list and every callback
        // work on the same adapter.
        return createAdapter();
    }

    /**
     * The mode is carried by the intent action; isViewMode later reads only the action, not the
     * isInputMode extra. The listener travels as an extra, which is why its interface extends
     * Serializable.
     */
    public static Intent createIntent(Activity context, PhotoVO photoVO, String uid, boolean isInputMode, AlbumPhotoCommentListener listener) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.putExtra("photoVO", photoVO);
        intent.putExtra("ownerId", uid);
        intent.putExtra("isInputMode", isInputMode);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if(isInputMode){
            intent.setClass(context, AlbumPhotoCommentActivity.class);
            intent.setAction("com.alibaba.android.selrovel.album.comment.writemode");
        }
        else{
            intent.setClass(context, AlbumPhotoCommentActivity.class);
            intent.setAction("com.alibaba.android.selrovel.album.comment.viewmode");
        }
        intent.putExtra("AlbumPhotoCommentListener", listener);
        return intent;
    }

    /**
     * View mode wraps the window height to its content; write mode fills the screen.
     */
    protected void applyWindowLayout() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        if(isViewMode()){
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        else{
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        getWindow().setAttributes(lp);
    }

    private boolean isViewMode(){
        return "com.alibaba.android.selrovel.album.comment.viewmode".equals(getIntent().getAction());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window attributes are set before the base onCreate runs.
        applyWindowLayout();
        super.onCreate(savedInstanceState);
        currentUserId = UserSession.getInstance().getUid();
        listView.setItemsCanFocus(false);
        // The photo extra must be present, because its getId is called unguarded just below.
        photoVO = (PhotoVO) getIntent().getSerializableExtra("photoVO");
        ownerId = getIntent().getStringExtra("ownerId");
        commentCountListener = (AlbumPhotoCommentListener) getIntent().getSerializableExtra("AlbumPhotoCommentListener");

        photoId = photoVO.getId();
        storyId = photoVO.getStoryId();
        commentCount = photoVO.getCommentCount();

        // Callbacks must exist before refresh, because loadData passes these callback fields
        // straight to the services.
        initViews();
        createCallbacks();

        updateCommentCountText();
        refresh();
    }

    @Override
    protected void refresh() {
        super.refresh();
    }

    private void notifyCommentCountUpdate(){
        if(commentCountListener != null){
            commentCountListener.onCommentCountUpdate(commentCount);
        }
    }

    private void initViews(){
        // The root layout's height follows the same mode rule as the window, and its keyboard
        // listener keeps softKeyboardVisible current for insertAtSign.
        final LinearLayoutThatDetectsSoftKeyboard layoutSoftKeyboard = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.m0);
        if(layoutSoftKeyboard.getLayoutParams() != null){
            if(isViewMode()){
                layoutSoftKeyboard.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            else{
                layoutSoftKeyboard.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
        }
        layoutSoftKeyboard.setSoftKeyboardVisibleListener(new LinearLayoutThatDetectsSoftKeyboard.SoftKeyboardVisibleListener() {
            @Override
            public void onVisibilityChanged(boolean isShowing) {
                softKeyboardVisible = isShowing;
            }
        });

        emotionPanel = (EmotionPanel) findViewById(R.id.m6);

        emotionToggleButton = (ImageButton)findViewById(R.id.a5c);
        emotionToggleButton.setOnClickListener(clickListener);

        mentionButton = (ImageButton)findViewById(R.id.a5b);
        mentionButton.setOnClickListener(clickListener);

        commentEditText = (SelrovelEditText)findViewById(R.id.p5);
        sendButton = (Button)findViewById(R.id.a5d);
        // Send stays disabled until the text watcher sees a non-empty field.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(clickListener);

        mentionListView = (HorizontalListView) findViewById(R.id.m5);
        mentionContainer = findViewById(R.id.m3);
        emptyMentionView = (TextView) findViewById(R.id.m4);
        commentHintIcon = (ImageView) findViewById(R.id.m7);
        // The hint icon is shown only in view mode.
        if(isViewMode()){
            commentHintIcon.setVisibility(View.VISIBLE);
        }
        else{
            commentHintIcon.setVisibility(View.GONE);
        }

        emotionPanel.setBackgroundResource(R.color.cy);
        emotionPanel.setEmotionPanelEditText(commentEditText);
        commentEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field, including the setText("") after a successful send, drops all
                // recorded mentions and hides the friend list; any other text is checked for an
                // open mention.
                if(s.toString().equals("")){
                    sendButton.setEnabled(false);
                    mentionedNames.clear();
                    mentionUserIds.clear();
                    setMentionListVisible(View.GONE);
                }
                else{
                    sendButton.setEnabled(true);
                    checkMentionInput();
                }
            }
        });
        // Tapping or focusing the field closes the emotion panel, so the keyboard takes its place.
        commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == commentEditText.getId()){
                    setEmotionPanelVisibility(View.GONE);
                }
            }
        });
        commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(v.getId() == commentEditText.getId()){
                        setEmotionPanelVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Keeps mentionListShown in step with the container's visibility; insertAtSign uses that flag
     * to decide whether to append "@".
     */
    private void setMentionListVisible(final int vis){
        mentionContainer.setVisibility(vis);
        if(vis == View.VISIBLE){
            mentionListShown = true;
        }
        else{
            mentionListShown = false;
        }
    }

    /**
     * VISIBLE shows the results list and hides the empty view; any other value shows the empty
     * view in the list's place.
     */
    private void setMentionViewsVisibility(final int vis){
        if(vis == View.VISIBLE){
            emptyMentionView.setVisibility(View.GONE);
        }
        else{
            emptyMentionView.setVisibility(View.VISIBLE);
        }
        mentionListView.setVisibility(vis);
    }

    private void checkMentionInput(){
        String str = commentEditText.getText().toString();
        if(!TextUtils.isEmpty(str)){
            final int index = str.lastIndexOf("@");
            final int spaceIndex = str.lastIndexOf(" ");
            if(spaceIndex > index){
                setMentionListVisible(View.GONE);
            }
            else{
                if(index >= 0){
                    final String name = str.substring(index + 1);
                    setMentionListVisible(View.VISIBLE);
                    // The container opens on its empty view until a search returns rows.
                    setMentionViewsVisibility(View.GONE);

                    // A lone trailing "@" opens the container but searches nothing.
                    if(!TextUtils.isEmpty(name)){
                        searchMentionCandidates(name);
                    }
                }
            }
        }
        else{
            setMentionListVisible(View.GONE);
        }
    }

    /**
     * The searcher is built once and reused. Its callback creates the adapter and item listener on
     * the first result only; later results just replace the adapter's items.
     */
    private void searchMentionCandidates(final String name) {
        if(mentionSearchHelper == null){
            FriendSearcher.SearchCallback searchCallback = new FriendSearcher.SearchCallback() {
                @Override
                public void onSearchResult(List<ConnectionVO> connections) {
                    if(mentionAdapter == null){
                        mentionAdapter = new FriendListAdapter(AlbumPhotoCommentActivity.this, connections);
                        mentionListView.setAdapter(mentionAdapter);
                        mentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                final ConnectionVO connection = (ConnectionVO) parent.getItemAtPosition(position);
                                if(connection != null){
                                    // The alias is used when it is not blank, and the name
                                    // otherwise.
                                    String memberName = StringUtils.isBlank(connection.getAliasName()) ? connection.getName() : connection.getAliasName();
                                    insertMention(memberName, connection.getId(), true);
                                    highlightMentions();
                                }
                                setMentionListVisible(View.GONE);
                            }
                        });
                    }
                    else{
                        mentionAdapter.replaceItems(connections);
                    }

                    // The list itself appears only when there are rows; otherwise the empty view
                    // stays.
                    if(mentionAdapter != null && mentionAdapter.getCount() > 0){
                        setMentionListVisible(View.VISIBLE);
                        setMentionViewsVisibility(View.VISIBLE);
                    }
                    else{
                        setMentionViewsVisibility(View.GONE);
                    }
                }
            };
            mentionSearchHelper = new FriendSearcher(searchCallback);
        }
        mentionSearchHelper.search(name);
    }

    private FriendSearcher mentionSearchHelper = null;
    private HashMap<String, String> mentionedNames = new HashMap<String, String>();
    private Map<String, String> mentionUserIds = new HashMap<String, String>();
    private boolean mentionListShown = false;

    /**
     * The first id recorded for a name is kept, so a second friend with the same display name does
     * not overwrite it.
     */
    private void insertMention(String memberName, String uid, boolean isSearchResult) {
        if (!mentionedNames.containsKey(memberName)) {
            mentionedNames.put(memberName, memberName);
        }

        if (!mentionUserIds.containsKey("@" + memberName)) {
            mentionUserIds.put("@" + memberName, "@" + uid);
        }

        String str = commentEditText.getText().toString();
        if (isSearchResult) {
            // The partial name after the last "@" is swapped for the full name plus a space. For
            // example, "hi @bo" and the pick "bob" give "hi @bob ". That trailing space makes
            // checkMentionInput hide the list when setText fires the watcher.
            str = str.substring(0, str.lastIndexOf("@"));
            str = str + "@" + memberName + " ";
        } else {
            // A reply replaces the whole field with the reply prefix, the name and ": ".
            str = "回复@" + memberName + ": ";
            setMentionListVisible(View.GONE);
        }
        commentEditText.setText(str);
        // Emotion rendering is reapplied on top of the plain text just set.
        commentEditText.setText(EmotionParser.applyEmotions(this, commentEditText.getText()));
        mentionListShown = false;
    }

    private void highlightMentions(){
        final String content = commentEditText.getText().toString();
        int start = 0;
        char[] cs = content.toCharArray();
        SpannableString span = new SpannableString(content);
        while (start < cs.length) {
            if (cs[start] == '@') {
                // a doubled "@" is skipped so that the second one is checked as the mention start
                if ((start + 1) < cs.length && cs[start + 1] == '@') {
                    start++;
                    continue;
                }
                // The mention's end is the next space; inserted mentions always end with one.
                int end = content.indexOf(" ", start);
                String temp = content.substring(start + 1, end);
                // A reply mention reads "@bo:", so the colon is stripped and end is pulled back
                // one place. The span then covers "@bo" without the colon.
                if (temp.length() > 0 && temp.lastIndexOf(':') + 1 == temp.length()) {
                    temp = temp.substring(0, temp.length() - 1);
                    end--;
                }

                if (mentionedNames.containsKey(temp)) {
                    span.setSpan(new ForegroundColorSpan(Color.parseColor("#4391DC")), start, end,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // Jumps to the mention's end; the start++ below then moves past it.
                start = end;
            }
            start++;
        }
        commentEditText.requestFocus();
        // The field is replaced by the spanned copy, emotions are rendered again, and the caret is
        // moved to the end.
        commentEditText.setText(span);
        commentEditText.setText(EmotionParser.applyEmotions(this, commentEditText.getText()));
        commentEditText.setSelection(commentEditText.getText().length());
    }

    /**
     * The post service also needs the story and owner ids. Only the post branch records the id for
     * the success callback.
     */
    private void deleteComment(String commentId)
    {
        if(isPostContext()){
            pendingDeleteCommentId = commentId;
            Selrovel.getPostService().removeComment(commentId, storyId, ownerId, deleteCallback);
        }
        else{
            Selrovel.getAlbumService().removeComment(photoId, commentId, deleteCallback);
        }
    }

    /**
     * The negative button performs the deletion and the positive one only dismisses. Only the
     * action "comment" triggers a delete.
     */
    private void showDeleteDialog(String deleteWhat, final String commentId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String action = deleteWhat;
        builder.setMessage("确认要删除吗");
        builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                if (action.equals("comment")) {
                    deleteComment(commentId);
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showCommentOptions(final CommentVO commentVO) {
        final String commentId = commentVO.getId();
        final String userId = commentVO.getCommentor().getId();
        final String userName = commentVO.getCommentor().getName();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Deleting is offered when the current user wrote the comment or owns the photo. ownerId
        // from the intent is dereferenced here, so it must be non-null.
        boolean hasDeleteOp = userId.equals(UserSession.getInstance().getUid()) || ownerId.equals(UserSession.getInstance().getUid());
        builder.setItems(hasDeleteOp ? R.array.j : R.array.t,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 always starts a reply. Position 1 deletes only when the
                        // delete list was shown. Any other position copies.
                        if (which == 0) {
                            insertMention(userName, userId, false);
                            highlightMentions();
                            DisplayUtils.showSoftKeyboard(AlbumPhotoCommentActivity.this, commentEditText);
                        } else if (hasDeleteOp && which == 1) {
                            showDeleteDialog("comment", commentId);
                        } else {
                            // The content is parsed as HTML, so markup is dropped from the copied
                            // text.
                            ClipboardHelper.copyToClipboard(AlbumPhotoCommentActivity.this, Html.fromHtml(commentVO.getContent()));
                            Toast.makeText(AlbumPhotoCommentActivity.this, getResources().getString(R.string.ht), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.create().show();
    }

    private boolean softKeyboardVisible = false;

    private void insertAtSign(){
        setEmotionPanelVisibility(View.GONE);

        // The flag keeps repeated taps from stacking "@" signs while the list is open. Appending
        // fires the watcher, which also opens the container.
        if(!mentionListShown){
            commentEditText.append("@");
            mentionListShown = true;
        }

        // The layout's keyboard listener sets softKeyboardVisible; the keyboard is only requested
        // when that flag says it is hidden.
        if (!softKeyboardVisible) {
            commentEditText.requestFocus();
            DisplayUtils.showSoftKeyboard(this, commentEditText);
        }
    }

    /**
     * Swaps the keyboard and the emotion panel. Each opening starts the panel at its first page.
     */
    private void toggleEmotionPanel(){
       if (emotionPanel.getVisibility() == View.VISIBLE) {
            DisplayUtils.showSoftKeyboard(this, commentEditText);
            setEmotionPanelVisibility(View.GONE);
        } else {
            DisplayUtils.hideSoftKeyboard(this, commentEditText);
            setEmotionPanelVisibility(View.VISIBLE);
            emotionPanel.selectPage(0);
        }
    }

    private void submitComment(){
        setEmotionPanelVisibility(View.GONE);

        // The text is trimmed first, so input of only spaces gets the fill-in toast instead of
        // being sent.
        String commentContent = commentEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(commentContent)) {
            if (!mentionUserIds.isEmpty()) {
                commentContent = replaceMentions(mentionUserIds, commentContent);
            }
            sendComment(commentContent);
        } else {
            Toast.makeText(this, "请填写评论内容...", Toast.LENGTH_SHORT).show();
        }
    }


    private String replaceMentions(Map<String, String> userMap, String content) {
        if (!userMap.isEmpty()) {
            List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(userMap.entrySet());
            Collections.sort(entries, ReplyMentionHelper.LONGER_NAME_FIRST);
            Iterator<Map.Entry<String, String>> iter = entries.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();
                if (content.contains(key)) {
                    content = content.replace(key, val);
                }
            }
        }
        return content;
    }

    private void sendComment(String commentContent) {
        // A second emptiness check runs through the helper on the rewritten content before any
        // request is made.
        if (ReplyMentionHelper.isEmptyComment(commentContent)) {
            Toast.makeText(this, getResources().getText(R.string.a61), Toast.LENGTH_LONG).show();
        } else {
            if(isPostContext()){
                Selrovel.getPostService().addComment(storyId, ownerId, commentContent, addCommentCallback);
            }
            else{
                Selrovel.getAlbumService().addPhotoComment(photoId, commentContent, addCommentCallback);
            }
        }
    }

    /**
     * Acts only on a real change, so the animation and the icon swap run once per transition.
     */
    private void setEmotionPanelVisibility(int vis){
        if (vis == View.VISIBLE) {
            if (emotionPanel.getVisibility() != View.VISIBLE) {
                emotionPanel.startShowAnimation();
                emotionPanel.setVisibility(View.VISIBLE);
                emotionToggleButton.setImageResource(R.drawable.fg);
            }
        } else {
            if (emotionPanel.getVisibility() == View.VISIBLE) {
                emotionPanel.startHideAnimation();
                emotionPanel.setVisibility(View.GONE);
                emotionToggleButton.setImageResource(R.drawable.c_);
            }
        }
    }

    /**
     * One listener serves the mention, emotion and send buttons, telling them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == mentionButton.getId()){
                insertAtSign();
            }
            else if(v.getId() == emotionToggleButton.getId()){
                toggleEmotionPanel();
            }
            else if(v.getId() == sendButton.getId()){
                submitComment();
            }
            else if(v.getId() == commentEditText.getId()){
                setEmotionPanelVisibility(View.GONE);
            }
        }
    };

    private Handler handler = new Handler();

    /**
     * Refresh callbacks replace the adapter's rows and load-more callbacks append. All four move
     * their cursor only when the page is non-empty, so an empty page leaves the cursor where it
     * was.
     */
    private void createCallbacks() {
        postCommentRefreshCallback = new RefreshLoadCallback<ResultCursorList<CommentVO>>(this) {
            @Override
            public void handleResult(ResultCursorList<CommentVO> result) {
                // A missing total (0) keeps the local count, which was seeded from photoVO.
                if (result.getTotalCount() != 0) {
                    commentCount = (int) result.getTotalCount();
                }
                commentAdapter.setItems(result.getValues());
                if (result.getValues().size() > 0) {
                    postCommentCursor = result.getNextCursor();
                }
                updateCommentCountText();
            }
        };

        postCommentLoadMoreCallback = new PageLoadCallback<ResultCursorList<CommentVO>>(this) {
            @Override
            public void handleResult(ResultCursorList<CommentVO> result) {
                commentAdapter.appendItems(result.getValues());
                if (result.getValues().size() > 0) {
                    postCommentCursor = result.getNextCursor();
                }
                updateCommentCountText();
            }
        };

        photoCommentRefreshCallback = new RefreshLoadCallback<List<CommentVO>>(this) {
            @Override
            public void handleResult(List<CommentVO> result) {
                commentAdapter.setItems(result);
                if (result.size() > 0) {
                    // With the DESC order requested, the last entry is the oldest loaded, and its
                    // creation time becomes the cursor for the next page.
                    photoCommentCursor = result.get(result.size() - 1).getCreatedAt().getTime();
                }
                updateCommentCountText();
            }
        };

        photoCommentLoadMoreCallback = new PageLoadCallback<List<CommentVO>>(this) {
            @Override
            public void handleResult(List<CommentVO> result) {
                commentAdapter.appendItems(result);
                if (result.size() > 0) {
                    photoCommentCursor = result.get(result.size() - 1).getCreatedAt().getTime();
                }
                updateCommentCountText();
            }
        };

        // On success the count drops by one and the listener is told. Post context also updates
        // the post detail and broadcasts. Then refresh is called instead of removing the row
        // locally.
        deleteCallback = new SelrovelApiCallback<com.selrovel.sdk.android.spi.http.Callback.Void>(){

            @Override
            public void onSuccess(com.selrovel.sdk.android.spi.http.Callback.Void result) {
                handleDeleteSuccess(result);
            }

            public void handleDeleteSuccess(com.selrovel.sdk.android.spi.http.Callback.Void result) {
                Toast.makeText(AlbumPhotoCommentActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                commentCount--;
                notifyCommentCountUpdate();

                if(pendingDeleteCommentId != null){
                    CommentVO comment = new CommentVO();
                    comment.setId(pendingDeleteCommentId);
                    // The broadcast uses code 2 and a CommentVO carrying only the deleted id; the
                    // add path uses code 1 with the full comment.
                    PostDetailManager.updateCommentCount(AlbumPhotoCommentActivity.this, currentUserId, storyId, commentCount);
                    CommentNotifier.broadcastAlbumCommentChange(AlbumPhotoCommentActivity.this, storyId, commentCount, comment, 2);
                }

                refresh();
            }
        };

        addCommentCallback = new SelrovelApiCallback<CommentVO>() {

            @Override
            public void onSuccess(CommentVO result) {
                handleAddSuccess(result);
            }

            public void handleAddSuccess(CommentVO result) {
                Toast.makeText(AlbumPhotoCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                // Clearing the text fires the watcher, which also empties both mention maps; the
                // explicit clears below repeat that.
                commentEditText.setText("");
                mentionUserIds.clear();
                mentionedNames.clear();
                DisplayUtils.hideSoftKeyboard(AlbumPhotoCommentActivity.this, commentEditText);
                commentCount++;
                PostDetailManager.updateCommentCount(AlbumPhotoCommentActivity.this, currentUserId, storyId, commentCount);
                notifyCommentCountUpdate();

                // The new comment is inserted at the top without reloading, matching the
                // newest-first order of the loaded pages.
                commentAdapter.getItems().add(0, result);
                commentAdapter.notifyDataSetChanged();

                updateCommentCountText();
                // finishLoad switches from the empty view to the list now that at least one row
                // exists.
                finishLoad();

                CommentNotifier.broadcastAlbumCommentChange(AlbumPhotoCommentActivity.this, storyId, commentCount, result, 1);
                StatsTracker.clickButtonWithArgs("post_comment_album_success",
                        new String[]{
                                "obj_id=" + storyId
                        });
            }
        };
    }

    @Override
    protected void finishLoad(){
        super.finishLoad();

        contentFlipper.setDisplayedChild(0);
        // Only data rows are counted. For example, 1 header, no comments and 1 footer give 2 - 1 -
        // 1 = 0, which shows child 1.
        if(listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() > 0){
            contentFlipper.setDisplayedChild(0);
        }
        else{
            contentFlipper.setDisplayedChild(1);
        }
    }

    private boolean isPostContext(){
        // Post context is decided by storyId alone; photoId is then used only in the album
        // branches.
        return !StringUtils.isBlank(storyId);
    }

    @Override
    protected void loadData() {
        // Both cursors are reset, so every refresh starts from the first page; onDataRequested
        // continues from whatever cursor the last page left.
        photoCommentCursor = 0;
        postCommentCursor = 0;
        if(isPostContext()){
            Selrovel.getPostService().getPostComments(storyId, ownerId, postCommentCursor, getPageSize(), OrderType.DESC, postCommentRefreshCallback);
        }
        else {
            Selrovel.getAlbumService().getPhotoCommentList(photoId, photoCommentCursor, getPageSize(), OrderType.DESC, photoCommentRefreshCallback);
        }
    }

    @Override
    protected void onDataRequested() {
        if(isPostContext()){
            Selrovel.getPostService().getPostComments(storyId, ownerId, postCommentCursor, getPageSize(), OrderType.DESC, postCommentLoadMoreCallback);
        }
        else{
            Selrovel.getAlbumService().getPhotoCommentList(photoId, photoCommentCursor, getPageSize(), OrderType.DESC, photoCommentLoadMoreCallback);
        }
    }

    @Override
	protected void onItemClick2(AdapterView adapterView, View v, int position) {
        final CommentVO commentVO;
        // A null adapterView means the call came from the adapter's own row listener, so the
        // position indexes its item list directly. Otherwise the view resolves the position
        // itself.
        if(adapterView == null){
            commentVO = commentAdapter.getItems().get(position);
        }
        else{
            commentVO = (CommentVO) adapterView.getItemAtPosition(position);
        }
        showCommentOptions(commentVO);
	}

    @Override
    protected int getLayoutId() {
        return R.layout.bp;
    }

    CommentListAdapter commentAdapter;

    private CommentListAdapter.CommentActionListener commentAdapterListener;

    /**
     * Created once and reused. Row clicks open the options dialog, and long clicks do nothing.
     */
    protected CommentListAdapter createAdapter(){
        if(commentAdapter == null){
            commentAdapterListener = new CommentListAdapter.CommentActionListener() {
                @Override
                public void onCommentClick(View view, int position) {
                    onItemClick2(null, view, position);
                }

                @Override
                public void onCommentLongClick(View view, int position) {

                }
            };
            commentAdapter = new CommentListAdapter(this, commentAdapterListener);
        }
        return commentAdapter;
    }

    @Override
    protected void bindViews() {
        // This header label shows the count, and tapping it scrolls the list back to the first
        // row.
        commentCountView = (TextView) findViewById(R.id.m1);
        commentCountView.setText(R.string.qc);
        commentCountView.setGravity(Gravity.CENTER);
        commentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentAdapter != null) {

                    listView.setSelection(0);

                }
            }

        });
    }

    /**
     * Writes the base label, adding the count only when it is positive. A count of 3 appends
     * "(3)", and 0 leaves the bare label.
     */
    final void updateCommentCountText(){
                    commentCountView.setText(R.string.qc);
                    if(commentCount > 0){
                        commentCountView.append("(" + commentCount + ")");
                    }
    }

    private void returnResult(){
        Intent intent = new Intent();
        // A negative count is clamped to 0 before being written into photoVO and returned under
        // "PHOTOVO".
        if (commentCount < 0) commentCount = 0;

        photoVO.setCommentCount(commentCount);
        intent.putExtra("PHOTOVO", photoVO);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // returnResult is called only from here, so the updated photo reaches the caller when the
        // screen is closed with back.
        returnResult();
        finish();
    }

    /**
     * Extends Serializable so that createIntent can put it into the intent as an extra.
     */
    public interface AlbumPhotoCommentListener extends Serializable {
        void onCommentCountUpdate(int count);
    }
}
