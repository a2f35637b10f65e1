package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.emotion.view.EmoiTabView;
import com.alibaba.android.babylon.emotion.view.SelrovelHorizontalScrollView;
import com.alibaba.android.babylon.model.EmoiPackageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar of the emotion panel: one tab for the built-in emotions and one for each emotion
 * package the user has (or only the built-in one). The current tab is kept by its tag
 * (EmotionPackageLoader.buildTag). A tapped tab becomes current and is handed to the listener.
 */
public class EmotionTabManager {

    public interface PackageSelectListener {
        void onPackageSelected(EmoiPackageModel model);
    }

    private boolean onlyShowBasic;
    private boolean initialized;
    private Activity activity;
    private Handler handler;
    private SelrovelHorizontalScrollView tabBar;
    private final EmotionPackageLoader loader = new EmotionPackageLoader();
    private final List<EmoiPackageModel> models = new ArrayList<EmoiPackageModel>();
    private String currentTag = EmotionPackageLoader.getDefaultTag();
    private PackageSelectListener listener;
    private int tabWidth;
    private int iconPadding;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EmoiPackageModel model = models.get(position);
            EmoiTabView tab = new EmoiTabView(activity, iconPadding, handler, model);
            tab.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            String tag = EmotionPackageLoader.buildTag(model);
            tab.setTabBackgroundResource(tag.equals(currentTag) ? R.drawable.emotion_tab_selected : R.drawable.emotion_tab_normal);
            tab.setHasNewPkg(model.getNewFlag() == 1 ? View.VISIBLE : View.GONE);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(model);
                }
            });
            return tab;
        }
    };

    public EmotionTabManager(boolean onlyShowBasic) {
        this.onlyShowBasic = onlyShowBasic;
    }

    public void attach(Activity activity, Handler handler, SelrovelHorizontalScrollView tabBar) {
        this.activity = activity;
        this.handler = handler;
        this.tabBar = tabBar;
        this.tabWidth = DisplayUtils.dipToPx(activity, 52.0F);
        this.iconPadding = DisplayUtils.dipToPx(activity, 6.0F);
        if (tabBar != null) {
            tabBar.setAdapter(adapter);
        }
    }

    public void setPackageSelectListener(PackageSelectListener listener) {
        this.listener = listener;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * From now on only the built-in emotions are offered (no storage for downloaded ones).
     */
    public void switchToBasicOnly() {
        onlyShowBasic = true;
    }

    /**
     * From now on the user's downloaded packages are offered again (storage came back).
     */
    public void switchToAll() {
        onlyShowBasic = false;
    }

    /**
     * Reads the packages and rebuilds the tabs; the current tab stays when it is still there.
     */
    public void loadTabs() {
        List<EmoiPackageModel> loaded = onlyShowBasic ? loader.createDefaultList() : loader.loadModels();
        models.clear();
        if (loaded != null) {
            models.addAll(loaded);
        }
        initialized = true;
        if (findByTag(currentTag) == null) {
            currentTag = EmotionPackageLoader.getDefaultTag();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the packages again (one may have been added or removed meanwhile) and hands the
     * current one to the listener.
     */
    public void reloadPackages() {
        if (!initialized) {
            return;
        }
        loadTabs();
        EmoiPackageModel current = getCurrentPackage();
        if (listener != null && current != null) {
            listener.onPackageSelected(current);
        }
    }

    public String getCurrentTag() {
        return currentTag;
    }

    /**
     * Makes the tab of this tag current; an unknown tag gives the built-in one.
     */
    public void setCurrentTag(String tag) {
        currentTag = (tag != null && findByTag(tag) != null) ? tag : EmotionPackageLoader.getDefaultTag();
    }

    public void highlightTab(String tag) {
        if (tabBar == null) {
            return;
        }
        for (int i = 0; i < models.size(); i++) {
            View view = tabBar.getItemView(i);
            if (view instanceof EmoiTabView) {
                boolean selected = EmotionPackageLoader.buildTag(models.get(i)).equals(tag);
                ((EmoiTabView) view).setTabBackgroundResource(selected ? R.drawable.emotion_tab_selected : R.drawable.emotion_tab_normal);
                if (selected) {
                    tabBar.scrollToItem(i);
                }
            }
        }
    }

    /**
     * Shows on each tab whether its package is new to the user.
     */
    public void refreshTabState() {
        if (tabBar == null) {
            return;
        }
        for (int i = 0; i < models.size(); i++) {
            View view = tabBar.getItemView(i);
            if (view instanceof EmoiTabView) {
                ((EmoiTabView) view).setHasNewPkg(models.get(i).getNewFlag() == 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The package of this tag finished downloading: it is marked available.
     */
    public void onPackageDownloaded(String tag) {
        EmoiPackageModel model = findByTag(tag);
        if (model != null) {
            model.setStatus(EmoiPackageModel.STATUS_AVAILABLE);
            EmotionPackages.updatePackageStatus(model.getDataId(), model.getType(), EmoiPackageModel.STATUS_AVAILABLE);
            refreshTabState();
        }
    }

    /**
     * A package the user just took: it gets a tab at the end and becomes current.
     */
    public void addPackage(EmoiPackageModel model) {
        if (model == null) {
            return;
        }
        String tag = EmotionPackageLoader.buildTag(model);
        if (findByTag(tag) == null) {
            models.add(model);
            loader.cacheModel(model);
            adapter.notifyDataSetChanged();
        }
        select(model);
    }

    public EmoiPackageModel getCurrentPackage() {
        EmoiPackageModel model = findByTag(currentTag);
        if (model == null && !models.isEmpty()) {
            model = models.get(0);
        }
        return model;
    }

    public EmoiTabView getCurrentTabView() {
        if (tabBar == null) {
            return null;
        }
        for (int i = 0; i < models.size(); i++) {
            if (EmotionPackageLoader.buildTag(models.get(i)).equals(currentTag)) {
                View view = tabBar.getItemView(i);
                return view instanceof EmoiTabView ? (EmoiTabView) view : null;
            }
        }
        return null;
    }

    private void select(EmoiPackageModel model) {
        currentTag = EmotionPackageLoader.buildTag(model);
        highlightTab(currentTag);
        if (listener != null) {
            listener.onPackageSelected(model);
        }
    }

    private EmoiPackageModel findByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (EmoiPackageModel model : models) {
            if (tag.equals(EmotionPackageLoader.buildTag(model))) {
                return model;
            }
        }
        return null;
    }
}
