/*
 * An inflated two-sided vote control is wired up: one tappable area for against and one for
 * affirmative, each with a label and a count text. A tap only recolours the tapped label and
 * reports the side to the VoteListener. updateVoteState is what sets both backgrounds, both label
 * colours and both counts from a status. setCountVisibility and hideZeroCounts then adjust which
 * counts show, hiding any side whose count is zero.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

public class SimpleVote extends RelativeLayout {
    private View againstView;
    private View affirmativeView;

    private TextView againstCountText;
    private TextView affirmativeCountText;
    private TextView againstText;
    private TextView affirmativeText;

    private VoteListener voteListener;

    public SimpleVote(Context context) {
        super(context);
        initViews();
    }

    public SimpleVote(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SimpleVote(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The layout is inflated into this view first, because every findViewById below searches the
     * inflated children.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.mo, this);

        againstView = findViewById(R.id.tk);
        // A click recolours the clicked label only; backgrounds change once the caller answers
        // with updateVoteState.
        againstView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextColorFromRes(againstText, R.color.aa);
                if (voteListener != null)
                    voteListener.onVoteChanged(VoteStatus.AGAINST);
            }
        });
        affirmativeView = findViewById(R.id.ti);
        affirmativeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextColorFromRes(affirmativeText, R.color.aa);
                if (voteListener != null)
                    voteListener.onVoteChanged(VoteStatus.AFFIRMATIVE);
            }
        });
        againstCountText = (TextView) findViewById(R.id.aeh);
        affirmativeCountText = (TextView) findViewById(R.id.aeg);
        againstText = (TextView) findViewById(R.id.tl);
        affirmativeText = (TextView) findViewById(R.id.tj);
    }

    public void setVoteListener(VoteListener mVoteListener) {
        voteListener = mVoteListener;
    }

    /**
     * Each status gives the chosen side its highlighted background and label colour and the other
     * side the plain ones; NIL and any other value make both sides plain. The counts are written
     * after the styling in every case.
     */
    public void updateVoteState(VoteStatus action, long affirmative, long against) {
        switch (action) {
            case AFFIRMATIVE:
                againstView.setBackgroundResource(R.drawable.a93);
                affirmativeView.setBackgroundResource(R.drawable.a96);
                setTextColorFromRes(againstText, R.color.q);
                setTextColorFromRes(affirmativeText, R.color.aa);
                break;
            case AGAINST:
                againstView.setBackgroundResource(R.drawable.a94);
                affirmativeView.setBackgroundResource(R.drawable.a95);
                setTextColorFromRes(againstText, R.color.aa);
                setTextColorFromRes(affirmativeText, R.color.q);
                break;
            case NIL:
            default:
                againstView.setBackgroundResource(R.drawable.a93);
                affirmativeView.setBackgroundResource(R.drawable.a95);
                setTextColorFromRes(againstText, R.color.q);
                setTextColorFromRes(affirmativeText, R.color.q);
                break;
        }
        setCountText(againstCountText, against);
        setCountText(affirmativeCountText, affirmative);
    }

    private void setTextColorFromRes(TextView text, int resColorId) {
        Resources resource = getContext().getResources();
        ColorStateList csl = resource.getColorStateList(resColorId);
        // The text view is null-checked here, so a layout without one of the labels does not fail
        // while the colour is set.
        if (csl != null && text != null) {
            text.setTextColor(csl);
        }
    }

    /**
     * The count is passed as a long into the format string from resources, so that string must
     * accept a long argument; the view is used without a null check.
     */
    private void setCountText(TextView view, long count) {
        String format = getContext().getString(R.string.nh);
        String value = String.format(format, count);
        view.setText(value);
    }

    public static enum VoteStatus {
        AFFIRMATIVE, AGAINST, NIL;
    }

    public static interface VoteListener {
        public void onVoteChanged(VoteStatus status);
    }

    /**
     * The visibility is applied to both counts first, then any side whose count is zero is hidden
     * on top, so passing VISIBLE with a zero count still leaves that count hidden.
     */
    public void setCountVisibility(int visibility, int cai, int ding) {
        againstCountText.setVisibility(visibility);
        affirmativeCountText.setVisibility(visibility);
        hideZeroCounts(cai, ding);
    }

    /**
     * cai controls the against count and ding the affirmative count. It only ever hides counts: a
     * non-zero value leaves the current visibility unchanged.
     */
    public void hideZeroCounts(int cai, int ding) {
        if (cai == 0) {
            againstCountText.setVisibility(View.INVISIBLE);
        }
        if (ding == 0) {
            affirmativeCountText.setVisibility(INVISIBLE);
        }

    }
}
