/*
 * Shows a paged event feed whose list header holds search, story and my-events entries, a row of
 * story shortcuts and a strip of event category tiles. onActivityCreated inflates that header and
 * adds it to the inherited listView. The pull hooks request feed pages from the feed service or
 * EventIService using latestCursor and nextCursor. The during-refresh variant also starts
 * loadStories and loadEventCategories, and each of these is guarded by an IDLE/LOADING/DONE state:
 * it runs only from IDLE and goes back to IDLE on failure. Story results fill the shortcutHolders
 * built in initShortcuts, category results append tiles to the header, and onDestroy cancels the
 * pending category request.
 */
package com.alibaba.android.babylon.biz.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.MyEventTabActivity;
import com.alibaba.android.babylon.biz.event.fragment.BaseEventFlowFragment;
import com.alibaba.android.babylon.biz.event.fragment.EventFlowFragment;
import com.alibaba.android.babylon.biz.search.activity.event.SearchEventActivity;
import com.alibaba.android.babylon.common.image.ImageFetcher;
import com.alibaba.android.babylon.common.image.RecyclingImageView;
import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;
import com.alibaba.android.babylon.tools.FailReason;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.selrovel.client.service.EventIService;
import com.selrovel.event.model.EventCategoryVO;
import com.selrovel.idl.client.ServiceFactory;
import com.selrovel.openapi.model.SceneStoryVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.Settings;

import java.util.List;
import java.util.Map;

import unnamed.ActivityResultListener;
import unnamed.DisplayUtils;
import unnamed.FeedAdapter;
import unnamed.ImageLoader;
import unnamed.ImageLoaderManager;
import unnamed.ImageLoadingListener;
import unnamed.IntentConsumer;
import unnamed.UriRouter;
import unnamed.SelrovelApiCallback;
import unnamed.NetworkUtils3;
import unnamed.Refreshable;
import unnamed.StringUtils;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class DiscoverSquareFragmentNew extends BaseEventFlowFragment implements Refreshable, ActivityResultListener {
    /**
     * Used as the fragment name in the instance initializer below.
     */
    private static final String TAG = DiscoverSquareFragmentNew.class.getSimpleName();
    /**
     * When set, it is handed the header view right after the header is added to the list.
     */
    private EventFlowFragment.OnAddHeadListener headListener;
    /**
     * Appended to the user id in getEventId to form the key this fragment reports.
     */
    private final String cacheKey = "EVENT_FLOWrofj3w4og9ofjg";
    /**
     * Holds the pending category request so that onDestroy can cancel it.
     */
    private ServiceTicket categoryTicket;

    @Override
    protected ListAdapter createAdapter() {
        return ensureAdapter();
    }

    {
        // Instance initializer, so the name is set when the object is constructed, before any
        // lifecycle callback.
        setFragmentName(TAG);
    }

    @Override
    protected String getEventId() {
        // For example, uid "123" gives "123" followed by cacheKey.
        return eventId + cacheKey;
    }

    @Override
    protected void initViewComponents() {
        // Stores the signed-in user's uid. Both getEventId and ensureAdapter read this eventId.
        eventId = UserSession.getInstance().getUid();
    }

    @Override
    protected void setupExtras() {
        isRefreshing = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every page request below passes this value back through getPageSize().
        setPageSize(20);

        // Runs after super so that the inherited listView already exists when the header is added
        // to it.
        createHeader();
        if(headerView != null) {
            listView.addHeaderView(headerView);
            if(headListener!= null) {
                headListener.onAddHead(headerView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any category request still in flight (cancle is the SDK's method name).
        if (categoryTicket != null) {
            categoryTicket.cancle();
        }
    }

    @Override
    protected void setupEmptyView() {
        // The isAdded check guards getResources, which needs the fragment attached. One tip text
        // is shown when the network is available and another when it is not.
        if (isAdded()) {
            if (NetworkUtils3.isNetworkAvailable(hostActivity)) {
                defaultAvatar.setTipTopText(getResources().getString(R.string.n8));
            } else {
                defaultAvatar.setTipTopText(getResources().getString(R.string.l2));
            }
        }
    }

    public CharSequence getTitle(Context context) {
        return context.getString(R.string.a55);
    }


    //jump to story page
    private void openStoryList() {
        UriRouter.openPath(getActivity(), R.string.bf);
        StatsTracker.clickButton("story_main");
    }

    private void openMyEvents() {
        MyEventTabActivity.start(getActivity());
    }

    private void openSearch() {
        SearchEventActivity.startWithKeyword(getActivity(), "");
    }

    @Override
    protected void onPullUpStart() {
        // Resets latestCursor to now and asks for the first page, passing 0L as the position and
        // firstPageLoader as the callback.
        latestCursor = System.currentTimeMillis();
        Selrovel.getFeedService().getPostsFlow(String.valueOf(latestCursor), 1, 0L, getPageSize(), firstPageLoader);
    }

    @Override
    protected void onPullDownStart() {
        // Keeps latestCursor as it is and passes nextCursor to fetch the following page into
        // nextPageLoader.
        Selrovel.getFeedService().getPostsFlow(String.valueOf(latestCursor), 1, nextCursor, getPageSize(), nextPageLoader);
    }

    @Override
    protected void onPullUpDuringRefresh() {
        // Same first-page reset, but through EventIService. It then starts the header loads, which
        // only run when their state is IDLE.
        latestCursor = System.currentTimeMillis();
        EventIService eventService = ServiceFactory.get(EventIService.class);
        eventService.getEventStreamPosts(0L, getPageSize(), String.valueOf(latestCursor), firstPageRequest);
        loadStories();
        loadEventCategories();
    }

    @Override
    protected void onPullDownDuringRefresh() {
        EventIService eventService = ServiceFactory.get(EventIService.class);
        eventService.getEventStreamPosts(nextCursor, getPageSize(), String.valueOf(latestCursor), nextPageRequest);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.j3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    /**
     * 创建事件列表
     */
    protected FeedAdapter ensureAdapter() {
        // Created lazily once; later calls return the same adapter, which is also bound to
        // listView.
        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter(hostActivity, "fromEventFlow", eventId, "fromEvent");
            feedAdapter.setListView(listView);
        }
        return feedAdapter;
    }

    @Override
    public void refresh2() {

    }

    /**
     * Parallel arrays: icon id i and label id i belong to the same shortcut slot.
     */
    private final int[] shortcutIconIds = new int[]{R.id.a9w, R.id.a9z, R.id.a_2, R.id.a_5};
    private final int[] shortcutLabelIds = new int[]{R.id.a9x, R.id.a_0, R.id.a_3, R.id.a_6};
    /**
     * Picks the header action by view id; other ids are ignored.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.a9s:
                    openSearch();
                    break;
                case R.id.a9t:
                    openStoryList();
                    break;
                case R.id.a_7:
                    openMyEvents();
                    break;
            }
        }
    };

    private View headerView;
    private ShortcutHolder[] shortcutHolders;

    private void createHeader() {
        // Inflated with a null parent because the header is added to the list later in
        // onActivityCreated.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.k7, null);
        // shortcutHolders must exist before a story result is parsed, because parseStories loops
        // over it.
        initShortcuts();
        headerView.findViewById(R.id.a9s).setOnClickListener(headerClickListener);
        headerView.findViewById(R.id.a_7).setOnClickListener(headerClickListener);
        headerView.findViewById(R.id.a9t).setOnClickListener(headerClickListener);
    }

    private void initShortcuts() {
        //init shortcuts
        LinearLayout shortcutWrap = (LinearLayout) headerView.findViewById(R.id.a9u);
        // The smaller of the two array lengths, so a slot is never missing its icon or label; with
        // the arrays as declared this is 4.
        int count = shortcutIconIds.length > shortcutLabelIds.length ? shortcutLabelIds.length : shortcutIconIds.length;
        shortcutHolders = new ShortcutHolder[count];
        for (int i = 0; i < count; i++) {
            ShortcutHolder holder = new ShortcutHolder();
            holder.icon = (ImageView) shortcutWrap.findViewById(shortcutIconIds[i]);
            holder.label = (TextView) shortcutWrap.findViewById(shortcutLabelIds[i]);
            // The label's parent is the clickable item that holds both the icon and the label.
            holder.container = (View) holder.label.getParent();
            //compute margin
            if(i != 0) {
                // Only items after the first get a left margin. The cast assumes the container's
                // parent is a LinearLayout, and missing params leave the item unchanged.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
                if(params != null) {
                    int margin = computeItemMargin(holder.container, count);
                    params.setMargins(margin,0,0,0);
                    holder.container.setLayoutParams(params);
                }
            }
            // parseStories later puts a SceneStoryVO in the container's tag, and this listener
            // reads it.
            holder.container.setOnClickListener(itemClickListener2);
            shortcutHolders[i] = holder;
        }
    }

    private int computeItemMargin(View view, int num) {
        int screenWidth = DisplayUtils.getScreenWidth();
        int viewMargin = DisplayUtils.dpToPx(getActivity(), 10);
        int layoutWidth = DisplayUtils.dpToPx(getActivity(), 58);
        // Spreads num items of 58dp across the screen with 10dp at each side and divides the gap
        // left over among num - 1 spaces. For example, with a 1080px screen at 3x density: (1080 -
        // 174*4 - 30*2) / 3 = 108px. Integer division drops any remainder, and since only items
        // with i > 0 call this, num is at least 2 here.
        return ( screenWidth - layoutWidth * num - viewMargin * 2 ) / (num - 1);
    }

    class ShortcutHolder {
        ImageView icon;
        TextView label;
        View container;

        private ShortcutHolder() {}
    }

    //event categories
    private void fillCategories(List<EventCategoryVO> result , View heady) {
        // When the activity is missing or finishing, no tiles are added.
        if(getActivity() == null || getActivity().isFinishing()){

        }
        else{
            LinearLayout categoryWrap = (LinearLayout) heady.findViewById(R.id.jm);
            // One tile per category is appended to whatever categoryWrap already holds; after a
            // successful fill, loadEventCategories stays in DONE and does not fill again.
            for(final EventCategoryVO vo : result) {
                FrameLayout frameLayout = new FrameLayout(heady.getContext());
                // Each tile is 100dp square with 10dp of space on its right.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(getActivity(),100)
                        , DisplayUtils.dpToPx(getActivity(),100));
                layoutParams.setMargins(0, 0, DisplayUtils.dpToPx(getActivity(),10), 0);

                frameLayout.setLayoutParams(layoutParams);
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the routed page and passes the category id as a string, plus the
                        // category name.
                        UriRouter.route(getActivity() , R.string.bb).navigate(new IntentConsumer<Intent>() {
                            @Override
                            public void accept(Intent intent) {
                                intent.putExtra("event_category_id", String.valueOf(vo.getId()));
                                intent.putExtra("event_category_title", vo.getName());
                            }
                        });
                    }
                });

                final RecyclingImageView imageView = new RecyclingImageView(heady.getContext());
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT , FrameLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(layoutParams2);
                String url = vo.getImg();
                if( url != null ) {
                    // A URL without the http prefix, such as one starting with "//", gets "http:"
                    // added in front.
                    if( !url.startsWith("http") ) {
                        url = "http:" + url;
                    }
                    ImageLoader imageLoader = ImageLoaderManager.getImageLoader();
                    // A bitmap already in the memory cache is rounded and set at once. Otherwise
                    // the loader fetches the image and the listener rounds it and sets it on the
                    // captured imageView.
                    Bitmap bitmap = imageLoader.getBitmapFromMemory(url);
                    if(bitmap == null) {
                        imageLoader.displayImage(url , new ImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                bitmap = ImageFetcher.toRoundedCorners(bitmap ,6);
                                imageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }

                            @Override
                            public void onProgressUpdate(String imageUri, int percentComplete) {

                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }
                        } );
                    }else {
                        bitmap = ImageFetcher.toRoundedCorners(bitmap ,10);
                        imageView.setImageBitmap(bitmap);
                    }
                }
                TextView textView = new TextView(heady.getContext());

                FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT , FrameLayout.LayoutParams.MATCH_PARENT);
                // With a 72dp top margin inside the 100dp tile and bottom-left gravity, the name
                // sits in the bottom 28dp.
                layoutParams3.setMargins(0, DisplayUtils.dpToPx(getActivity(),72), 0, 0);
                layoutParams3.gravity = Gravity.BOTTOM | Gravity.LEFT;
                textView.setLayoutParams(layoutParams3);
                textView.setPadding(DisplayUtils.dpToPx(getActivity(),6), 0, 0, DisplayUtils.dpToPx(getActivity(),6));
                textView.setBackgroundResource(R.drawable.pd);
                textView.setText(vo.getName());

                textView.setTextSize(16f);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gl));
                frameLayout.addView(imageView);
                frameLayout.addView(textView);
                categoryWrap.addView(frameLayout);
            }
        }

    }

    public void loadEventCategories() {
        // Only starts from IDLE, so a second refresh while a load is in progress or after success
        // does nothing.
        if(categoryLoadState == STATE_IDLE) {
            categoryLoadState = STATE_LOADING;
            // The ticket is kept so onDestroy can cancel the request.
            categoryTicket = Selrovel.getEventService().getEventCategoryList(new SelrovelApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The SDK passes the result as Object, so it is cast to the list type here.
                    List<EventCategoryVO> result = (List<EventCategoryVO>) o;
                    showCategories(result);
                }

                public void showCategories(List<EventCategoryVO> result){
                    // When the header is not attached to a window, nothing is filled and the state
                    // returns to IDLE so a later refresh retries.
                    if(headerView.getWindowToken() != null) {
                        fillCategories(result , headerView);
                        categoryLoadState = STATE_DONE;
                    } else {
                        categoryLoadState = STATE_IDLE;
                    }
                }

                @Override
                public void onServiceException(ServiceException e) {
                    super.onServiceException(e);
                    // Going back to IDLE lets the next pull refresh try again; the same applies to
                    // the network failure below.
                    categoryLoadState = STATE_IDLE;
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    super.onNetworkException(e);
                    categoryLoadState = STATE_IDLE;
                }
            });
        }
    }


    /**
     * Both state fields start at 0, which equals STATE_IDLE, so each load can run the first time.
     */
    private int storyLoadState;
    private final int STATE_IDLE = 0;
    private final int STATE_DONE = 1;
    private final int STATE_LOADING = 2;
    private int categoryLoadState;
    /**
     * Appended to the story host name in buildStoryUrl.
     */
    private final String storyListPath = "/story/choice/list";

    private void loadStories() {
        if(storyLoadState == STATE_IDLE) {
            storyLoadState = STATE_LOADING;

            // The proxy is built for the full story URL and sent the access-token parameters from
            // buildParams.
            ServiceClientProxy proxy = new ServiceClientProxy(buildStoryUrl());
            // typed String: the SDK hands a callback of String the answer's text, unparsed
            proxy.doGet(buildParams(), new SelrovelApiCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    parseStories(result);
                }

                public void parseStories(String result){
                    try{
                        // Expects JSON with a "values" array. Any exception while parsing or
                        // binding is swallowed and storyLoadState returns to IDLE.
                        List<SceneStoryVO> list = JSON.parseObject(JSON.parseObject(result).getString("values") , new TypeReference<List<SceneStoryVO>>() {});
                        // Each holder is filled: slots below list.size() are shown with story
                        // data, and the rest are hidden. For example, 2 stories across 4 slots
                        // show slots 0 and 1 and set slots 2 and 3 to GONE.
                        for (int i = 0; i < shortcutHolders.length; i++) {
                            if( i < list.size() ) {
                                shortcutHolders[i].container.setVisibility(View.VISIBLE);
                                SceneStoryVO data = list.get(i);
                                // Shortened to the label's measured width before it is set.
                                String ellipsized = ellipsize(shortcutHolders[i].label , data.getName());
                                shortcutHolders[i].label.setText(ellipsized);
                                shortcutHolders[i].container.setTag(data);
                                String img = data.getSnipThumbnailUrl();
                                // An empty snip thumbnail falls back to the cover image, and with
                                // neither available the icon is left untouched.
                                if (TextUtils.isEmpty(img)) {
                                    img = data.getCoverImgUrl();
                                }
                                if(img != null) {
                                    ImageLoader imageLoader = ImageLoaderManager.getImageLoader();
                                    imageLoader.displayImage(img , shortcutHolders[i].icon);
                                }
                            } else {
                                shortcutHolders[i].container.setVisibility(View.GONE);
                            }
                        }
                        // Reached only after every slot is bound, so DONE means the shortcuts were
                        // filled.
                        storyLoadState = STATE_DONE;
                    }
                    catch (Exception e){
                        storyLoadState = STATE_IDLE;
                    }
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    super.onNetworkException(e);
                    storyLoadState = STATE_IDLE;
                }

                @Override
                public void onServiceException(ServiceException e) {
                    super.onServiceException(e);
                    storyLoadState = STATE_IDLE;
                }
            });
        }
    }


    protected Map<String, Object> buildParams() {
        // The access token comes from the current OAuth provider and is sent as the only query
        // parameter.
        MapTool map = MapTool.create().put("access_token",  Selrovel.currentOAuthProvider().getOAuthToken().getAccess_token() );
        return map.value();
    }

    private String buildStoryUrl() {
        // The host name followed by storyListPath, e.g. host "H" gives "H/story/choice/list".
        StringBuilder build = new StringBuilder(String.format("%s%s", Settings.get_STORY_HOST_NAME(), storyListPath));
        return build.toString();
    }

    // Shortens the name and appends "..." so that it fits the measured width of the view
    private String ellipsize(TextView textView , String name ) {
        // A null name becomes an empty label.
        if(name == null ) return "";
        try{
            TextPaint paint = textView.getPaint();
            float nameLength = paint.measureText(name);
            int width = textView.getMeasuredWidth();
            // A name that already fits is returned unchanged, without "...".
            if(nameLength <= width) return name;
            String endStr = "...";
            float endLength = paint.measureText(endStr);
            float targetLength = width - endLength;
            // Each pass cuts the name to the fraction of its length that the target width allows,
            // then measures it again. For example, with width 100 and "..." measuring 12, the
            // target is 88; a 30-character name measuring 150 is cut to 17 characters, and the
            // loop repeats if that still measures over 88. If an exception is thrown, the name as
            // cut so far is returned without "...".
            while(nameLength > targetLength) {
                float rate = targetLength / nameLength;
                int index = (int) (name.length() * rate) ;
                name = name.substring(0 , index);
                nameLength = paint.measureText(name);
            }
            name += endStr;
        }
        catch (Exception e){
        }
        return name;
    }

    /**
     * Plays the story stored in the clicked item's tag, with the same thumbnail fallback as the
     * shortcuts. Any exception, such as a click before any story has been set, is caught and
     * nothing happens.
     */
    private View.OnClickListener itemClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                final SceneStoryVO storyVO = (SceneStoryVO) v.getTag();
                String imgUrl = storyVO.getSnipThumbnailUrl();
                StoryVideoActivity.launchFromBalloon(
                        getActivity(),
                        storyVO.getId(),
                        StringUtils.isBlank(imgUrl) ? storyVO.getCoverImgUrl() : imgUrl,
                        storyVO.getBalloonVO()
                );
            }
            catch (Exception e) {
            }
        }
    };
}
