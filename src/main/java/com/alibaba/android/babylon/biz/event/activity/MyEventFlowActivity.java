/*
 * Shows the event feed screen. onCreate looks up the feed fragment by tag, inflates a header and
 * hands it to the fragment. The fragment then calls onAddHead, which requests the event
 * categories; the answer fills the header with one tappable tile per category, and each tile opens
 * a web subpage. A reminder badge label is updated from the remind cache on each broadcast and on
 * each resume. A menu item whose title matches R.string.kj starts the tab-style screen, stores
 * false for the flow-type preference and finishes this screen. serviceTicket holds the pending
 * category request so that onDestroy can cancel it.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.fragment.EventFlowFragment;
import com.alibaba.android.babylon.biz.notification.activity.NotificationActivity;
import com.alibaba.android.babylon.biz.search.activity.event.SearchEventActivity;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.common.image.ImageFetcher;
import com.alibaba.android.babylon.common.image.RecyclingImageView;
import com.alibaba.android.babylon.push.common.RemindTypeEnum;
import com.alibaba.android.babylon.tools.FailReason;
import com.selrovel.event.model.EventCategoryVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.DisplayUtils;
import unnamed.ImageLoadingListener;
import unnamed.ImageLoaderManager;
import unnamed.ListViewProvider;
import unnamed.PreferenceUtils;
import unnamed.RemindCache;
import unnamed.RemindModel;
import unnamed.SelrovelApiCallback;
import unnamed.StatsTracker;
import unnamed.UserSession;

public class MyEventFlowActivity extends BaseActionbarActivity implements View.OnClickListener, EventFlowFragment.OnAddHeadListener,ListViewProvider {

    /**
     * Found by the tag "event_flow_fragment" in onCreate, so the layout must declare the fragment
     * under that tag. It supplies the header slot, the list view and the refresh action.
     */
    private EventFlowFragment eventFlowFragment;
    /**
     * Re-reads the event reminder count into the badge whenever RemindCache broadcasts. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver remindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshRemindCount();
        }
    };
    /**
     * Ticket of the category request started in onAddHead; onDestroy cancels it.
     */
    private ServiceTicket serviceTicket;

    public static void start(Context c) {
        Intent i = new Intent(c, MyEventFlowActivity.class);
        c.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatsTracker.clickButton("event_tab_feeds");
        setContentView(R.layout.b6);
        setTitle(R.string.su);

        // Must be assigned before applyContentInsets runs, because that method calls into the
        // fragment straight away.
        eventFlowFragment = (EventFlowFragment) getSupportFragmentManager().findFragmentByTag("event_flow_fragment");

        RemindCache.registerObserver(this, RemindCache.class, remindReceiver);

        applyContentInsets();
    }

    /**
     * Inflates the header layout and gives it to the fragment with this activity as listener,
     * which is what later triggers onAddHead.
     */
    private void applyContentInsets(){
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View headView = inflater.inflate(R.layout.b5, null);
        eventFlowFragment.setHeaderView(headView,this);
    }


    /**
     * Base address of category subpages; each tile's click listener appends its own query string
     * to it.
     */
    private static String SUBPAGE_URL= "http://m.events.example/market/square/subpage.php";
    private static String SUBPAGE_PATH = "app.square/subpage.html";
    /**
     * For each category, appends to the header's category row a vertical white tile of 60 by 77 dp
     * with a 22 dp right margin. The tile holds a 60 dp tall circular image and a 12sp name label.
     * An empty list adds nothing, and a second call appends a second set of tiles.
     */
    private void fillCategories( List<EventCategoryVO> result,View headView) {
        LinearLayout categoryWrap = (LinearLayout) headView.findViewById(R.id.jm);
        for (final EventCategoryVO vo : result) {
            LinearLayout linearLayout = new LinearLayout(headView.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(this,60f),
                    DisplayUtils.dip2px(this,77f));
            params.setMargins(0,0,DisplayUtils.dip2px(this,22f),0);
            linearLayout.setLayoutParams(params);
            linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = SUBPAGE_URL;
                    // Example: for a category named "Music" with id 7, the result is the base plus
                    // "?_pro_=true&showtabbar=false&showmenu=false&title=Music&&id=7&&_timestamp="
                    // and the current milliseconds. The name is URI-encoded, and the timestamp
                    // differs on each click.
                    url += String.format("?_pro_=true&showtabbar=false&showmenu=false&title=%s&&id=%s&&_timestamp=%s", Uri.encode(vo.getName()), vo.getId(),System.currentTimeMillis());
                    CommonWebViewActivity.start(MyEventFlowActivity.this, url);
                }
            });

            final RecyclingImageView imageView = new RecyclingImageView(headView.getContext());
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this,60f));
            params2.setMargins(0,0,0,5);
            imageView.setLayoutParams(params2);
            String url = vo.getImg();
            if(url != null ){
                if( !url.startsWith("http")){
                    url = "http:" + url;
                }
                ImageLoader imageLoader = ImageLoaderManager.getImageLoader();
                // A memory-cache hit is rounded and set at once; otherwise the image loads and is
                // rounded in onLoadingComplete. A null image address leaves the tile with no
                // picture.
                Bitmap bitmap = imageLoader.getBitmapFromMemory(url);
                if( bitmap == null){
                    // Only completion is handled, so on failure or cancel the tile keeps an empty
                    // image.
                    imageLoader.displayImage(url, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onProgressUpdate(String imageUri, int percent) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Bitmap bitmap = ImageFetcher.toCircle(loadedImage);
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }else{
                    bitmap = ImageFetcher.toCircle(bitmap);
                    imageView.setImageBitmap(bitmap);
                }

            }

            TextView textView = new TextView(headView.getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(vo.getName());
            textView.setTextSize(12f);

            linearLayout.addView(imageView);
            linearLayout.addView(textView);

            categoryWrap.addView(linearLayout);
        }
    }


    /**
     * Takes a View so it can serve as an XML onClick handler; it opens search with an empty
     * keyword.
     */
    public void searchEvent(View view) {
        SearchEventActivity.startWithKeyword(this,"");
    }

    /**
     * Opens the tab-style list but keeps this screen open, unlike the menu switch, which finishes
     * it.
     */
    public void myJoinEvent(View view) {
        MyEventTabActivity.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on each resume picks up counts changed while the screen was hidden, for
        // example after the notifications screen reset them.
        refreshRemindCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem item;
        // The item's visible view comes from the action provider, but its title stays R.string.l7,
        // which is what onOptionsItemSelected matches.
        item = menu.add(getString(R.string.l7));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setActionProvider(item, createActionProvider(item));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        CharSequence title = item.getTitle();
        // Items are told apart by title text, not by id, so these titles must stay equal to the
        // string resources.
        if (getString(R.string.l7).equals(title)) { // 提醒
            openNotifications();
        }else if( getString(R.string.kj).equals(title)){ // 切换
            MyEventTabActivity.start(MyEventFlowActivity.this);
            // Stores false under "event_show_flow_type"; MyEventTabActivity stores true when
            // switching back here.
            PreferenceUtils.getInstance().put("event_show_flow_type",false);
            finish();
        }
        return true;
    }

    @Override
    public void onRightMenuClick() {
        super.onRightMenuClick();
    }

    /**
     * Shared by the menu action view and refreshRemindCount; its tag holds the count TextView.
     */
    private View badgeView;

    /**
     * Returns the cached badge. On the first call it inflates the badge and tags it with its
     * R.id.xi child, so callers can reach the count label without another lookup.
     */
    private View getBadgeView() {
        if (badgeView != null) {
            return badgeView;
        }
        badgeView = LayoutInflater.from(this).inflate(R.layout.fr, null);
        View v = badgeView.findViewById(R.id.xi);
        badgeView.setTag(v);
        return badgeView;
    }

    /**
     * The local provider supplies the shared badge as the item's view. A click on the badge goes
     * back through onOptionsItemSelected with the same item, so it takes the same branch as a
     * normal item tap.
     */
    private ActionProvider createActionProvider(MenuItem item) {
        class ActionViewProvider extends ActionProvider implements View.OnClickListener {
            private MenuItem menuItem;

            public ActionViewProvider(Context context, MenuItem item) {
                super(context);
                menuItem = item;
            }

            @Override
            public View onCreateActionView() {
                View ret = getBadgeView();

                ret.setOnClickListener(this);
                return ret;
            }


            @Override
            public void onClick(View v) {
                MyEventFlowActivity.this.onOptionsItemSelected(menuItem);
            }
        }

        return new ActionViewProvider(this, item);
    }

    /**
     * The label is hidden at zero or below, shows the number from 1 to 99, and shows "99+" above
     * that; a count of 150 shows "99+". This can run before the menu exists, because getBadgeView
     * inflates on demand.
     */
    private void refreshRemindCount() {
        TextView tv = (TextView) getBadgeView().getTag();
        int c = RemindCache.getRemindCount(getApplicationContext(),
                UserSession.getInstance().getUid(), RemindTypeEnum.EVENT.getValue());
        if (c > 0) {
            tv.setVisibility(View.VISIBLE);
            if (c > 99) {
                tv.setText("99+");
            } else {
                tv.setText(String.valueOf(c));
            }
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * A missing reminder record counts as zero. The flag given to the notifications screen
     * (request code 1) tells whether unread reminders existed. The reset comes after the launch,
     * so the flag reflects the count before clearing.
     */
    private void openNotifications() {
        StatsTracker.clickButton("event_notice_click");
        RemindModel rm = RemindCache.query(this,
                UserSession.getInstance().getUid(), RemindTypeEnum.EVENT.getValue());
        int re = 0;
        if (rm != null) {
            re = rm.getRemindCount();
        }

        if (re > 0) {
            NotificationActivity.launchForResult(this, true, 1);
        } else {
            NotificationActivity.launchForResult(this, false, 1);
        }

        RemindCache.resetCount(this,
                UserSession.getInstance().getUid(), RemindTypeEnum.EVENT.getValue(), true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so that broadcasts stop reaching this finished
        // activity.
        RemindCache.unregisterObserver(this, remindReceiver);
        serviceTicket.cancle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Handles three ids: R.id.zm finishes, R.id.zp opens the tab screen, and R.id.zq asks
            // the fragment to refresh.
            case R.id.zm:
                finish();
                break;
            case R.id.zp:
                MyEventTabActivity.start(this);
                break;
            case R.id.zq:
                eventFlowFragment.refresh2();
                break;
            default:
                break;
        }
    }

    @Override
    public ListView getListView() {

        // Satisfies ListViewProvider by passing on the fragment's list.
        return eventFlowFragment.getListView();
    }

    @Override
    public void onAddHead(final View headView) {
        // Starts the category request when the fragment supplies its header; the ticket is kept so
        // that onDestroy can cancel it.
        serviceTicket = Selrovel.getEventService().getEventCategoryList(new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // The untyped result is cast to a raw List and handed on as a list of
                // EventCategoryVO.
                onCategoriesLoaded((List) data);
            }

            public void onCategoriesLoaded(List<EventCategoryVO> result) {
                // only fill the header while it is still attached to a window
                if (headView.getWindowToken() != null) {
                    fillCategories(result, headView);
                }
            }
        });
    }
}
