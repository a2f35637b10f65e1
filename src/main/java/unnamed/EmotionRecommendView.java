/*
 * Shows a horizontal strip of recommended emotion packages, loaded from the local DAO on a
 * background thread as soon as the view is built. When no package comes back, the title, "more"
 * link and strip are hidden and an empty view is shown instead. Both the "more" link and the
 * button open the store screen. Tapping a package shows its info popup and clears its new flag in
 * memory and in the DAO. removePackage drops a package from both the strip and the list, then
 * reruns the same visibility switch.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.emotion.activity.EmotionStoreActivity;
import com.alibaba.android.babylon.emotion.fragment.EmotionFragment;
import com.alibaba.android.babylon.emotion.view.EmoiPkgInfoPopupWindow;
import com.alibaba.android.babylon.emotion.view.SelrovelHorizontalScrollView;
import com.alibaba.android.babylon.model.EmoiPackageModel;

import java.util.List;

public class EmotionRecommendView extends RelativeLayout {
    private TextView titleView;
    private TextView moreView;
    private SelrovelHorizontalScrollView scrollView;
    private View emptyView;
    private Button storeButton;

    private List<EmoiPackageModel> emoiPackages;
    private EmoiPackageAdapter2 adapter;
    private EmoiPkgInfoPopupWindow infoPopup;
    private EmoiPkgInfoPopupWindow.OnInstallListener installListener;

    public EmotionRecommendView(Context context) {
        super(context);

        // Inflates with this view as parent, so the layout's children are attached here and
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.fb, this);
        titleView = (TextView) findViewById(R.id.vy);
        moreView = (TextView) findViewById(R.id.vz);
        scrollView = (SelrovelHorizontalScrollView) findViewById(R.id.w0);
        emptyView = findViewById(R.id.w1);
        storeButton = (Button) findViewById(R.id.w2);

        moreView.setOnClickListener(storeClickListener);
        storeButton.setOnClickListener(storeClickListener);

        adapter = new EmoiPackageAdapter2(context);
        adapter.setListener(itemClickListener);

        // Starts the async query from the constructor, so the strip fills in after construction
        // returns.
        loadRecommendations();

        Logger2.debug("emotion", "emotion recommend panel view create");
    }

    private OnClickListener storeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            EmotionFragment.enabled = false;
            EmotionStoreActivity.start(getContext());
        }
    };

    private EmoiPackageAdapter2.OnEmoiClickListener itemClickListener = new EmoiPackageAdapter2.OnEmoiClickListener() {
        @Override
        public void onEmoiClick(View view, EmoiPackageModel emoiPackageModel) {
            // Hides the tapped item's flag view at once, before the DAO update below runs.
            View flagView = view.findViewById(R.id.w6);
            if (flagView != null) {
                flagView.setVisibility(View.GONE);
            }
            // Opens the info popup and clears the new flag; nothing is installed at this step.
            onPackageInstalled(emoiPackageModel);
        }
    };
    /**
     * Each call starts a new AsyncTask; the list and adapter are replaced when its result arrives
     * on the UI thread.
     */
    public void loadRecommendations() {
        AsyncTask<Void, Void, List<EmoiPackageModel>> query = new AsyncTask<Void, Void, List<EmoiPackageModel>>() {
            @Override
            protected List<EmoiPackageModel> doInBackground(Void... params) {
                // Filters by a single status value of 5 for the current user.
                List<EmoiPackageModel> list = EmotionPackageDao.queryByStatusNewestFirst(getContext(),
                        EmotionPackages.getCurrentUserId(),
                        new int[]{5});
                return list;
            }

            @Override
            protected void onPostExecute(List<EmoiPackageModel> list) {
                emoiPackages = list;
                adapter.setModels(emoiPackages);
                scrollView.setAdapter(adapter);

                // A null result is treated the same as an empty list.
                boolean isEmpty = emoiPackages == null || emoiPackages.size() == 0;
                updateVisibility(isEmpty);
            }
        };
        query.execute();
    }

    /**
     * Clears the flag on the model as well as in storage, so an in-memory copy agrees with the
     * stored value.
     */
    private void onPackageInstalled(EmoiPackageModel model) {
        showPackageInfo(model);
        model.setNewFlag(0);
        EmotionPackageDao.updateNewFlag(getContext(),
                UserSession.getInstance().getUid(), model.getType(), model.getDataId(), 0);
    }

    private void showPackageInfo(EmoiPackageModel emoi) {
        if (emoi == null) {
            return;
        }
        // Created once and reused; content, animation style and listener are reapplied on each
        // show, so the latest listener set is the one used.
        if (infoPopup == null) {
            infoPopup = new EmoiPkgInfoPopupWindow(getContext());
        }
        infoPopup.showPackage(emoi);
        infoPopup.setShowAnimStyle(true);
        infoPopup.setInstallListener(installListener);
        infoPopup.showAt(this);
    }

    public void hideInfoPopup() {
        if (infoPopup != null && infoPopup.isShowing()) {
            infoPopup.dismiss();
        }
    }

    public void setOnInstallListener(EmoiPkgInfoPopupWindow.OnInstallListener listener) {
        installListener = listener;
    }

    public void removePackage(EmoiPackageModel model) {
        if (model == null || emoiPackages == null) {
            return;
        }
        // Matches on dataId and removes only the first match. Items with an empty dataId are
        // skipped. Child index i of the strip is assumed to line up with list index i.
        for (int i = 0; i < emoiPackages.size(); i++) {
            EmoiPackageModel item = emoiPackages.get(i);
            String dataId = item.getDataId();
            if (!TextUtils.isEmpty(dataId)) {
                if (dataId.equals(model.getDataId())) {
                    scrollView.removeViewAt(i);
                    emoiPackages.remove(i);
                    break;
                }
            }
        }

        // Runs even when nothing matched, so the empty view appears whenever the list ends up
        // empty.
        updateVisibility(emoiPackages.size() == 0);

        Logger2.debug("emotion", "recommend fragement handler emotion remove " + model.getName());
    }

    private void updateVisibility(final boolean isEmpty) {
        if (isEmpty) {
            setViewVisibility(titleView, View.GONE);
            setViewVisibility(moreView, View.GONE);
            setViewVisibility(scrollView, View.GONE);
            setViewVisibility(emptyView, View.VISIBLE);
        } else {
            setViewVisibility(titleView, View.VISIBLE);
            setViewVisibility(moreView, View.VISIBLE);
            setViewVisibility(scrollView, View.VISIBLE);
            setViewVisibility(emptyView, View.GONE);
        }
    }

    /**
     * Null views are skipped. Each change is posted to the view's message queue, so it applies
     * after the current pass; this lets the method run from any thread.
     */
    private void setViewVisibility(final View view, final int visible) {
        if (view != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visible);
                }
            });
        }
    }
}
