/*
 * Shows who reacted to a feed as a row of clickable names, plus a more label that opens the full
 * reaction list. bind stores the feed and its emotions and, when any exist, calls buildNames.
 * buildNames turns up to six reacting users into tappable spans and measures the joined text to
 * decide whether the more label stays. Tapping a name opens that user's profile; tapping the more
 * label opens the member list for the feed. The panel hides when the feed has no emotions.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.PraiseMemberActivity;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.selrovel.openapi.model.EmotionVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.UserVO;

import java.util.List;

public class PraiseListView{

    private TextView namesText;
    private TextView moreText;
    private View container;
    private View expandView;
    private Activity activity;
    private FeedVO feed;
    private int maxWidth;
    private List<EmotionVO> emotions;
    public PraiseListView(Activity activity,View listLayout){
        this.container = listLayout;
        this.activity = activity;
        // The width budget is the screen width less 72, in whatever unit
        // DisplayUtils.getScreenWidth returns.
        maxWidth = DisplayUtils.getScreenWidth((Context) activity)-72;
        expandView = listLayout.findViewById(R.id.zi);
        namesText = (TextView) listLayout.findViewById(R.id.zt);
        moreText = (TextView) listLayout.findViewById(R.id.zs);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps made before bind has stored a feed.
                if(PraiseListView.this.activity != null && feed != null){
                    PraiseMemberActivity.start(PraiseListView.this.activity,feed.getId(), FeedMoreActionHandler.getEventId(feed), feed.getEmotionCount());
                }
            }
        });
    }

    public void bind(FeedVO feedVO) {
        // A null feed, activity or container leaves the panel exactly as it was.
        if(container != null && feedVO != null && activity != null){
            feed = feedVO;
            emotions = feedVO.getEmotions();
            if(emotions != null && emotions.size() > 0){
                container.setVisibility(View.VISIBLE);
                // The more label is made visible here, but buildNames may hide it again after
                // measuring.
                moreText.setVisibility(View.VISIBLE);
                expandView.setVisibility(View.VISIBLE);
                namesText.setVisibility(View.VISIBLE);
                buildNames();
            }else{
                container.setVisibility(View.GONE);
            }
        }
    }

    private void buildNames() {
        // The label shows the feed's total emotion count, which can exceed the number of names
        // listed.
        moreText.setText(String.format(activity.getResources().getString(R.string.yp), feed.getEmotionCount()));
        SpannableStringBuilder totalText = new SpannableStringBuilder();
        // The i <= 5 bound examines at most the first six emotions. Skipped entries still use up
        // slots, so fewer names can appear.
        for(int i = 0; i<emotions.size() && i <= 5;i++){
            UserVO emotionUser = emotions.get(i).getUser();
            if(emotionUser != null){
                String uid = emotionUser.getId();
                if(TextUtils.isEmpty(uid)){
                    continue;
                }
                String nickName = "";
                // The signed-in user is shown with string rr instead of a nickname. Other users
                // show their nick, falling back to their name.
                if (uid.equals(UserSession.getInstance().getUid())) {
                    nickName = activity.getResources().getString(R.string.rr);
                } else {
                    nickName = emotionUser.getNick();
                }
                if(TextUtils.isEmpty(nickName)){
                    nickName = emotionUser.getName();
                }
                if(TextUtils.isEmpty(nickName)){
                    continue;
                }
                // The separator goes before every name after the first one actually added, so
                // skipped entries never leave a stray separator.
                if(totalText.length() > 0){
                    nickName = "、" + nickName;
                }
                SpannableString actorName = new SpannableString(nickName);
                actorName.setSpan(new ForegroundColorSpan(Color.alpha(R.color.aa)), 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Each span captures its own uid. The event id is read from the feed's extension
                // at tap time and stays an empty string when absent.
                ClickableSpan clickName = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(activity.getResources().getColor(R.color.aa));
                        ds.setUnderlineText(false);
                    }
                    @Override
                    public void onClick(View widget) {
                        String from = SourceLabels.sourceCode6;
                        String eid = "";
                        if (feed != null && feed.getExtension() != null && feed.getExtension().get("id") != null) {
                            eid = feed.getExtension().get("id").toString();
                        }
                        FriendsInforActivity.launchFromEvent(activity, uid, from, eid);
                    }
                };
                actorName.setSpan(clickName, 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                totalText.append(actorName);
            }
        }
        TextPaint paint = namesText.getPaint();
        // The plain text is measured, then scaled by 1.5 and truncated back to int by the compound
        // assignment. For example, 200 becomes 300, and with a budget of 288 the more label stays
        // visible.
        int w = (int) Layout.getDesiredWidth(totalText.toString(), 0, totalText.toString().length(), paint);
        w *= 1.5;
        if(w > maxWidth){
            moreText.setVisibility(View.VISIBLE);
        }else{
            moreText.setVisibility(View.GONE);
        }
        namesText.setText(totalText);
        // LinkMovementMethod lets the ClickableSpans receive taps.
        namesText.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
