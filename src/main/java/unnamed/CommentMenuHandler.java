/*
 * Builds the actions behind a comment's long-press menu: copying, editing, deleting, kicking out
 * the commentor, reporting, and pinning or unpinning. The host creates one handler per post, calls
 * setComment before each menu is shown, and the handler reacts to the item chosen in a
 * MoreItemDialog. Destructive or reporting actions first open an AlertDialog, then call a Selrovel
 * service. On success they update local state, send broadcasts and tell the CommentActionListener.
 * The post and the current comment are shared by every action, so the comment must not be replaced
 * while a request is still pending.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.MoreItemDialog;
import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.PostVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;
import java.util.List;

public class CommentMenuHandler implements MoreItemDialog.ItemClickListener {
    /**
     * Used for dialogs, resources, toasts and API callbacks, so it must be able to show dialogs.
     */
    private Context context;

    /**
     * Set through setComment; every menu action dereferences it, so it must be non-null before
     * onItemClick runs.
     */
    private CommentVO comment;
    private PostVO post;

    /**
     * May be null; each notification checks for that before calling it.
     */
    private CommentActionListener listener;

    /**
     * Loaded from the same array the report dialog lists, so a chosen index maps directly onto an
     * entry here.
     */
    private String[] reasons;

    /**
     * Holds the pending report reason as "index:text", or null when the reasons array is empty.
     */
    private String selectedReason;

    public CommentMenuHandler(Context context, PostVO feedVo, CommentActionListener listener) {
        this.context = context;
        this.post = feedVo;
        this.listener = listener;

        // Read once, so the report choices stay fixed for the life of this handler.
        this.reasons = context.getResources().getStringArray(R.array.u);
    }

    public void setComment(CommentVO commentVo) {
        this.comment = commentVo;
    }

    @Override
    public void onItemClick(MoreItemDialog.MoreItem item) {
        // Dispatches on the item's text resource; an id not listed here does nothing.
        switch (item.textResId) {
            case R.string.gz:
                setCommentTop(false);
                break;
            case R.string.h0:
                // The content is stored as HTML, so it is converted to styled text before copying.
                CharSequence content = Html.fromHtml(comment.getContent());
                ClipboardHelper.copyToClipboard(context, content);
                Toast.makeText(context, context.getResources().getString(R.string.ht), Toast.LENGTH_LONG).show();
                break;
            case R.string.h1:
                showDeleteConfirm();
                break;
            case R.string.h2:
                showKickoutConfirm();
                break;
            case R.string.h3:
                showReportDialog();
                break;
            case R.string.h4:
                if (listener != null) {
                    listener.onCommentEdit(comment);
                }
                break;
            case R.string.h6:
                setCommentTop(true);
                break;
        }
    }

    @Override
    public void onCancel2() {
    }

    /**
     * The negative button carries the delete action and the positive button only closes the
     * dialog.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.a4w);

        builder.setNegativeButton(context.getString(R.string.hi),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Captures the current comment's id when the button is pressed, not when
                        // the dialog was built.
                        deleteComment(comment.getId());
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(context.getString(R.string.a),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // comment has not been modified
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    private void showKickoutConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.k6);
        builder.setMessage(R.string.k3);

        builder.setNegativeButton(context.getString(R.string.hi),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The kickout API takes a list of user ids; here it holds only the
                        // commentor.
                        List<String> kick = new ArrayList<String>();
                        kick.add(comment.getCommentor().getId());
                        // The event id is read from the post's extension map under "id" and must
                        // be a String, or the cast throws.
                        String eventId = (String) post.getExtension().get("id");
                        Selrovel.getEventService().kickout(eventId, kick, post.getId(), comment.getId(), new SelrovelApiCallback(context) {
                            @Override
                            public void onSuccess(Object o) {
                                handleSuccess((Callback.Void) o);
                            }

                            public void handleSuccess(Callback.Void aVoid) {
                                if (listener != null) {
                                    listener.onCommentKicked(comment);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(context.getString(R.string.a),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // comment has not been modified
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * On success the post's comment count is lowered locally, without reloading it from the
     * server.
     */
    private void deleteComment(final String commentId) {
        Selrovel.getPostService().removeComment(
                commentId,
                post.getId(),
                post.getPublisher().getId(),
                new SelrovelApiCallback(context) {
                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((Callback.Void) o);
                    }

                    public void handleSuccess(Callback.Void aVoid) {
                        StatsTracker.clickButtonWithArgs("event_commentdelete", new String[]{"kickoff=no"});
                        // Decrements before the broadcast below, so listeners receive the new
                        // count; for example, 5 becomes 4.
                        post.setCommentCount(post.getCommentCount() - 1);
                        // Only FeedVO posts are pushed to the main handler as an
                        // "update_feed_item" command carrying the changed post.
                        if (post instanceof FeedVO) {
                            MessageSender.send(MainHandler.getInstance(),
                                    new CommandRequest("update_feed_item",
                                            MapTool.create().put("feedVO", post).value()));
                        }

                        // A bare CommentVO with only the id set is enough to tell receivers which
                        // comment went away; the trailing 2 is the change code passed along.
                        CommentVO removedComment = new CommentVO();
                        removedComment.setId(commentId);
                        CommentNotifier.broadcastDetailCommentChange(context, post.getId(), post.getCommentCount(), removedComment, 2);

                        ToastUtils.showLongToast(context, R.string.i8);
                        if (listener != null) {
                            listener.onCommentDeleted(commentId);
                        }
                    }
                }
        );
    }

    private void showReportDialog() {
        // Preselects the first reason to match the dialog's checked index 0, so confirming without
        // tapping still sends a reason.
        selectedReason = reasons.length > 0 ? 0 + ":" + reasons[0] : null;
        new AlertDialog.Builder(context).setTitle(R.string.a18)
                .setSingleChoiceItems(R.array.u, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Guards against an index beyond the loaded array; choosing the third
                        // entry stores "2:" followed by that entry's text.
                        if (whichButton < reasons.length) {
                            selectedReason = whichButton + ":" + reasons[whichButton];
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.uc),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The null argument is passed through unchanged, and the reason
                                // string goes with it.
                                Selrovel.getInternalService().report("comment", comment.getId(),
                                        post.getId(),
                                        comment.getCommentor().getId(),
                                        null,
                                        selectedReason, new SelrovelApiCallback(context) {

                                            @Override
                                            public void onSuccess(Object o) {
                                                handleSuccess((Callback.Void) o);
                                            }

                                            public void handleSuccess(Callback.Void aVoid) {
                                                ToastUtils.showLongToast(context, R.string.pp);
                                            }
                                        });
                            }
                        })
                .setPositiveButton(context.getResources().getString(R.string.a),
                        new DialogInterface.OnClickListener() {
                            // Only closes the dialog; nothing is reported.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                .create().show();
    }

    private void setCommentTop(final boolean istop) {
        // Skips the request when the state already matches: pinning a comment whose isTop is 1, or
        // unpinning one whose isTop is 0. Because && binds tighter than ||, any other isTop value
        // always sends the request.
        if (istop && comment.getIsTop() == 1 || !istop && comment.getIsTop() == 0) {
            return;
        }
        Selrovel.getEventService().setEventCommentTop(
                post.getId(),
                comment.getId(),
                comment.getCommentor().getId(),
                istop,
                new SelrovelApiCallback(context) {
                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((Callback.Void) o);
                    }

                    public void handleSuccess(Callback.Void aVoid) {
                        if (listener != null) {
                            // Passes the requested state; the comment object's own isTop field is
                            // not updated here.
                            listener.onCommentTopChanged(comment, istop);
                        }
                    }
                });
    }

    /**
     * Implemented by the host screen to refresh its list after a successful action; edit is raised
     * locally, and the others only after the server call succeeds.
     */
    public interface CommentActionListener {
        void onCommentEdit(CommentVO commentVO);

        void onCommentTopChanged(CommentVO commentVo, boolean istop);

        void onCommentDeleted(String commentId);

        void onCommentKicked(CommentVO commentVo);
    }
}
