package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.SnipSendJob;
import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;
import com.alibaba.android.babylon.story.widget.CircleImageView;
import com.alibaba.android.babylon.story.widget.CircleProgressBar;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own snips in MyStoryListActivity, one row each (the row of SnipListAdapter, without
 * its header). Send status: 1 sending, 0 sent, -1 failed. A failed snip is sent again when its
 * picture is clicked; any other is played.
 */
public class SnipAdapter extends RecyclerView.Adapter<SnipAdapter.SnipHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private List<SceneStorySnipModel> data = new ArrayList<>();

    public SnipAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Starts with an empty list.
     */
    public void init() {
        data = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * A null list keeps the snips already shown.
     */
    public void setData(List<SceneStorySnipModel> list) {
        if (list != null) {
            data = list;
        }
        notifyDataSetChanged();
    }

    /**
     * The list shown, not a copy: callers change it and then call notifyChanged.
     */
    public List<SceneStorySnipModel> getData() {
        return data;
    }

    /**
     * The first snip with this id, or null.
     */
    public SceneStorySnipModel findById(long snipId) {
        for (SceneStorySnipModel snip : data) {
            if (snip.getSnipId() == snipId) {
                return snip;
            }
        }
        return null;
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    public int getCount() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public SnipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SnipHolder(inflater.inflate(R.layout.kx, parent, false));
    }

    @Override
    public void onBindViewHolder(SnipHolder holder, int position) {
        SceneStorySnipModel snip = data.get(position);
        holder.timeText.setText(DateFormatter.formatRelativeDate(snip.getGmtCreate()));
        holder.readCountText.setText(String.valueOf(snip.getReadCount()));
        holder.praiseText.setText(StringUtils.formatCount(snip.getPraiseCount()));
        if (snip.getTopPraiser() != null) {
            holder.topPraiserAvatar.setVisibility(View.VISIBLE);
            holder.topPraiserAvatar.loadAvatar(snip.getTopPraiser().getAvatar());
            holder.topPraiserPlaceholder.setVisibility(View.GONE);
        } else {
            holder.topPraiserAvatar.setVisibility(View.GONE);
            holder.topPraiserPlaceholder.setVisibility(View.VISIBLE);
        }
        holder.selectedMark.setVisibility(View.GONE);

        if (snip.getPicture() != null) {
            ImageLoader.getInstance(context).displayImage(snip.getPicture(), holder.snipImage);
        } else if (snip.getCoverImgUrl() != null) {
            ImageLoader.getInstance(context).displayImage(snip.getCoverImgUrl(), holder.snipImage);
        } else {
            holder.snipImage.setImageDrawable(null);
        }

        holder.progressBar.setProgress(StoryUtils.getRemainingStoryTime(snip.getGmtCreate()));
        if (snip.getSendStatus() == -1) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(0);
            holder.statusText.setText(context.getText(R.string.a4l));
        } else if (snip.getSendStatus() == 1) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(context.getString(R.string.a4m));
            holder.progressBar.setProgress(0);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }
        holder.bottomDivider.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
    }

    class SnipHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        CircleImageView snipImage;
        TextView readCountText;
        CircleProgressBar progressBar;
        TextView statusText;
        TextView praiseText;
        LWUserAvatarImage topPraiserAvatar;
        View topPraiserPlaceholder;
        View selectedMark;
        View bottomDivider;

        SnipHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.aa8);
            snipImage = (CircleImageView) itemView.findViewById(R.id.aa6);
            readCountText = (TextView) itemView.findViewById(R.id.aa_);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.aa7);
            statusText = (TextView) itemView.findViewById(R.id.aab);
            praiseText = (TextView) itemView.findViewById(R.id.an9);
            topPraiserAvatar = (LWUserAvatarImage) itemView.findViewById(R.id.ana);
            topPraiserPlaceholder = itemView.findViewById(R.id.anb);
            selectedMark = itemView.findViewById(R.id.anc);
            bottomDivider = itemView.findViewById(R.id.aac);

            snipImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position < 0 || position >= data.size()) {
                        return;
                    }
                    SceneStorySnipModel snip = data.get(position);
                    if (snip.getSendStatus() == -1) {
                        OfflineTaskHelper.startSendJobById(context, TaskCategory.STORY_SEND.name(),
                                SnipSendJob.buildTaskId(snip.getSnipId()));
                        snip.setSendStatus(1);
                        notifyDataSetChanged();
                    } else if (snip.getSendStatus() == 0) {
                        StoryVideoActivity.launchWithSnip((Activity) context,
                                SceneStorySnipModel.model2Vo(snip), snip.getCoverImgUrl());
                    }
                }
            });
        }
    }
}
