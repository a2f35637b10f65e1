/*
 * Builds a sectioned RecyclerView list: an optional share row, then private stories, then public
 * stories, each section under a title. It also tracks which stories the user has ticked.
 * setStories rebuilds the flat items list. getItemViewType hands each item's type code to
 * onCreateViewHolder and onBindViewHolder, which choose the layout and holder class by that code.
 * A click on a story row toggles its item's selected flag, keeping at most one ticked story per
 * type, and tells the select listener whether anything is selected. getIds reads the ticked story
 * ids back out of the same items list.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.selrovel.openapi.model.SceneStoryVO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class StoryGroupAdapter extends RecyclerView.Adapter<StoryGroupAdapter.BaseHolder>{
    /**
     * Row model. getType returns one of the ITEM_TYPE codes, and that code must match the holder
     * class onCreateViewHolder builds for it.
     */
    static interface ListItem {
        int getType();
        boolean isSelected();
    }

    class TitleItem implements ListItem {
        String title;

        public TitleItem(String title) {
            this.title = title;
        }

        @Override
        public int getType() {
            return ITEM_TYPE_TITLE;
        }

        @Override
        public boolean isSelected() {
            return false;
        }
    }

    /**
     * Story row model. type is ITEM_TYPE_PRIVATE_STORY or ITEM_TYPE_PUBLIC_STORY, as setStories
     * assigns it, and selected is the flag that getIds and the click handler read and write.
     */
    class StoryItem implements ListItem{
        SceneStoryVO story;
        final int type;
        private boolean selected = false;

        public StoryItem(SceneStoryVO story, int type) {
            this.story = story;
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * The single share row. It always reports unselected, so it never counts in getIds or in the
     * selection check.
     */
    class ShareItem implements ListItem {
        private List<ShareUnit> shareUnits;

        public ShareItem(List<ShareUnit> shareUnits) {
            this.shareUnits = shareUnits;
        }

        @Override
        public int getType() {
            return ITEM_TYPE_SHARE;
        }

        @Override
        public boolean isSelected() {
            return false;
        }
    }

    public interface ShareStoryListener {
        void onShareStory(ShareUnit shareUnit);
    }

    /**
     * Set this before any share button can be clicked, because the button's handler calls
     * shareListener without a null check.
     */
    public void setShareListener(ShareStoryListener listener) {
        shareListener = listener;
    }


    class TitleHolder extends BaseHolder {
        TextView titleView;
        public TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.uc);
        }
    }
    class StoryHolder extends BaseHolder {
        TextView titleView;
        ImageView checkView;
        long storyId;

        public StoryHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.uc);
            checkView = (ImageView) itemView.findViewById(R.id.dd);
        }

        /**
         * Swaps the tick image only, so callers also update the StoryItem's flag to keep model and
         * view in step.
         */
        public void setChecked(boolean checked) {
            checkView.setImageResource(checked ? R.drawable.a1b : R.drawable.a1c);
        }
    }

    class ShareHolder extends BaseHolder {

        public ShareHolder(View itemView) {
            super(itemView);
        }
    }

    public class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * These codes double as RecyclerView view types: titles use 0, the two story sections use 1
     * and 2, and the share row uses 3.
     */
    public static final int ITEM_TYPE_TITLE = 0;
    public static final int ITEM_TYPE_PRIVATE_STORY = 1;
    public static final int ITEM_TYPE_PUBLIC_STORY = 2;
    public static final int ITEM_TYPE_SHARE = 3;

    private Context context;
    private final LayoutInflater inflater;

    private List<ListItem> items = new ArrayList<ListItem>();
    private List<ShareUnit> shareUnits;

    /**
     * Maps each story type to the holder last shown as checked, so a new pick can uncheck that row
     * on screen without a rebind. Bind and click fill it; setStories empties it.
     */
    private Map<Integer, StoryHolder> selectedHolders = new LinkedHashMap<Integer, StoryHolder>();
    
    private SelectChangeListener selectListener;

    private ShareStoryListener shareListener;

    public void setSelectListener(SelectChangeListener listener) {
        selectListener = listener;
    }

    /**
     * Rebuilds items from scratch in the order share, private, public. A section and its title are
     * added only when its list is non-null and non-empty. For example, two share units, three
     * private stories and one public story give Title, Share, Title, P0, P1, P2, Title, Pub0,
     * which is eight items with P0 preselected.
     */
    public void setStories(List<SceneStoryVO> privateStories, List<SceneStoryVO> publicStories) {
        items.clear();
        // The old holders belong to the previous layout. The preselected private row registers
        // itself again when it is bound.
        selectedHolders.clear();

        if (shareUnits != null && !shareUnits.isEmpty()) {
            items.add(new TitleItem(context.getString(R.string.s_)));
            items.add(new ShareItem(shareUnits));
        }

        if (privateStories != null && !privateStories.isEmpty()) {
            items.add(new TitleItem(context.getString(R.string.a4h)));
            int count = privateStories.size();
            for (int i = 0; i < count; i++) {
                StoryItem item = new StoryItem(privateStories.get(i), ITEM_TYPE_PRIVATE_STORY);
                // Only the first private story starts ticked; no public story does.
                if (i == 0) {
                    item.setSelected(true);
                }
                items.add(item);
            }
        }

        if (publicStories != null && !publicStories.isEmpty()) {
            items.add(new TitleItem(context.getString(R.string.a4i)));
            for (SceneStoryVO story : publicStories) {
                items.add(new StoryItem(story, ITEM_TYPE_PUBLIC_STORY));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the ids of ticked stories in list order. With P0 and Pub0 ticked, the result holds
     * two ids with the private one first; with nothing ticked, the array is empty.
     */
    public long[] getIds() {
        List<Long> ids = FluentList
                .filter(items, SelectedPredicate.getInstance())
                .map(IdMapper.getInstance());

        int count = ids.size();
        long[] result = new long[count];

        for (int i = 0; i < count; i++) {
            // Each Long is unboxed into the primitive array here.
            result[i] = ids.get(i);
        }
        
        return result;
    }
    
    /**
     * The argument is true when at least one item is selected, as notifySelectionChanged computes
     * it.
     */
    public interface SelectChangeListener {
        void onSelectChanged(boolean empty);
    }

    /**
     * shareUnits decides, when setStories runs, whether the share section appears, and decides at
     * view creation which buttons it holds. A null list leaves the section out.
     */
    public StoryGroupAdapter(Context context, List<ShareUnit> shareUnits) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.shareUnits = shareUnits;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        BaseHolder holder;
        if (viewType == ITEM_TYPE_TITLE) {
            view = inflater.inflate(R.layout.mw, parent, false);
            holder = new TitleHolder(view);
        } else if (viewType == ITEM_TYPE_SHARE) {
            view = inflater.inflate(R.layout.pb, parent, false);

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.ap8);

            // One button is built per share unit, in list order, when the share holder is created.
            // Binding adds nothing to this row.
            for (final ShareUnit shareUnit : shareUnits) {
                View child = inflater.inflate(R.layout.pa, parent, false);
                ImageView icon = (ImageView) child.findViewById(R.id.ap5);
                TextView text = (TextView) child.findViewById(R.id.ap6);

                icon.setImageResource(shareUnit.getShareUnitInfo().getIcon());
                text.setText(shareUnit.getShareUnitInfo().getTitle());

                layout.addView(child);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareListener.onShareStory(shareUnit);
                    }
                });
            }

            holder = new ShareHolder(view);
        } else {
            view = inflater.inflate(R.layout.mv, parent, false);
            // All story rows share this handler. It finds its holder through the view tag set in
            // onBindViewHolder, so a row clicked before its first bind does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof StoryHolder) {
                        StoryHolder holder = (StoryHolder) tag;
                        int pos = holder.getAdapterPosition();
                        StoryItem item = (StoryItem) items.get(pos);

                        // Tapping a ticked story only unticks it; its entry in selectedHolders
                        // stays as it was.
                        if (item.isSelected()) {
                            item.setSelected(false);
                            holder.setChecked(false);
                            notifySelectionChanged();
                        } else {
                            // only one story per type stays selected
                            StoryHolder lastSelected = selectedHolders.get(item.getType());
                            // Unchecks the on-screen row of the previous pick of this type, if one
                            // has been recorded.
                            if (lastSelected != null) {
                                lastSelected.setChecked(false);
                            }
                            // Then clears every model flag of this type, so a pick that has
                            // scrolled off screen is dropped too. For example, with P0 ticked,
                            // tapping P2 leaves only P2 ticked among private stories, and any
                            // public pick stays.
                            clearSelectedOfType(item.getType());
                            selectedHolders.put(item.getType(), holder);
                            item.setSelected(true);
                            holder.setChecked(true);
                            notifySelectionChanged();
                        }
                    }
                }
            });
            holder = new StoryHolder(view);
        }

        return holder;
    }

    /**
     * Runs synchronously on the calling thread: exists emits one Boolean, true if any item is
     * selected, and the action hands it to the listener. With no listener set, nothing is
     * computed.
     */
    private void notifySelectionChanged() {
        if (selectListener != null) {
            Observable.from(items)
                    .exists(ItemSelectedFunc.getInstance())
                    .subscribe(SelectChangeAction.create(selectListener));
        }
    }

    /**
     * Clears only the model flags of stories with the given type and leaves views untouched. That
     * is why the click handler unchecks the previous holder itself.
     */
    private void clearSelectedOfType(int type) {
        Observable.from(items)
                .filter(TypeMatchFunc.create(type))
                .map(StoryItemCastFunc.getInstance())
                .subscribe(DeselectAction.getInstance());
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // The holder's view type came from this same item through getItemViewType, which keeps the
        // holder and item casts in step. The share row needs no binding because its buttons were
        // built at creation.
        int type = holder.getItemViewType();
        ListItem item = items.get(position);

        if (type == ITEM_TYPE_TITLE) {
            ((TitleHolder) holder).titleView.setText(((TitleItem) item).title);
            return;
        }

        if (type == ITEM_TYPE_PRIVATE_STORY || type == ITEM_TYPE_PUBLIC_STORY) {
            // The tag lets the shared click handler recover this holder from the clicked view.
            holder.itemView.setTag(holder);
            StoryHolder storyHolder = (StoryHolder) holder;
            StoryItem storyItem = (StoryItem) item;
            SceneStoryVO story = storyItem.story;
            storyHolder.storyId = story.getId();
            storyHolder.titleView.setText(story.getName());
            storyHolder.setChecked(item.isSelected());
            // Recording the ticked holder here lets the next pick of this type uncheck it,
            // including the row that setStories preselected.
            if (item.isSelected()) {
                selectedHolders.put(item.getType(), storyHolder);
            }
            return;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        return item.getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
