/*
 * Shows the user's own snip list. onCreate binds a RecyclerView to a SnipListAdapter and builds a
 * MineSnipPresenter that works on Schedulers.io and delivers on the main thread. It then registers
 * CommandCenter handlers that add, update, mark failed or remove snips in the adapter as send and
 * delete events arrive. Header and item clicks go to the presenter or open the follow and fans
 * lists in a web view. refresh places a floating panel under a control of the row at position 1,
 * and any touch hides it again.
 */
package com.alibaba.android.babylon.story.mine;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;
import com.alibaba.android.babylon.model.SceneStorySnipModel;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.MineListItem;
import unnamed.MineSnipDataStoreFactory;
import unnamed.MineSnipListClickListener;
import unnamed.MineSnipPresenter;
import unnamed.NewTopPraiseDataStoreImpl;
import unnamed.RemindDataStoreImpl;
import unnamed.SnipItem;
import unnamed.SnipListAdapter;
import unnamed.SnipListCallbacks;
import unnamed.StatusBarUtils;
import unnamed.StoryUtils;
import unnamed.TopSpaceDecoration;
import unnamed.UriRouter;
import unnamed.StatsTracker;

public class MineSnipListActivity extends BaseFragmentActivity
        implements View.OnClickListener, SnipListAdapter.HeadViewClickListener,
        SnipListAdapter.ItemTopViewClickListener, SnipListCallbacks.ListRefreshListener {

    private SnipListAdapter adapter;
    private RecyclerView snipList;
    private LinearLayoutManager layoutManager;

    private SnipListCallbacks.SnipActionListener presenter;
    private CommandCenter eventCenter;
    private View panelView;
    private ImageView backgroundImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kp);
        StatusBarUtils.applyStatusBarPadding(this, findViewById(R.id.fc));

        backgroundImage = (ImageView) this.findViewById(R.id.fb);
        StoryUtils.loadStoryBackground(this, backgroundImage);

        initViews();

        panelView = findViewById(R.id.bh);
        // The adapter is created before the presenter because the presenter is constructed with it
        // and fills it.
        adapter = new SnipListAdapter(this);
        adapter.setHeadViewClickListener(this);
        adapter.setItemTopViewClickListener(this);
        snipList = (RecyclerView) this.findViewById(R.id.fe);
        layoutManager = new LinearLayoutManager(this);
        snipList.setLayoutManager(layoutManager);
        snipList.setAdapter(adapter);
        snipList.addItemDecoration(new TopSpaceDecoration());

        presenter = new MineSnipPresenter(this, adapter, new MineSnipDataStoreFactory(this),
                new RemindDataStoreImpl(), new NewTopPraiseDataStoreImpl(), Schedulers.io(),
                AndroidSchedulers.mainThread());
        presenter.showDefaultItems();
        presenter.cleanupSnips();
        presenter.loadSnips();

        // Handlers are registered last because each one writes to the adapter, which must already
        // exist.
        registerSnipEvents();
    }

    public void initViews() {
        TextView titleView = (TextView) this.findViewById(R.id.aes);
        titleView.setText(R.string.a4f);

        View backView = this.findViewById(R.id.aer);
        backView.setOnClickListener(MineSnipListClickListener.create(this));

        View shareView = findViewById(R.id.aet);
        shareView.setOnClickListener(this);
        // The share view has this activity as its click listener but starts hidden. A click on it
        // records a stat and opens the x8 path through UriRouter.
        shareView.setVisibility(View.GONE);
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void refresh() {
        // Posting to the decor view runs the work after the current layout pass. The inner handler
        // then waits a further 300 ms before looking up the row at position 1.
        this.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View dataItemView = layoutManager.findViewByPosition(1);
                        // If no view is bound at position 1, or the row has no ana view, the panel
                        // stays hidden.
                        if (dataItemView != null) {
                            View followView = dataItemView.findViewById(R.id.ana);
                            if (followView != null) {
                                View view = null;
                                // The anchor is the ana view when it is visible, otherwise the anb
                                // view of the same row.
                                if (followView.getVisibility() == View.VISIBLE) {
                                    view = followView;
                                } else {
                                    view = dataItemView.findViewById(R.id.anb);
                                }

                                presenter.onToggleAction(false);

                                // show the panel just below the anchor view
                                panelView.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                                int[] location = new int[2];
                                view.getLocationInWindow(location);

                                // The panel's right edge lines up with the anchor's right edge,
                                // shifted 20 px, and its top sits 10 px below the anchor's bottom.
                                // Example: anchor at (600, 400), 100 wide and 40 high, panel
                                // measured 300 wide gives leftMargin 600+100-300+20 = 420 and
                                // topMargin 400+40+10 = 450. A panel not yet measured counts as 0
                                // wide.
                                params.leftMargin = location[0] + view.getWidth() - panelView.getMeasuredWidth() + 20;
                                params.topMargin = location[1] + view.getHeight() + 10;
                                panelView.setLayoutParams(params);
                            }
                        }
                    }
                }, 300);

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch hides the panel before normal dispatch, so the first tap anywhere closes it.
        panelView.setVisibility(View.GONE);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing by the same category string used in registerSnipEvents drops all four handlers,
        // so none of them touches this activity's adapter after destruction.
        eventCenter.clearCategory(MineSnipListActivity.class.getName());
        presenter.unsubscribeAll();
    }

    private void registerSnipEvents() {
        eventCenter = CommandCenter.getInstance();
        String category = MineSnipListActivity.class.getName();

        eventCenter.registerHandler("SNIP_START_SENDING", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> data, Bundle data2) {
                // SNIP_ID must be present as a Long in every one of these events. A missing entry
                // makes the unboxing throw NullPointerException.
                long snipId = (Long) data.get("SNIP_ID");

                // Builds a placeholder model holding only the id, the current time as creation
                // time and send status 1. It is replaced or marked when SNIP_SEND_SUCCESS or
                // SNIP_SEND_FAIL arrives for the same id.
                SceneStorySnipModel snipModel = new SceneStorySnipModel();
                snipModel.setSnipId(snipId);
                snipModel.setGmtCreate(System.currentTimeMillis());
                snipModel.setSendStatus(1);

                adapter.addSnip(new SnipItem(snipModel));
            }
        });

        eventCenter.registerHandler("SNIP_SEND_SUCCESS", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> data, Bundle data2) {
                long snipId = (Long) data.get("SNIP_ID");

                // The event carries the full model. Its status is set to 0 and it replaces the
                // entry with the same snipId. A missing STORY_SNIP_MODEL makes setSendStatus
                // throw.
                SceneStorySnipModel model = (SceneStorySnipModel) data.get("STORY_SNIP_MODEL");
                model.setSendStatus(0);

                adapter.updateSnip(snipId, new SnipItem(model));
            }
        });

        eventCenter.registerHandler("SNIP_SEND_FAIL", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> data, Bundle data2) {
                long snipId = (Long) data.get("SNIP_ID");
                adapter.markSendFailed(snipId);
            }
        });

        eventCenter.registerHandler("SNIP_DELETE", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> data, Bundle data2) {
                long snipId = (Long) data.get("SNIP_ID");
                adapter.removeSnip(snipId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aet:
                StatsTracker.clickButton("24hours_photo_click");
                UriRouter.openPath(this, R.string.x8);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFansClick() {
        // The fans list opens first, and then the presenter clears the follower-update state.
        openFansList();
        presenter.clearFollowerUpdate();
    }

    @Override
    public void onPraiseClick() {
        presenter.clearPraiseCountUpdate();
    }

    @Override
    public void onMoreClick() {
        openFollowList();
    }

    private void openFollowList() {
        StatsTracker.clickButton("24hours_follow_list_click");
        // The follow and fans lists are the same web page with a different type query value. Both
        // open in CommonWebViewActivity with the two boolean options false.
        String url = "http://story.example/h5/index.html#/mylist?type=myfollow";
        CommonWebViewActivity.startWithOptions(this, url, null, false, false);
    }

    private void openFansList() {
        StatsTracker.clickButton("24hours_fans_list_click");
        String url = "http://story.example/h5/index.html#/mylist?type=myfans";
        CommonWebViewActivity.startWithOptions(this, url, null, false, false);
    }

    @Override
    public void onTopViewClick(MineListItem item) {
        // Only the item's snip id is passed to the presenter.
        presenter.onSnipAction(item.getSnipId());
    }

}
