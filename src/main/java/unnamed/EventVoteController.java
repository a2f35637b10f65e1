/*
 * Shows vote controls for a feed item and records one vote per item. bind keeps the feed, installs
 * the widget's listener and calls updateVoteView. updateVoteView shows the widget and divider only
 * for biz type 1, maps vote status 1, -1 and anything else to for, against and none, and decides
 * whether counts are visible. A vote must pass a "comment" permission check and a not-yet-voted
 * check. applyVote then changes counts and status locally and calls the post service's addEmotion;
 * on success it sends an "update_feed_item" command with the feed and notifies the optional
 * listener.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.SimpleVote;
import com.selrovel.openapi.model.EmotionVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;

import java.util.Map;

public class EventVoteController {

    private SimpleVote voteView;
    private View commentLayout;
    /**
     * The feed from the last bind. The listener reads it at click time, so votes before any bind
     * are ignored.
     */
    private FeedVO feedVo;
    private View divider;
    private OnVoteSuccessListener successListener;

    public void setSuccessListener(OnVoteSuccessListener successListener) {
        this.successListener = successListener;
    }

    /**
     * line is the divider that is shown and hidden together with the vote widget.
     */
    public EventVoteController(SimpleVote voteView, View line) {
        this.voteView = voteView;
        divider = line;
    }

    /**
     * A null feed or widget returns before anything is stored, so the previous feed stays in
     * place.
     */
    public void bind(FeedVO feedVO) {
        if (feedVO == null || voteView == null) {
            return;
        }

        feedVo = feedVO;
        if (voteView != null) {
            voteView.setVoteListener(voteListener);
        }

        updateVoteView(feedVO);

    }


    private void updateVoteView(FeedVO feedVO) {
        // The divider is required too; without it the widget keeps its current state.
        if (feedVO == null || voteView == null || divider == null) {
            return;
        }
        boolean isVote = (1 == feedVO.getBizType());
        if (isVote) {
            SimpleVote.VoteStatus result;
            switch (feedVO.getVoteStatus()) {
                case 1:
                    result = SimpleVote.VoteStatus.AFFIRMATIVE;
                    break;
                case -1:
                    result = SimpleVote.VoteStatus.AGAINST;
                    break;
                default:
                    result = SimpleVote.VoteStatus.NIL;
                    break;
            }
            voteView.updateVoteState(result, feedVO.getTopCount(), feedVO.getTreadCount());

            voteView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            updateVoteButtons(UserSession.getInstance().getUid(), feedVO);
            if (feedVO.getCommentCount() == 0 && commentLayout != null) {
                commentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            voteView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }


    private SimpleVote.VoteListener voteListener = new SimpleVote.VoteListener() {

        @Override
        public void onVoteChanged(SimpleVote.VoteStatus action) {
            if (feedVo == null) {
                return;
            }
            Map<String, Boolean> operationMap = feedVo.getOperationMap();
            // Without an operation map, nothing happens and no message is shown.
            if (operationMap != null) {
                boolean operationAllowed = FeedPermissions.isOperationAllowed(operationMap, "comment");
                if (!operationAllowed) {
                    Toast.makeText(BBLApplication.getInstance(), R.string.k_, Toast.LENGTH_SHORT).show();
                } else {
                    // Any nonzero status means this feed was already voted on, so a second vote
                    // only shows a message.
                    if (feedVo.getVoteStatus() != 0) {
                        Toast.makeText(BBLApplication.getInstance(), R.string.ke, Toast.LENGTH_SHORT).show();
                    } else {
                        applyVote(action, feedVo);
                    }
                }
            }
        }
    };

    /**
     * AGAINST and any other action, NIL included, count as a vote against. Counts and status
     * change on the feed object before the request is sent, and the widget is redrawn with the
     * counts visible.
     */
    private void applyVote(SimpleVote.VoteStatus action, FeedVO feedVo) {
        switch (action) {
            case AFFIRMATIVE:
                feedVo.setTopCount(feedVo.getTopCount() + 1);
                feedVo.setVoteStatus(1);
                break;
            case AGAINST:
            default:
                feedVo.setTreadCount(feedVo.getTreadCount() + 1);
                feedVo.setVoteStatus(-1);
                break;
        }
        voteView.updateVoteState(action, feedVo.getTopCount(), feedVo.getTreadCount());
        voteView.setCountVisibility(View.VISIBLE, feedVo.getTreadCount(), feedVo.getTopCount());
        // The emotion type sent is "7" for a vote in favour and "8" otherwise.
        String type = action == SimpleVote.VoteStatus.AFFIRMATIVE ? "7" : "8";

        // A final reference lets the anonymous callback put the same feed object into the update
        // command.
        final FeedVO tempVo = feedVo;
        Selrovel.getPostService().addEmotion(feedVo.getId(), feedVo.getPublisher().getId(), type, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                doOnSuccess((EmotionVO) o);
            }

            public void doOnSuccess(EmotionVO result) {
                MessageSender.send(MainHandler.getInstance(), new CommandRequest("update_feed_item",
                        MapTool.create().put("feedVO", tempVo).value()));
                if (successListener != null) {
                    successListener.onSuccess2();
                }
            }
        });
    }

    /**
     * Counts stay INVISIBLE, keeping their space, only while the viewer hasn't voted and isn't the
     * publisher. For example, status 0 for a non-publisher hides them, while the publisher or a
     * voter sees them. An empty uid or no publisher returns without changing visibility.
     */
    private void updateVoteButtons(String currentUserId, FeedVO feedVO) {
        if (feedVO == null || TextUtils.isEmpty(currentUserId)) {
            return;
        }
        UserVO sender = feedVO.getPublisher();
        if (sender == null) {
            return;
        }
        if (feedVO.getVoteStatus() == 0 && !currentUserId.equals(sender.getId())) {
            voteView.setCountVisibility(View.INVISIBLE, feedVO.getTreadCount(), feedVO.getTopCount());
        } else {
            voteView.setCountVisibility(View.VISIBLE, feedVO.getTreadCount(), feedVO.getTopCount());
        }
    }

    public interface OnVoteSuccessListener {

        void onSuccess2();

    }

}
