/*
 * Builds and handles the overflow menu for one feed post. The static buildMoreItems picks the menu
 * items from the post's operation map, its publisher and its content. An instance, registered as
 * the dialog's click listener, then dispatches each clicked item by its text resource id. Delete,
 * kick and quit first ask for confirmation; top, essence and report call the remote services
 * directly or after a reason is chosen. Successful calls broadcast a CommandRequest through
 * MessageSender on the main handler, log stats, and for removals and kicks notify the optional
 * FeedActionListener.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.web.WhiteLinkLoadActivity;
import com.alibaba.android.babylon.common.audio.AudioPlayView;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.widget.MoreItemDialog;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;
import java.util.List;

public class FeedMoreActionHandler implements MoreItemDialog.ItemClickListener {

    /**
     * Fired only from the success callbacks of the remote post removal and member kick; a null
     * listener simply gets nothing.
     */
    public interface FeedActionListener {
        void onPostRemoved();
        void onMemberKicked();
    }

    private Activity activity;

    private FeedVO feed;

    private FeedActionListener listener;

    /**
     * Report reason in the form "index:text", reset when the report dialog opens, updated on each
     * choice and read when the report is sent.
     */
    private String selectedReason;

    /**
     * Same array resource the report dialog lists, so a dialog index maps directly onto an entry
     * here.
     */
    private String[] reasons;

    /**
     * Compared in isFromEventFlow to choose which stat event a successful deletion logs.
     */
    private String fromType;

    public FeedMoreActionHandler(Activity activity, FeedVO feed, FeedActionListener listener, String fromType) {
        this.activity = activity;
        this.feed = feed;
        this.listener = listener;
        this.fromType = fromType;

        // Loaded once up front so the report dialog's click handler can turn an index into reason
        // text without touching resources again.
        reasons = activity.getResources().getStringArray(R.array.u);
    }

    /**
     * Items appear in the order added: the optional R.string.kp item, then exactly one of
     * R.string.ia or R.string.po, then optional kick, top toggle and copy items. R.string.ia is
     * offered when the current user published the post or the map grants deletePosts; otherwise
     * R.string.po. Example: someone else's post with operation map {deletePosts=false} gets
     * R.string.po.
     */
    public static List<MoreItemDialog.MoreItem> buildMoreItems(FeedVO feed) {
        List<MoreItemDialog.MoreItem> moreItems = new ArrayList<MoreItemDialog.MoreItem>();
        // The key must be present and map to true; a key mapped to false adds nothing.
        if (feed.getOperationMap() != null && feed.getOperationMap().containsKey("createLotteryActivity")) {
            if (feed.getOperationMap().get("createLotteryActivity")) {
                moreItems.add(new MoreItemDialog.MoreItem(R.string.kp));
            }
        }
        if(feed.getPublisher().getId().equals(UserSession.getInstance().getUid())){
            moreItems.add(new MoreItemDialog.MoreItem(R.string.ia));
        }else if (feed.getOperationMap() != null && feed.getOperationMap().containsKey("deletePosts")
                && feed.getOperationMap().get("deletePosts")) {
            moreItems.add(new MoreItemDialog.MoreItem(R.string.ia));
        } else {
            moreItems.add(new MoreItemDialog.MoreItem(R.string.po));
        }


        if (FeedPermissions.canKickMember(feed)) {
            moreItems.add(new MoreItemDialog.MoreItem(R.string.i_));
        }

        // When setTopRight is granted the toggle reflects current state: an already-top post gets
        // R.string.kl, which onItemClick routes to cancelPostTop, otherwise R.string.ko, routed to
        // setPostTop.
        if (feed!=null && !TextUtils.isEmpty(feed.getId()) && (feed.getOperationMap() != null && feed.getOperationMap().containsKey("setTopRight"))) {
            if(feed.getOperationMap().get("setTopRight")) {
                if(feed.isTop()){
                    moreItems.add(new MoreItemDialog.MoreItem(R.string.kl));
                }else{
                    moreItems.add(new MoreItemDialog.MoreItem(R.string.ko));
                }
            }
        }
        // Nothing to copy for empty content, so the copy item is left out.
        if (!TextUtils.isEmpty(feed.getContent())) {
            moreItems.add(new MoreItemDialog.MoreItem(R.string.hs));
        }

        return moreItems;
    }

    @Override
    public void onItemClick(MoreItemDialog.MoreItem item) {
        switch (item.textResId) {
        case R.string.hs: {
            String content = "";
            if (feed != null)
                content = feed.getContent().replaceAll("\n", "<br/>");
            if (!TextUtils.isEmpty(content )) {
                content = Html.fromHtml(content).toString();
                ClipboardHelper.copyToClipboard(activity, content);
                Toast.makeText(activity,activity.getResources().getString(R.string.ht), Toast.LENGTH_LONG).show();
            }
            break;
        }
        case R.string.i_:
            showKickMemberDialog();
            break;
        case R.string.ia: {
            showDeletePostDialog();
            break;
        }
        case R.string.kl:
            // The stat is logged on the click, before the request, so it counts attempts whether
            // or not the server call succeeds.
            StatsTracker.clickButtonWithArgs("event_set_top_off", new String[]{"post_id=" + feed.getId()});
            cancelPostTop();
            break;
        case R.string.kk:
            cancelPostEssence();
            break;
        case R.string.kn:
            setPostEssence();
            break;
        case R.string.ko:
            StatsTracker.clickButtonWithArgs("event_set_top_on", new String[]{"post_id=" + feed.getId()});
            setPostTop();
            break;
        case R.string.po: {
            showReportDialog();
            break;
        }
        case R.string.kp: {
            // The page URL carries the post's up, down and comment counts, its id, and the event
            // title and id read from the extension map; it opens in the in-app web activity with
            // its bar and menu hidden.
            String url = String.format("http://m.feedapp.example/go/market/app/lottery-create.php?upvote=%1$s&downvote=%2$s&comment=%3$s&post_id=%4$s&event_title=%5$s&event_id=%6$s",
                    feed.getTopCount(),
                    feed.getTreadCount(),
                    feed.getCommentCount(),
                    feed.getId(),
                    FeedMoreActionHandler.getEventTitle(feed),
                    FeedMoreActionHandler.getEventId(feed));
            Intent intent = new Intent(activity, WhiteLinkLoadActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("isShowBar", false);
            intent.putExtra("isShowMenu", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            break;
        }

        case R.string.lp:
            showQuitEventDialog();
            break;

        case R.string.a06:
        case R.string.a07: {
            // Both items ask the main handler to show this publisher's posts, naming the publisher
            // by nick, or by name when the nick is blank.
            StatsTracker.clickButton("event_somebody_on");

            String publishId = feed.getPublisher().getId();
            String publisherName = StringUtils.isBlank(feed.getPublisher().getNick()) ? feed.getPublisher().getName()
                    : feed.getPublisher().getNick();
            MessageSender.send(MainHandler.getInstance(), new CommandRequest(
                    "event_show_publisher_posts",
                    MapTool.create().put("publishId", publishId).put("publisherName", publisherName).value()));
            break;
        }
        default:
            break;
        }
    }

    /**
     * Confirmation before leaving the event: the negative button runs quitEvent, the positive
     * button only closes the dialog.
     */
    private void showQuitEventDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.mq);
        builder.setNegativeButton(activity.getResources().getString(R.string.hi), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                quitEvent();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(activity.getResources().getString(R.string.a), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void quitEvent() {
        // Without an id in the extension map nothing is sent and nothing is shown. String.valueOf
        // lets a non-string id still be passed.
        if (feed != null && feed.getExtension() != null && feed.getExtension().containsKey("id")) {
            String eventId = String.valueOf(feed.getExtension().get("id"));

            // On success the event_deleted command carries the event id so listeners can drop it,
            // then a stat is logged.
            Selrovel.getEventService().removeFavorite(eventId, new SelrovelApiCallback(activity) {
                @Override
                public void onSuccess(Object o) {
                    handleSuccess((Callback.Void) o);
                }

                public void handleSuccess(Callback.Void result) {
                    MessageSender.send(MainHandler.getInstance(), new CommandRequest("event_deleted", MapTool.create().put("eventId", eventId)
                            .value()));
                    StatsTracker.clickButton("event_quit_success");
                }
            });
        }
    }

    /**
     * Sends the flag as the string "true" together with the post and event ids; on success
     * broadcasts event_set_top with setop "top" and the feed id, then toasts.
     */
    private void setPostTop(){
        Selrovel.getPostService().setTop(feed.getId(), FeedMoreActionHandler.getEventId(feed), "true",
                new SelrovelApiCallback(activity, true, null, "执行置顶中...") {
                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((String) o);
                    }

                    public void handleSuccess(String result) {
                        MessageSender.send(MainHandler.getInstance(),
                                new CommandRequest("event_set_top", MapTool.create().put("setop", "top").put("feedId", feed.getId()).value()));
                        ToastUtils.showLongToast(activity, R.string.nf);
                    }
                });
    }

    /**
     * Same call as setPostTop with "false"; on success broadcasts cancel_event_set_top with setop
     * "canceltop".
     */
    private void cancelPostTop(){
        Selrovel.getPostService().setTop(feed.getId(), FeedMoreActionHandler.getEventId(feed), "false",
                new SelrovelApiCallback(activity, true, null, "执行取消置顶中...") {
                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((String) o);
                    }

                    public void handleSuccess(String result) {
                        MessageSender.send(MainHandler.getInstance(),
                                new CommandRequest("cancel_event_set_top", MapTool.create().put("setop", "canceltop").put("feedId", feed.getId()).value()));
                        ToastUtils.showLongToast(activity,R.string.ne);
                    }
                });
    }

    /**
     * Unlike the top calls, success also updates the held FeedVO through setEssence(true), so
     * later reads of this feed see the new state before the broadcast goes out.
     */
    private void setPostEssence() {
        Selrovel.getEventService().setEssence(getEventId(feed), feed.getId(), true,new SelrovelApiCallback(activity, true, null, "执行设为精华中...") {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((Callback.Void) o);
            }

            public void handleSuccess(Callback.Void result) {
                feed.setEssence(true);
                ToastUtils.showLongToast(activity, R.string.k9);
                MessageSender.send(MainHandler.getInstance(),
                        new CommandRequest("event_set_essence", MapTool.create().put("feedId", feed.getId()).value()));
            }
        });
    }

    /**
     * Mirror of setPostEssence: sends false, clears the local essence flag and broadcasts
     * cancel_event_set_essence.
     */
    private void cancelPostEssence() {
        Selrovel.getEventService().setEssence(getEventId(feed), feed.getId(), false,
                new SelrovelApiCallback(activity, true, null, "执行取消精华中...") {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((Callback.Void) o);
            }

            public void handleSuccess(Callback.Void result) {
                feed.setEssence(false);
                ToastUtils.showLongToast(activity, R.string.k8);
                MessageSender.send(MainHandler.getInstance(),
                        new CommandRequest("cancel_event_set_essence", MapTool.create().put("feedId", feed.getId()).value()));
            }
        });
    }

    /**
     * Empty string when the feed or its extension map is absent; otherwise the extension's id
     * entry cast to String, which is null when that key is missing.
     */
    public static String getEventId(FeedVO feed) {
        return feed == null || feed.getExtension() == null ? "" : (String) feed.getExtension().get("id");
    }

    /**
     * Same lookup as getEventId, for the title entry.
     */
    public static String getEventTitle(FeedVO feed) {
        return feed == null || feed.getExtension() == null ? "" : (String) feed.getExtension().get("title");
    }

    /**
     * Confirmation before deletion: the negative button runs deletePost, the positive button only
     * closes.
     */
    private void showDeletePostDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.a4w);
        builder.setNegativeButton(activity.getString(R.string.hi), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deletePost();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(activity.getString(R.string.a), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Confirmation before kicking: the negative button runs kickMember, the positive button only
     * closes.
     */
    private void showKickMemberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.a97);
        builder.setNegativeButton(activity.getString(R.string.hi), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                kickMember();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(activity.getString(R.string.a), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void kickMember() {
        // When the hosting activity reports a playing file id equal to this post's id, all audio
        // stops before the publisher is removed.
        if (activity instanceof ResultCallback) {
            String id = ((ResultCallback) activity).getFilePath();
            if (!TextUtils.isEmpty(id) && id.equals(feed.getId())) {
                AudioPlayView.stopAll();
            }
        }

        List<String> uids = new ArrayList<String>();
        // Only the post's publisher is kicked, passed as a one-element list.
        uids.add(feed.getPublisher().getId());
        String eventID = (String) feed.getExtension().get("id");

        // No event id means no request and no feedback.
        if (TextUtils.isEmpty(eventID)) {
            return;
        }

        Selrovel.getEventService().kickout(eventID, uids, feed.getId(), null, new SelrovelApiCallback(activity) {

            @Override
            public void onSuccess(Object o) {
                handleSuccess((Callback.Void) o);
            }

            public void handleSuccess(Callback.Void result) {
                // Broadcasts delete_member_post keyed by the kicked publisher's id so that
                // publisher's posts can be removed from views.
                MessageSender.send(MainHandler.getInstance(), new CommandRequest("delete_member_post", MapTool.create().put("userId", feed.getPublisher().getId())
                        .value()));

                StatsTracker.clickButton("event_goaway_success");

                if (listener != null) {
                    listener.onMemberKicked();
                }
            }
        });
    }

    /**
     * 删除单条消息
     */
    public void deletePost() {

        // Take care the message has voice which was playing now
        if (activity instanceof ResultCallback) {
            // Same audio check as kickMember: the post being deleted may be the one whose voice is
            // playing.
            String id = ((ResultCallback) activity).getFilePath();
            if (!TextUtils.isEmpty(id) && id.equals(feed.getId())) {
                AudioPlayView.stopAll();
            }
        }

        String postId = feed.getId();
        // Posts FeedOfflineHelper reports as offline are removed locally only; all others go
        // through the server.
        if (FeedOfflineHelper.isOffline(feed)) {
            deleteOwnPost(postId);
        } else {
            removePost2(postId);
        }
    }

    private void deleteOwnPost(String postId) {
        String userId = UserSession.getInstance().getUid();
        // With no signed-in user id or no post id nothing happens. Otherwise the pending POST task
        // is deleted, delete_post is broadcast and the stored comment count is refreshed for the
        // current user.
        if (userId != null && postId != null) {
            OfflineTaskManager.deleteTask(activity, userId, TaskCategory.POST.name(), postId);
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("delete_post", MapTool.create().put("postId", postId).value()));
            FeedDao.updateCommentCount(activity, UserSession.getInstance().getUid(), postId);
        }
    }

    private void removePost2(final String postId) {
        // Posts whose extension holds an event id are removed through removeEventPost with that
        // id; others through removePost with the publisher id. Both success paths do the same
        // work.
        if (FeedPermissions.hasExtension(feed, "id")) {
            Selrovel.getPostService().removeEventPost(postId, String.valueOf(feed.getExtension().get("id")), new SelrovelApiCallback(activity) {
                @Override
                public void onSuccess(Object o) {
                    handleSuccess((Callback.Void) o);
                }

                public void handleSuccess(Callback.Void result) {
                    ToastUtils.showLongToast(activity, R.string.i8);
                    // Picks the stat name by origin: event flow logs event_feeds_postdelete,
                    // anything else logs event_ownerdelete_success with the post id.
                    if (isFromEventFlow()) {
                        StatsTracker.clickButton("event_feeds_postdelete");
                    } else {
                        StatsTracker.clickButtonWithArgs("event_ownerdelete_success", new String[] { "post_id=" + postId });
                    }
                    MessageSender.send(MainHandler.getInstance(), new CommandRequest("delete_post", MapTool.create().put("postId", postId).value()));
                    // The comment count refresh is keyed on the publisher id here, where
                    // deleteOwnPost uses the current user's id.
                    FeedDao.updateCommentCount(activity, feed.getPublisher().getId(), postId);
                    if (listener != null) {
                        listener.onPostRemoved();
                    }
                }
            });
        } else {
            Selrovel.getPostService().removePost(postId, feed.getPublisher().getId(), new SelrovelApiCallback(activity) {
                @Override
                public void onSuccess(Object o) {
                    handleSuccess((Callback.Void) o);
                }

                public void handleSuccess(Callback.Void result) {
                    ToastUtils.showLongToast(activity, R.string.i8);
                    if (isFromEventFlow()) {
                        StatsTracker.clickButton("event_feeds_postdelete");
                    } else {
                        StatsTracker.clickButtonWithArgs("event_ownerdelete_success", new String[] { "post_id=" + postId });
                    }
                    MessageSender.send(MainHandler.getInstance(), new CommandRequest("delete_post", MapTool.create().put("postId", postId).value()));
                    FeedDao.updateCommentCount(activity, feed.getPublisher().getId(), postId);
                    if (listener != null) {
                        listener.onPostRemoved();
                    }
                }
            });
        }

    }

    private void showReportDialog() {
        // The dialog opens with the first reason checked
        selectedReason = reasons.length > 0 ? "0:" + reasons[0] : null;
        new AlertDialog.Builder(activity).setTitle(R.string.a18).setSingleChoiceItems(R.array.u, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only indexes inside the loaded array change the reason; any other index keeps
                // the previous one.
                if (whichButton < reasons.length) {
                    selectedReason = String.valueOf(whichButton) + ":" + reasons[whichButton];
                }
            }
        }).setNegativeButton(activity.getResources().getString(R.string.uc), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reports with type "post", the post id, the publisher id and the "index:text"
                // reason; success only shows a toast.
                Selrovel.getInternalService().reportPost("post", feed.getId(), feed.getPublisher().getId(), selectedReason,
                        new SelrovelApiCallback(activity) {

                            @Override
                            public void onSuccess(Object o) {
                                handleSuccess((Callback.Void) o);
                            }

                            public void handleSuccess(Callback.Void result) {
                                ToastUtils.showLongToast(activity, R.string.pp);
                            }
                        });
            }
        }).setPositiveButton(activity.getResources().getString(R.string.a), new DialogInterface.OnClickListener() {
            // Closing without sending; selectedReason is reset the next time the dialog opens.
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).create().show();

    }

    /**
     * Cancelling the menu needs no work here; no state is changed.
     */
    @Override
    public void onCancel2() {
    }

    /**
     * True only when fromType equals "fromEventFlow"; null or empty yields false.
     */
    protected boolean isFromEventFlow() {
        return TextUtils.isEmpty(fromType) ? false : "fromEventFlow".equals(fromType);
    }
}
