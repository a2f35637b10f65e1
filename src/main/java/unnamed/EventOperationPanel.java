/*
 * Shows a member's standing in an event as one panel, either a single styled text button or a rank
 * icon with a score progress bar. showApplyStatus picks the mode from a status code. The rank mode
 * reads the sign status stored by setSignStatus. A one-shot flag set by setShouldAnimate hands the
 * bar to a RankProgressTask instead of setting it directly. The listeners given to the constructor
 * are attached to the text button only in the apply and invite modes.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.selrovel.openapi.model.MemberSignStatus;

public class EventOperationPanel {
    private View.OnClickListener applyClickListener;
    private View.OnClickListener inviteClickListener;
    /**
     * Color resources are resolved through the application-wide Resources, not through the panel
     * view's context.
     */
    private Resources resources = BBLApplication.getInstance().getResources();
    private TypedArray rankIcons;
    private ImageView rankIcon;
    private TextView descText;
    private TextView progressText;
    private ProgressBar progressBar;
    private View rankLayout;
    private View container;
    /**
     * Kept so that a newer update can cancel a still running animation before it starts another.
     */
    private RankProgressTask animationTask;
    private MemberSignStatus signStatus;
    private boolean shouldAnimate = false;
    public EventOperationPanel(View panelView,
                               View.OnClickListener applyBtnClickListener,
                               View.OnClickListener invitePassListener){
        container = panelView;
        rankLayout = panelView.findViewById(R.id.zc);
        descText = (TextView) panelView.findViewById(R.id.zb);
        rankIcon = (ImageView) container.findViewById(R.id.zd);
        progressBar = (ProgressBar) container.findViewById(R.id.ze);
        progressText = (TextView) container.findViewById(R.id.zf);
        // showRank indexes this array by level minus one, so it needs at least as many entries as
        // the highest level shown.
        rankIcons  = resources.obtainTypedArray(R.array.s);
        applyClickListener = applyBtnClickListener;
        inviteClickListener = invitePassListener;
    }

    /**
     * Shows the panel for a member apply status code:
     * 1, 6 - join button
     * 2 - apply button
     * 3 - waiting button
     * 4 - rank icon and progress bar
     * 7 - invite button
     * any other code hides the panel.
     *
     * @param  memberApplyStatus apply status code
     */
    public void showApplyStatus(int memberApplyStatus){
        // The panel is made visible first so that every listed code shows it; only the default
        // branch hides it again, and code 5 falls there.
        container.setVisibility(View.VISIBLE);
        switch(memberApplyStatus){
            case 1:
                showJoinButton();
                break;
            case 2:
                showApplyButton();
                break;
            case 3:
                showWaiting();
                break;
            case 4:
                // Passes the field set by setSignStatus rather than a value from the caller, so
                // setSignStatus must run first for fresh numbers to appear.
                showRank(signStatus);
                break;
            case 6:
                showJoinButton();
                break;
            case 7:
                showInviteButton();
                break;
            default:
                container.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * show the rank and progressBar
     * @param signStatus rank status object
     */
    private void showRank(MemberSignStatus signStatus){
        showProgressViews();
        // Fallbacks used while no sign status is set: zero points out of five, with the first rank
        // icon.
        int score = 0;
        int levelScore = 5;
        Drawable levelDrawable = rankIcons.getDrawable(0);
        if(signStatus != null) {
            score = signStatus.getScore();
            levelScore = signStatus.getLevelScore();
            int level = signStatus.getLevel();
            // Levels of 1 or below keep index 0; for example, level 3 picks index 2.
            if(level > 1){
                levelDrawable = rankIcons.getDrawable(level-1);
            }
        }
        updateProgress(levelDrawable,score,levelScore,R.drawable.bb,R.color.t,null);
    }

    /**
     * show waiting button
     */
    private void showWaiting(){
        showTextButton();
        // Waiting uses the join button's background and color but passes a null listener, so any
        // listener left from an earlier mode is removed.
        updateButton(null,R.string.la,R.drawable.b_,R.color.s,null);
    }


    /**
     * show join button
     */
    private void showJoinButton(){
        showTextButton();
        updateButton(null,R.string.l_,R.drawable.b_, R.color.s,null);
    }
    private void showInviteButton(){
        showTextButton();
        updateButton(null,R.string.l8,R.drawable.b5,R.color.h,inviteClickListener);
    }

    /**
     * show apply button
     */
    private void showApplyButton(){
        showTextButton();
        updateButton(null,R.string.ld,R.drawable.b5,R.color.h,applyClickListener);
    }

    private void updateButton(Drawable topDrawable,int textId,int bgResId,int textColor,View.OnClickListener listener){
        // Every mode sets all six text-view properties, so switching modes never leaves styling
        // behind from the previous one.
        descText.getPaint().setFakeBoldText(true);
        descText.setText(textId);
        descText.setTextColor(resources.getColor(textColor));
        // The drawable goes into the left slot of setCompoundDrawablesWithIntrinsicBounds; every
        // current caller passes null, which clears that slot.
        descText.setCompoundDrawablesWithIntrinsicBounds(topDrawable,null,null,null);
        descText.setBackgroundResource(bgResId);
        descText.setOnClickListener(listener);
    }

    private void updateProgress(Drawable topDrawable,int score,int levelScore,int bgResId,int textColor,View.OnClickListener listener){
        rankIcon.setImageDrawable(topDrawable);
        progressText.setTextColor(resources.getColor(textColor));
        // Unlike the button modes, this sets the background on the whole container rather than on
        // the text view.
        container.setBackgroundResource(bgResId);
        progressText.setText(score + "/" + levelScore);
        // Cancelling first keeps two tasks from driving the same bar at once.
        if(animationTask != null){
            animationTask.cancel(true);
        }
        // The task starts from the bar's current max and progress, which the else branch left from
        // the previous update. The flag is then cleared, so only the next update after
        // setShouldAnimate(true) animates. For example, with the bar at 2/5 and a new status of
        // 4/5, the task animates from 40% to 80%.
        if(shouldAnimate && signStatus != null) {
            animationTask = new RankProgressTask(progressBar,this.signStatus);
            animationTask.execute();
            shouldAnimate = false;
        }else{
            // Without animation the bar uses raw points: 3 of 5 becomes max 5, progress 3.
            progressBar.setMax(levelScore);
            progressBar.setProgress(score);
        }
    }

    public void setSignStatus(MemberSignStatus status){
        this.signStatus = status;
    }

    public void setShouldAnimate(boolean value){
        shouldAnimate = value;
    }

    public void enableActions(){
        descText.setEnabled(true);
        container.setEnabled(true);
    }

    public void disableActions(){
        descText.setEnabled(false);
        container.setEnabled(false);
    }

    private void showTextButton(){
        rankIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        rankLayout.setVisibility(View.GONE);
        descText.setVisibility(View.VISIBLE);
    }

    private void showProgressViews(){
        descText.setVisibility(View.GONE);
        rankLayout.setVisibility(View.VISIBLE);
        rankIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }


}
