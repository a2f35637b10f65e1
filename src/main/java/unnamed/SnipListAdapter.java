/*
 * Feeds a RecyclerView with a header row, snip rows and an empty placeholder row of type 3. All of
 * these come from the shared items list: each item's type picks the view holder, and its position
 * is read both when binding and when a row is clicked. Callers change the list through
 * updateSnips, addSnip, updateSnip, markSendFailed and removeSnip, which call notifyDataSetChanged
 * when they change it, so every row is rebound. Tapping a snip's image either restarts a failed
 * send or opens the player. Tapping its top-praiser avatar routes to that user, and header taps go
 * to the HeadViewClickListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.selrovel.openapi.model.SceneStorySnipVO;

import java.util.Collections;
import java.util.List;

import rx.Observable;

public class SnipListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SnipListCallbacks.SnipListListener {
    /**
     * Rows in display order. The header is expected at position 0, which is why addSnip inserts at
     * 1. The list starts empty and is replaced as a whole by replaceItems.
     */
    List<MineListItem> items = Collections.emptyList();

    /**
     * Built once from the constructor's context and reused for every row.
     */
    LayoutInflater inflater;
    /**
     * Also cast to Activity when the player is launched, so the adapter needs an Activity context
     * for the snip image click to work.
     */
    private Context context;
    /**
     * May be null; header taps are then ignored entirely, including hiding the remind marks.
     */
    private HeadViewClickListener headViewClickListener;
    /**
     * Optional; when it is null, an avatar tap still clears the mark and routes, and only this
     * callback is skipped.
     */
    private ItemTopViewClickListener itemTopViewClickListener;

    public SnipListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setHeadViewClickListener(HeadViewClickListener onHeadViewClick) {
        this.headViewClickListener = onHeadViewClick;
    }

    public void setItemTopViewClickListener(ItemTopViewClickListener onItemTopViewClick) {
        this.itemTopViewClickListener = onItemTopViewClick;
    }

    /**
     * viewType is the item's own getItemType, so any type other than 1 or 3 gets a snip row. The
     * placeholder layout uses FooterViewHolder, which binds nothing.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;

        // 1: header, 3: empty placeholder, otherwise a snip
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.mu, viewGroup, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.mt, viewGroup, false);
            holder = new FooterViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.kx, viewGroup, false);
            holder = new SnipViewHolder(view);
        }

        return holder;
    }

    /**
     * A non-empty payload list asks for a partial update. Such binds are skipped, which leaves the
     * row as it was last bound; only full binds reach the two-argument method.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            return;
        }

        onBindViewHolder(holder, position);
    }

    /**
     * Casts by holder class, so a type-1 item must be a StoryInfoItem and a snip row's item must
     * be a SnipItem, or the cast throws. Placeholder holders are left untouched.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MineListItem model = items.get(position);
        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headView = (HeaderViewHolder) viewHolder;
            StoryInfoItem headerModel = (StoryInfoItem) model;

            bindHeaderViewHolder(headView, headerModel);
        } else if (viewHolder instanceof SnipViewHolder) {
            SnipItem snipModel = (SnipItem) model;
            SnipViewHolder dataView = (SnipViewHolder) viewHolder;

            bindSnipViewHolder(dataView, snipModel);
        }
    }

    /**
     * Fills one snip row from its SceneStorySnipModel. Each view set in one branch is also set in
     * the other, because holders are recycled and would otherwise keep the previous row's state.
     */
    private void bindSnipViewHolder(SnipViewHolder viewHolder, SnipItem model) {
        final SceneStorySnipModel snip = model.getSnip();

        viewHolder.timeText.setText(DateFormatter.formatRelativeDate(snip.getGmtCreate()));
        viewHolder.readCountText.setText(String.valueOf(snip.getReadCount()));
        viewHolder.praiseText.setText(StringUtils.formatCount(snip.getPraiseCount()));
        if (snip.getTopPraiser() != null) {
            viewHolder.topPraiserAvatar.setVisibility(View.VISIBLE);
            viewHolder.topPraiserAvatar.loadAvatar(snip.getTopPraiser().getAvatar());
            viewHolder.topPraiserPlaceholder.setVisibility(View.GONE);
        } else {
            // The avatar is reset to a resource before it is hidden, so a recycled holder does not
            // keep another row's praiser.
            viewHolder.topPraiserAvatar.loadResource(R.drawable.ph);
            viewHolder.topPraiserAvatar.setVisibility(View.GONE);
            viewHolder.topPraiserPlaceholder.setVisibility(View.VISIBLE);
        }
        viewHolder.selectedMark.setVisibility(model.isNewTop()? View.VISIBLE : View.GONE);

        // Uses the picture first and then the cover image URL; if neither is set, the image is
        // cleared so a recycled row does not show another snip's image.
        if (snip.getPicture() != null) {
            ImageLoader.getInstance(context).displayImage(snip.getPicture(), viewHolder.snipImage);
        } else if (snip.getCoverImgUrl() != null) {
            ImageLoader.getInstance(context).displayImage(snip.getCoverImgUrl(), viewHolder.snipImage);
        } else {
            viewHolder.snipImage.setImageDrawable(null);
        }

        // Progress is first set from the time remaining since creation; the -1 and 1 status
        // branches below then override it to 0.
        viewHolder.progressBar.setProgress(StoryUtils.getRemainingStoryTime(snip.getGmtCreate()));
        if (snip.getSendStatus() == -1) {
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setProgress(0);
            viewHolder.statusText.setText(context.getText(R.string.a4l));
        } else if (snip.getSendStatus() == 1) {
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.statusText.setText(context.getString(R.string.a4m));
            viewHolder.progressBar.setProgress(0);
        } else {
            viewHolder.statusText.setVisibility(View.GONE);
        }

        // Only the row at the last position shows its bottom divider; for example, with 5 items
        // only position 4 does.
        if (viewHolder.getLayoutPosition() == getItemCount() - 1) {
            viewHolder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottomDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Null counts from the story info are shown as "0". Praise goes through
     * StringUtils.formatCount, while the fan count is shown raw in two views.
     */
    private void bindHeaderViewHolder(HeaderViewHolder headView, StoryInfoItem headerModel) {
        String fans = headerModel.getStoryInfo().getFansCount() == null ? "0" : "" + headerModel.getStoryInfo().getFansCount();
        headView.fansText.setText(fans);

        String fansCount = headerModel.getStoryInfo().getFansCount() == null ? "0" : "" + headerModel.getStoryInfo().getFansCount();
        headView.fansCountText.setText(fansCount);

        if (headerModel.getStoryInfo().getPraiseCount() != null) {
            headView.praiseText.setText(StringUtils.formatCount(headerModel.getStoryInfo().getPraiseCount().longValue()));
        } else {
            headView.praiseText.setText("0");
        }

        // The remind marks follow the item's flags on every bind, so a mark hidden by a click
        // comes back if its flag is still set.
        headView.fansAction.setVisibility(headerModel.isFollowerRemind() ? View.VISIBLE : View.GONE);
        headView.praiseAction.setVisibility(headerModel.isPraiseRemind() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the item's own type code, which onCreateViewHolder then maps to a layout.
     */
    @Override
    public int getItemViewType(int position) {
        MineListItem viewModel = items.get(position);
        return viewModel.getItemType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Restarts the offline send job in the STORY_SEND category, using the job id that SnipSendJob
     * builds from the snip id; setting the status is left to the caller.
     */
    private void startSendTask(SceneStorySnipModel model) {
        OfflineTaskHelper.startSendJobById(context, TaskCategory.STORY_SEND.name(),
            SnipSendJob.buildTaskId(model.getSnipId()));
    }

    /**
     * Merges an incoming list with the current rows. Incoming items come first, so distinct by
     * snip id keeps the incoming copy of any duplicate. The result is then sorted with
     * SnipComparators and installed through replaceItems. A null list is ignored.
     */
    @Override
    public void updateSnips(List<MineListItem> list) {
        if (list == null) {
            return;
        }

        // Example: current rows [A1 old, B2] and incoming [A1 new, C3] give A1 new, C3, B2 before
        // sorting.
        Observable.from(list)
                .concatWith(Observable.from(items))
                .distinct(SnipIdKeySelector.getInstance())
                .toSortedList(SnipComparators.comparator())
                .subscribe(ReplaceItemsAction.create(this));
        // Observable.from without a scheduler emits on the calling thread, so items is already
        // replaced when the change is announced.
        notifyDataSetChanged();
    }

    /**
     * The given list becomes items itself rather than a copy, so later add and remove calls change
     * it in place.
     */
    void replaceItems(List<MineListItem> snips) {
        MineListItem empty = FluentList.first(snips, ItemTypePlaceholderPredicate.getInstance());
        // Drops the placeholder only when there are more than two rows; for example, header,
        // placeholder and one snip make 3 rows, so the placeholder goes. With two rows it stays as
        // the empty state.
        if (snips.size() > 2 && empty != null) {
            snips.remove(empty);
        }
        this.items = snips;
    }

    /**
     * A row with the same snip id is treated as a resend: only its status is set to 1 and it keeps
     * its place. Otherwise the new item is inserted at position 1, just under the header.
     */
    public void addSnip(MineListItem newSnip) {
        int firstDataPosition = 1;
        MineListItem exist = FluentList.first(items, SnipIdMatchPredicate.create(newSnip));
        if (exist != null && exist instanceof SnipItem) {
            ((SnipItem) exist).getSnip().setSendStatus(1);
            notifyDataSetChanged();
        } else {
            // hasOnlyEmptyItem means exactly a header and a placeholder, so position 1 is the
            // placeholder, and it is removed before the insert.
            if (hasOnlyEmptyItem()) {
                items.remove(firstDataPosition);
            }
            items.add(firstDataPosition, newSnip);
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the new snip's fields onto the model found by the old id, keeping the same SnipItem
     * and position. The snip id is overwritten too, so later lookups must use the new id. Read and
     * praise counts and the top praiser keep their old values. When nothing matches, nothing
     * changes and no refresh is made; when something matches, newSnip must be a SnipItem.
     */
    public void updateSnip(long snipId, MineListItem newSnip) {
        MineListItem snip = FluentList.first(items, SnipIdLongMatchPredicate.create(snipId));
        if (snip != null && snip instanceof SnipItem) {
            SceneStorySnipModel newModel = ((SnipItem) newSnip).getSnip();
            SceneStorySnipModel model = ((SnipItem) snip).getSnip();
            model.setSendStatus(newModel.getSendStatus());
            model.setCoverImgUrl(newModel.getCoverImgUrl());
            model.setSnipId(newModel.getSnipId());
            model.setVideo(newModel.getVideo());
            model.setPicture(newModel.getPicture());
            model.setType(newModel.getType());
            model.setVideoWidth(newModel.getVideoWidth());
            model.setVideoHeight(newModel.getVideoHeight());
            model.setSenderAvatar(newModel.getSenderAvatar());
            model.setSenderId(newModel.getSenderId());
            notifyDataSetChanged();
        }
    }

    /**
     * Sets status -1 on the matching snip so its row shows the failed text and a tap retries the
     * send; unknown ids are ignored.
     */
    public void markSendFailed(long snipId) {
        MineListItem snip = FluentList.first(items, FailedSnipIdPredicate.create(snipId));
        if (snip != null && snip instanceof SnipItem) {
            ((SnipItem) snip).getSnip().setSendStatus(-1);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first row with this snip id. If the removal leaves only the header, a new
     * placeholder is appended; for example, header plus one snip becomes header plus placeholder.
     */
    public void removeSnip(long snipId) {
        MineListItem snip = FluentList.first(items, RemovedSnipIdPredicate.create(snipId));
        items.remove(snip);
        // only the header is left, show the empty placeholder again
        if (items.size() == 1) {
            items.add(MineListItem.placeholder());
        }
        notifyDataSetChanged();
    }

    /**
     * True only when there are exactly two rows and one of them is the type-3 placeholder, that
     * is, a header plus the placeholder.
     */
    private boolean hasOnlyEmptyItem() {
        return FluentList.any(items, MineSnipPlaceholderPredicate.getInstance()) && items.size() == 2;
    }

    /**
     * Holder for the type-3 placeholder row; it has no views to fill, so onBindViewHolder passes
     * over it.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the header views once and listens on three tappable areas. headViewClickListener is
     * read from the adapter at click time, so a listener set later still takes effect.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView fansText;
        TextView fansCountText;
        TextView praiseText;
        View fansAction;
        View praiseAction;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            fansText = (TextView) itemView.findViewById(R.id.ap4);
            fansCountText = (TextView) itemView.findViewById(R.id.ap1);
            praiseText = (TextView) itemView.findViewById(R.id.aoy);
            fansAction = itemView.findViewById(R.id.ap2);
            praiseAction = itemView.findViewById(R.id.aoz);

            itemView.findViewById(R.id.ap0).setOnClickListener(this);
            itemView.findViewById(R.id.ap3).setOnClickListener(this);
            itemView.findViewById(R.id.aox).setOnClickListener(this);
        }

        /**
         * Fans and praise taps hide their remind mark before forwarding, while the more tap only
         * forwards.
         */
        @Override
        public void onClick(View v) {
            if (headViewClickListener != null) {
                switch (v.getId()) {
                    case R.id.ap0:
                        fansAction.setVisibility(View.GONE);
                        headViewClickListener.onFansClick();
                        break;
                    case R.id.ap3:
                        headViewClickListener.onMoreClick();
                        break;
                    case R.id.aox:
                        praiseAction.setVisibility(View.GONE);
                        headViewClickListener.onPraiseClick();
                }
            }
        }
    }

    /**
     * Holds one snip row's views. Its click handlers look up the item by getAdapterPosition at
     * click time rather than keeping the bound item, so they act on the current list.
     */
    class SnipViewHolder extends RecyclerView.ViewHolder {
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

        public SnipViewHolder(View itemView) {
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
                    // getAdapterPosition returns NO_POSITION while the row is not tied to current
                    // data, for example after notifyDataSetChanged and before the next layout; the
                    // click is dropped then.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MineListItem viewModel = items.get(position);
                    if (viewModel instanceof SnipItem) {
                        SceneStorySnipModel snipModel = ((SnipItem)viewModel).getSnip();

                        // a failed send is retried, otherwise the snip is played
                        if (snipModel.getSendStatus() == -1) {
                            // Starts the send job, then marks the snip as status 1 in memory; the
                            // row's text follows on its next bind.
                            startSendTask(snipModel);
                            snipModel.setSendStatus(1);
                        } else {
                            // Playing needs the view-object form of the snip, and the cover URL is
                            // passed separately.
                            SceneStorySnipVO model = SceneStorySnipModel.model2Vo(snipModel);
                            StoryVideoActivity.launchWithSnip((Activity) context, model, snipModel.getCoverImgUrl());
                        }
                    }
                }
            });

            topPraiserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden straight away, even when the position is gone or the snip has no top
                    // praiser.
                    selectedMark.setVisibility(View.GONE);
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MineListItem viewModel = items.get(position);
                    if (viewModel instanceof SnipItem) {
                        SceneStorySnipModel snipModel = ((SnipItem)viewModel).getSnip();
                        if (snipModel.getTopPraiser() != null) {
                            // Captured in a final local so the IntentConsumer below can put it
                            // into the route intent.
                            final String uid = snipModel.getTopPraiser().getId();

                            if (itemTopViewClickListener != null) {
                                itemTopViewClickListener.onTopViewClick(viewModel);
                            }

                            ((SnipItem) viewModel).setNewTop(false);
                            // Clearing newTop first keeps the mark hidden on later binds; the
                            // route then carries the praiser's uid and a sourceType extra.
                            UriRouter.route(context, R.string.vs)
                                    .navigate(new IntentConsumer<Intent>() {
                                        @Override
                                        public void accept(Intent intent) {
                                            intent.putExtra("uid", uid);
                                            intent.putExtra("sourceType", SourceLabels.sourceCode16);
                                        }
                                    });
                        }
                    }
                }
            });
        }
    }

    /**
     * Notified of an avatar tap before newTop is cleared and routing starts, and only when the
     * snip has a top praiser.
     */
    public interface ItemTopViewClickListener {
        void onTopViewClick(MineListItem item);
    }

    /**
     * Receives header taps; onFansClick and onPraiseClick are called after their remind mark is
     * hidden.
     */
    public interface HeadViewClickListener {
        void onFansClick();
        void onMoreClick();
        void onPraiseClick();
    }
}
