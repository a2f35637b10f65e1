/*
 * Shows the signed-in user's story snips from the past day, along with follow and fan counts, and
 * links to follow and fan lists. onCreate starts two RxJava loads, one from the local snip cache
 * and one from the story service. Both collect their snips into one list on an io thread and pass
 * it to updateSnips on the main thread, so whichever load finishes later sets the adapter data.
 * Send events from CommandCenter then edit the adapter's list in place, and onDestroy ends both
 * load subscriptions and drops those event handlers.
 */
package com.alibaba.android.babylon.story.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.SnipSendJob;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.SceneStorySnipVO;
import com.selrovel.openapi.model.StoryInfoVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.CommandCenter;
import unnamed.SnipAdapter;
import android.support.v7.widget.LinearLayoutManager;
import unnamed.CommandHandlerBase;
import unnamed.DataCache;
import unnamed.Logger2;
import unnamed.OfflineTaskManager;
import unnamed.PreferenceUtils;
import unnamed.ReadSnipRegistry;
import unnamed.SceneStorySnipCache;
import unnamed.SelrovelApiCallback;
import unnamed.StatusBarUtils;
import unnamed.StoryUtils;
import unnamed.ToastUtils;

public class MyStoryListActivity extends BaseFragmentActivity implements View.OnClickListener{
    private RecyclerView recyclerView;
    private SnipAdapter adapter;
    private View emptyView;
    private Subscription loadSubscription;
    private Subscription remoteSubscription;
    private CommandCenter eventCenter;
    private ImageView avatar;

    /**
     * Read from the launching intent and kept across state restore; no code in this activity
     * branches on it.
     */
    private boolean readOnly = false;
    private TextView followCountView;
    private TextView fansCountView;
    private View followRemindView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        StatusBarUtils.applyStatusBarPadding(this, findViewById(R.id.fc));
        initCaptureButton();

        recyclerView = (RecyclerView) findViewById(R.id.fe);
        recyclerView.setFocusable(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SnipAdapter(this);
        recyclerView.setAdapter(adapter);
        followCountView = (TextView) findViewById(R.id.al6);
        fansCountView = (TextView) findViewById(R.id.al3);
        followRemindView = findViewById(R.id.al4);
        findViewById(R.id.al2).setOnClickListener(this);
        findViewById(R.id.al5).setOnClickListener(this);
        avatar = (ImageView) findViewById(R.id.fb);
        emptyView = findViewById(R.id.fd);
        TextView title = (TextView) findViewById(R.id.fy);
        title.setText(R.string.ss);
        StoryUtils.loadStoryBackground(this, avatar);

        // The adapter is initialized before either load subscribes, so updateSnips and the event
        // handlers always find a ready adapter.
        adapter.init();

        loadSubscription = loadLocalSnips();
        remoteSubscription = loadRemoteSnips();
        loadStoryInfo();
        // registerSnipEvents assigns eventCenter, which onDestroy dereferences to clear the
        // handlers, so this call has to stay in onCreate.
        registerSnipEvents();
        syncSnipsFromServer();
    }

    private Subscription loadLocalSnips() {
        // The window is the last 24 hours: the current time minus DateUtils.DAY_IN_MILLIS.
        long startTime = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
        String senderId = UserSession.getInstance().getUserId();
        return SceneStorySnipCache.observeSnipsAfter(senderId, startTime)
                .doOnNext(new Action1<SceneStorySnipModel>() {
                    @Override
                    public void call(SceneStorySnipModel model) {
                        // Snips that are still being uploaded are shown as sending
                        if (ReadSnipRegistry.isRead(model.getSnipId())) {
                            model.setSendStatus(1);
                        }
                    }
                })
                .compose(snipListTransformer())
                .subscribe(new Action1<List<SceneStorySnipModel>>() {
                    @Override
                    public void call(List<SceneStorySnipModel> list) {
                        updateSnips(list);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showEmptyView();
                    }
                });
    }

    private Subscription loadRemoteSnips() {
        // Flattens the single page returned by mySnipList into its snips, converts each to a model
        // and drops those that valueOf turns into null.
        return mySnipList().flatMap(new Func1<ResultCursorList<SceneStorySnipVO>, Observable<SceneStorySnipVO>>() {
            @Override
            public Observable<SceneStorySnipVO> call(ResultCursorList<SceneStorySnipVO> result) {
                return Observable.from(result.getValues());
            }
        }).map(new Func1<SceneStorySnipVO, SceneStorySnipModel>() {
            @Override
            public SceneStorySnipModel call(SceneStorySnipVO vo) {
                return SceneStorySnipModel.valueOf(vo);
            }
        }).filter(new Func1<SceneStorySnipModel, Boolean>() {
            @Override
            public Boolean call(SceneStorySnipModel storySnipModel) {
                return storySnipModel != null;
            }
        }).compose(snipListTransformer())
                .subscribe(new Action1<List<SceneStorySnipModel>>() {
                    @Override
                    public void call(List<SceneStorySnipModel> list) {
                        updateSnips(list);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        updateSnips(null);
                    }
                });
    }

    /**
     * Example: the remote load fails while the adapter already holds 3 local snips.
     * updateSnips(null) leaves those 3 on screen. With 0 in the adapter, it shows the empty view.
     */
    private void updateSnips(List<SceneStorySnipModel> list) {
        // && binds tighter than ||. If the adapter already holds items and list is null or empty,
        // the current data is kept and the list view stays shown.
        if (list != null && list.size() > 0 ||adapter.getCount() > 0 ) {
            if (list != null && list.size() > 0) {
                adapter.setData(list);
            }
            showListView();
        } else {
            showEmptyView();
        }
    }

    /**
     * subscribeOn runs the source on the io scheduler, and toList waits for completion before it
     * emits one list, which is an empty list if nothing arrived. observeOn then delivers that list
     * on the main thread, where the views can be touched.
     */
    private static <T> Observable<List<T>> applySchedulers(Observable<T> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .toList()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Wraps applySchedulers so both load chains can apply it with compose.
     */
    private Observable.Transformer<SceneStorySnipModel, List<SceneStorySnipModel>> snipListTransformer() {
        return new Observable.Transformer<SceneStorySnipModel, List<SceneStorySnipModel>>() {
            @Override
            public Observable<List<SceneStorySnipModel>> call(Observable<SceneStorySnipModel> snipModelObservable) {
                return applySchedulers(snipModelObservable);
            }
        };
    }


    private void initCaptureButton() {
        TextView title = (TextView) findViewById(R.id.aes);
        title.setText(R.string.a4f);

        View back = findViewById(R.id.aer);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack(v);
            }
        });

        View camera = findViewById(R.id.aet);
        camera.setOnClickListener(this);
        // Whatever the extra says, the camera button is hidden on the next line, so its click case
        // is not reachable from the screen as laid out.
        readOnly = getIntent().getBooleanExtra("IS_READ_ONLY", false);
        camera.setVisibility(View.GONE);
    }


    private void onBack(View v) {
        finish();
    }

    /**
     * Adapts the story service's callback API to an Observable. It emits the one result and then
     * completes, or it sends the service or network exception to onError.
     */
    private Observable<ResultCursorList<SceneStorySnipVO>> mySnipList() {
        return Observable.create(new Observable.OnSubscribe<ResultCursorList<SceneStorySnipVO>>() {
            @Override
            public void call(final Subscriber<? super ResultCursorList<SceneStorySnipVO>> subscriber) {
                try{
                    // The request is skipped when the subscriber has already unsubscribed before
                    // subscription runs.
                    if (!subscriber.isUnsubscribed()) {
                        // The two zero arguments are passed unchanged to mySnipList.
                        Selrovel.getStoryService().mySnipList(0L, 0, new SelrovelApiCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                // Unchecked cast: the callback hands back an Object, so a result
                                // of another type fails only when the flatMap reads it.
                                final ResultCursorList<SceneStorySnipVO> result = (ResultCursorList<SceneStorySnipVO>) o;
                                subscriber.onNext(result);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onServiceException(ServiceException e) {
                                super.onServiceException(e);
                                subscriber.onError(e);
                            }

                            @Override
                            public void onNetworkException(NetworkException e) {
                                super.onNetworkException(e);
                                subscriber.onError(e);
                            }
                        });
                    }
                } catch (Throwable t) {
                    subscriber.onError(t);
                }

            }
        });

    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showListView() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unsubscribeQuietly(loadSubscription);
        unsubscribeQuietly(remoteSubscription);
        // Drops every handler that registerSnipEvents registered under this class name, so events
        // after destruction don't reach this activity's views.
        eventCenter.clearCategory(MyStoryListActivity.class.getName());
    }

    private void unsubscribeQuietly(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Reads this user's snips from the last 24 hours out of the local cache and purges each one
     * through clearSnip. Both subscription and delivery run on the io scheduler, so no UI is
     * touched. Errors are only logged, and the subscription is not kept.
     */
    private void syncSnipsFromServer() {
        final String uid = UserSession.getInstance().getUserId();
        final long time = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
        SceneStorySnipCache.observeSnipsBySender(uid, time)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<SceneStorySnipModel>() {
                    @Override
                    public void call(SceneStorySnipModel model) {
                        clearSnip(uid, model);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger2.debug("sef", "Sef", throwable);
                    }
                });
    }

    /**
     * Removes the snip's send task, its local media files and its stored record.
     */
    protected void clearSnip(String uid, SceneStorySnipModel model) {
        // The offline send task is deleted first, using the task id that SnipSendJob.buildTaskId
        // builds from the snip id. Only after that are the media files and the cache record
        // removed.
        OfflineTaskManager.deleteTask(null, uid, TaskCategory.STORY_SEND.name(), SnipSendJob.buildTaskId(model.getSnipId()));
        deleteLocalFile(model.getPicture());
        deleteLocalFile(model.getVideo());
        deleteLocalFile(model.getCoverImgUrl());
        SceneStorySnipCache.deleteSnip(model.getSnipId());
    }

    /**
     * Null or empty paths are skipped, as is any path that doesn't name an existing file, such as
     * a remote URL. The result of delete is ignored.
     */
    protected void deleteLocalFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void registerSnipEvents() {
        this.eventCenter = CommandCenter.getInstance();
        // In each of these handlers, the data map must carry SNIP_ID as a Long; a missing value
        // fails when the cast result is unboxed to long.
        eventCenter.registerHandler("SNIP_START_SENDING", new CommandHandlerBase(MyStoryListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> data, Bundle bundle) {
                long snipId = (Long) data.get("SNIP_ID");
                // Builds a placeholder model holding only the id, the creation time and status 1,
                // and puts it at the top of the list.
                SceneStorySnipModel snip = new SceneStorySnipModel();
                snip.setSnipId(snipId);
                snip.setGmtCreate(System.currentTimeMillis());
                snip.setSendStatus(1);
                prependSnip(snip);
            }
        });
        eventCenter.registerHandler("SNIP_SEND_SUCCESS", new CommandHandlerBase(MyStoryListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> data, Bundle bundle) {
                long snipId = (Long) data.get("SNIP_ID");
                // STORY_SNIP_MODEL must be present: its status is set to 0 and its fields are
                // copied onto the entry that has the old id.
                SceneStorySnipModel sentSnip = (SceneStorySnipModel) data.get("STORY_SNIP_MODEL");
                sentSnip.setSendStatus(0);
                updateSnip(snipId, sentSnip);
            }
        });
        eventCenter.registerHandler("SNIP_SEND_FAIL", new CommandHandlerBase(MyStoryListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> data, Bundle bundle) {
                long snipId = (Long) data.get("SNIP_ID");
                SceneStorySnipModel snip = adapter.findById(snipId);
                if (snip != null) {
                    // Status -1 is set only when the id is still in the adapter. notifyChanged
                    // runs either way.
                    snip.setSendStatus(-1);
                }
                adapter.notifyChanged();
            }
        });
        eventCenter.registerHandler("SNIP_DELETE", new CommandHandlerBase(MyStoryListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> data, Bundle bundle) {
                long snipId = (Long) data.get("SNIP_ID");
                removeSnip(snipId);
            }
        });
    }

    private void removeSnip(long snipId) {
        // Edits the list returned by getData in place and then calls notifyChanged. Only the first
        // snip with a matching id is removed. Removing the last one switches to the empty view.
        List<SceneStorySnipModel> data = adapter.getData();
        Iterator<SceneStorySnipModel> iterator = data.iterator();
        while (iterator.hasNext()) {
            SceneStorySnipModel mode = iterator.next();
            if (mode.getSnipId() == snipId) {
                iterator.remove();
                break;
            }
        }
        adapter.notifyChanged();
        if (data.isEmpty()) {
            showEmptyView();
        }

    }

    /**
     * When the adapter is empty, a fresh list is built, handed over through setData, and the list
     * view is shown in place of the empty view. Otherwise the snip is inserted at index 0 of the
     * existing list. Example: 2 snips become 3, and the new one is at position 0.
     */
    private void prependSnip(SceneStorySnipModel newSnip) {
     List<SceneStorySnipModel> data = adapter.getData();
        boolean needset = false;
        if (data.isEmpty()) {
            data = new ArrayList<>();
            needset = true;
        }
        data.add(0, newSnip);
        if (needset) {
            adapter.setData(data);
            showListView();
        } else {
            adapter.notifyChanged();
        }
    }

    private void updateSnip(long snipId, SceneStorySnipModel newSnip) {
        // The matching entry is updated in place rather than replaced. Its id is overwritten with
        // the id from newSnip, so later events have to use that id. An id that isn't found is
        // ignored, and no redraw happens.
        SceneStorySnipModel snip = adapter.findById(snipId);
        if (snip != null) {
            snip.setSendStatus(newSnip.getSendStatus());
            snip.setCoverImgUrl(newSnip.getCoverImgUrl());
            snip.setSnipId(newSnip.getSnipId());
            snip.setVideo(newSnip.getVideo());
            snip.setPicture(newSnip.getPicture());
            snip.setType(newSnip.getType());
            snip.setVideoWidth(newSnip.getVideoWidth());
            snip.setVideoHeight(newSnip.getVideoHeight());
            snip.setSenderAvatar(newSnip.getSenderAvatar());
            snip.setSenderId(newSnip.getSenderId());
            adapter.notifyChanged();

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_READ_ONLY", readOnly);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        readOnly = savedInstanceState.getBoolean("IS_READ_ONLY");
    }


    private void loadStoryInfo() {
        // The cached counts are shown at once, and the service call below then refreshes them.
        StoryInfoVO cached = (StoryInfoVO) DataCache.get(this, "my_story_info");
        if (cached != null) {
            showStoryInfo(cached);
        }

        Selrovel.getStoryService().myStoryInfo(new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                StoryInfoVO result = (StoryInfoVO) o;
                if (result != null) {
                    // The result is cached with the application context so the write doesn't
                    // depend on this activity. The views are updated only while the activity is
                    // not finishing. A null result changes nothing.
                    DataCache.putAsync(MyStoryListActivity.this.getApplicationContext(), "my_story_info", result);
                    if (!MyStoryListActivity.this.isFinishing()) {
                        showStoryInfo(result);
                    }
                }
            }
        });
    }

    private void showStoryInfo(StoryInfoVO info) {
        // Counts are turned into text by concatenating them with an empty string.
        followCountView.setText("" + info.getFollowCount());
        fansCountView.setText("" + info.getFansCount());
        showFollowRemind();
    }

    /**
     * Only ever makes the badge visible; hiding it and resetting the preference are left to
     * clearFollowRemind.
     */
    private void showFollowRemind() {
        boolean isRemind = PreferenceUtils.getInstance().getBoolean("story_follower_update", false);
        if (isRemind) {
            followRemindView.setVisibility(View.VISIBLE);
        }
    }

    private void clearFollowRemind() {
        // The preference is reset only while the badge is visible, so repeated clicks don't write
        // it again.
        if (followRemindView.getVisibility() == View.VISIBLE) {
            PreferenceUtils.getInstance().putBoolean2("story_follower_update", false);
            followRemindView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.aet:
                // The camera button only logs the click and shows a toast; it doesn't start a
                // capture.
                StatsTracker.commitEvent("24hours_photo_click");
                ToastUtils.showToast(this, R.string.x8);
                break;
            case R.id.al2:
                // Opening the fans list also clears the follower-update badge. Opening the follow
                // list leaves the badge alone.
                openFansList();
                clearFollowRemind();
                break;
            case R.id.al5:
                openFollowList();
                break;
            default:
                break;
        }
    }

    private void openFollowList() {
        StatsTracker.commitEvent("24hours_follow_list_click");
        // Opens the follow list web page through CommonWebViewActivity, with the same null and
        // false options as openFansList.
        CommonWebViewActivity.startWithOptions(this, "http://story.example/h5/index.html#/mylist?type=myfollow",
                null, false, false);
    }

    private void openFansList() {
        StatsTracker.commitEvent("24hours_fans_list_click");
        CommonWebViewActivity.startWithOptions(this, "http://story.example/h5/index.html#/mylist?type=myfans",
                null, false, false);
    }

}
