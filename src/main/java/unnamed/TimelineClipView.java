/*
 * Acts as the adapter for a ClipDrawable that it sets as the clip list's background, reading clips
 * from a recording session. The constructor registers for segment events, and each added, removed
 * or changed segment invalidates the drawable so it redraws. Clip widths follow each segment's
 * videoTimes against the session's total duration, and all clips share one selector drawable whose
 * state follows the segment's state.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.duanqu.qupai.bean.VideoBean;

public class TimelineClipView
		extends ClipAdapter.EmptyClipAdapter
                implements RecordSession.SegmentListener, RecordSession.SegmentChangeListener {

    private final View                                 root;
    private final View                                 clipList;
    private final LinearLayout                         timelineUnderlay;
    private final View                                 minDurationSpacer;

    private final int[]                                drawableState = new int[2];
    private final RecordSession manager;
    private final Drawable                             clipSelector;
    private final Drawable                             blackShape;

    private final ClipDrawable                         clipDrawable  = new ClipDrawable();

    public TimelineClipView(View root ,RecordSession manager) {

        this.root = root;
        this.manager = manager;

        manager.addListener(this);
        manager.addSegmentListener(this);

        {
            clipList = root.findViewById(R.id.clip_list);
            timelineUnderlay = (LinearLayout)root.findViewById(R.id.timeline_underlay);

            minDurationSpacer = root.findViewById(R.id.min_capture_duration_spacer);

            clipSelector = root.getResources()
                               .getDrawable(R.drawable.recorder_timeline_clip_selector_2);

            blackShape = root.getResources().getDrawable(R.drawable.black_color_shape);

            // ClipDrawable calls back into this object for counts, durations and drawables on
            // every draw.
            clipDrawable.setAdapter(this);
            clipDrawable.setLineDrawable(blackShape);

            clipList.setBackgroundDrawable(clipDrawable);
        }

    }

    private void invalidateClips() {
        clipDrawable.invalidateSelf();
    }

    @Override
    public void onSegmentChanged(RecordSession manager, VideoBean segment) {
        invalidateClips();
    }
    @Override
    public void onSegmentAdded(RecordSession manager, VideoBean segment) {
        invalidateClips();
    }
    @Override
    public void onSegmentRemoved(RecordSession manager, VideoBean segment) {
        invalidateClips();
    }
    @Override
    public float getClipValue(int clipIndex, int property) {
        // Only property 2, the duration, is answered here; any other property reaches the base
        // class, which throws.
        final VideoBean segment = this.manager.getSegment(clipIndex);

        switch (property) {
            case 2: // CLIP_DURATION:
                return segment.videoTimes;
        }

        return super.getClipValue(clipIndex, property);
    }

    @Override
    public Drawable getClipDrawable(int clipIndex) {
        final VideoBean vb = manager.getSegment(clipIndex);

        // Selected maps to checked and enabled, ready to enabled, capturing to no state; any other
        // state keeps the previous clip's values.
        switch (vb.getState()) {
            case CAPTURING:
                drawableState[0] = 0;
                drawableState[1] = 0;
                break;
            case SELECTED:
                drawableState[0] = android.R.attr.state_checked;
                drawableState[1] = android.R.attr.state_enabled;
                break;
            case READY:
                drawableState[0] = android.R.attr.state_enabled;
                drawableState[1] = 0;
                break;

        }

        // drawableState is one array changed in place, so setState would compare it with itself
        // and see no change; setting null first makes the new state apply.
        clipSelector.setState(null);
        clipSelector.setState(drawableState);
        clipSelector.invalidateSelf();

        // The shared selector is returned, so each clip must be drawn before the next call changes
        // its state.
        return clipSelector;
    }

    @Override
    public float getTotalWeight(int property) {
        switch (property) {
            case 0:
                // Property 0 is the session's total duration, the value ClipDrawable divides its
                // width by.
                return manager.getDuration();
        }

        return super.getTotalWeight(property);
    }

    @Override
    public int getClipCount() {
        return manager.getSegmentCount();
    }
}
