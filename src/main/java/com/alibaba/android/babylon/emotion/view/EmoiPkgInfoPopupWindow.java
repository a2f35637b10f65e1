/*
 * Shows a full-screen popup that describes one sticker package and lets the user install it or
 * follow its author's public account. showPackage fills the text views and the install and follow
 * buttons from the model. After a 50 ms post it builds preview banners sized from the measured
 * parent. showAt only displays the window while a model is set, and dismiss clears it. An install
 * tap saves the package with status 1, starts its download on a background pool, sends an install
 * message and closes the window, optionally after a fade; a follow tap calls the public platform
 * service, whose success callback updates the button, caches the account and sends a favorite
 * message.
 */
package com.alibaba.android.babylon.emotion.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.image.AlbumPhotoView;
import com.alibaba.android.babylon.biz.image.AlbumPhotoViewPager;
import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.model.EmoiPackageModel;
import com.alibaba.android.babylon.model.PubMenuModel;
import com.alibaba.android.babylon.widget.CircularRemoteImageView;
import com.selrovel.openapi.model.ClientFavoritePubMenuVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.FileUtil;
import com.selrovel.sdk.android.common.MapTool;

import java.util.ArrayList;
import java.util.List;

import unnamed.CommandRequest;
import unnamed.DisplayUtils;
import unnamed.EmotionDownloadManager;
import unnamed.EmotionPackageDao;
import unnamed.EmotionPackages;
import unnamed.SelrovelApiCallback;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.PageIndicatorRenderer;
import unnamed.PinyinConverter2;
import unnamed.PinyinKey;
import unnamed.PubAccountCache;
import unnamed.PubMenuCache;
import unnamed.PublicPlatformModel;
import unnamed.ThreadPools;
import unnamed.UserSession;
import unnamed.StatsTracker;

/**
 * 表情包介绍
 */
public class EmoiPkgInfoPopupWindow extends PopupWindow {

    /**
     * Receives the package when the fade-out after an install tap ends; it is not called when the
     * window closes without the fade.
     */
    public interface OnInstallListener{
        public void onInstall(EmoiPackageModel model);
    }

    private OnInstallListener installListener;

    /**
     * Package being shown. showPackage sets it and dismiss clears it. The install, follow and
     * avatar click paths read it, so they depend on it still being set.
     */
    private EmoiPackageModel model;

    /**
     * Copy of model taken on a follow tap, because the favorite callback arrives later, possibly
     * after dismiss has cleared model; favoritePackage reads this field instead.
     */
    private EmoiPackageModel followModel;

    /**
     * Last indicator image rendered by updatePageIndicator; dropped on dismiss.
     */
    private Bitmap indicatorBitmap;
    private AlbumPhotoViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private ImageView pageIndicator;
    private View container;

    private ViewGroup.LayoutParams bannerLayoutParams;
    /**
     * Fallback banner width of 260 dp in pixels, used when the banner's parent has no measured
     * width yet.
     */
    private int bannerWidth;

    private TextView nameText, typeText, sizeText, descText, authorNameText, authorDescText;
    private Button followButton, installButton;
    private CircularRemoteImageView authorAvatar;

    /**
     * Uid of the signed-in user, read once in initViews and used as the key for the public account
     * lookup in isFollowing.
     */
    private String accountId;
    private ScrollView scrollView;

    // 安装时是否播放淡出动画
    private boolean showAnimStyle = false;
    // 安装时是否提示开始下载
    private boolean showToast = false;

    private View rootView;
    private View bannerParent;

    private Context context;
    public EmoiPkgInfoPopupWindow(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setInstallListener(OnInstallListener installListener) {
        this.installListener = installListener;
    }

    public void setShowAnimStyle(boolean isShowAnimStyle) {
        this.showAnimStyle = isShowAnimStyle;
    }

    public void setShowToast(boolean isShowToast) {
        this.showToast = isShowToast;
    }

    /**
     * Inflates the layout once and wires the shared click listener to the follow, install and
     * close (aj8) views. It then sets the popup to fill the window, take focus and close on
     * outside touches, over a semi-transparent grey backdrop.
     */
    private void initViews() {
        accountId = UserSession.getInstance().getUid();
        bannerWidth = DisplayUtils.dipToPx(context, 260.0f);

        final LayoutInflater inflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.ob, null);
        setContentView(rootView);

        followButton = (Button) rootView.findViewById(R.id.aj6);
        followButton.setOnClickListener(clickListener);

        installButton = (Button) rootView.findViewById(R.id.aj9);
        installButton.setOnClickListener(clickListener);

        rootView.findViewById(R.id.aj8).setOnClickListener(clickListener);

        nameText = (TextView) rootView.findViewById(R.id.wb);
        typeText = (TextView) rootView.findViewById(R.id.aj2);
        sizeText = (TextView) rootView.findViewById(R.id.aj3);
        descText = (TextView) rootView.findViewById(R.id.wc);

        authorAvatar = (CircularRemoteImageView) rootView.findViewById(R.id.t);
        authorNameText = (TextView) rootView.findViewById(R.id.aj5);
        authorDescText = (TextView) rootView.findViewById(R.id.aj7);

        bannerPager = (AlbumPhotoViewPager) rootView.findViewById(R.id.aj0);
        bannerPager.setOnTouchListener(touchListener);

        pageIndicator = (ImageView) rootView.findViewById(R.id.aj4);

        scrollView = (ScrollView) rootView.findViewById(R.id.aiy);
        container = rootView.findViewById(R.id.container);
        bannerParent = rootView.findViewById(R.id.aiz);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x55555555));
        setOutsideTouchable(true);
    }

    /**
     * Binds a package to the views; a null package leaves the previous contents untouched. It must
     * be called before showAt, since showAt does nothing while model is null.
     */
    public void showPackage(EmoiPackageModel emoi) {
        this.model = emoi;
        if (model != null) {
            nameText.setText(emoi.getName());

            // descType 3 and 0 each pick their own type label; any other value uses a third label.
            switch (emoi.getDescType()) {
                case 3:
                    typeText.setText(context.getString(R.string.j_));
                    break;

                case 0:
                    typeText.setText(context.getString(R.string.j9));
                    break;

                default:
                    typeText.setText(context.getString(R.string.j8));
            }

            // dataId 为 "4" 的表情包特殊处理
            if ("4".equals(emoi.getDataId())) {
                // Runs after the switch, so it overrides whatever label descType chose.
                typeText.setText(context.getString(R.string.j_));
            }

            // The byte count from the package becomes megabytes with one decimal, never below 0.1;
            // see parseSizeMb.
            float size = parseSizeMb(emoi.getPackageSize());
            sizeText.setVisibility(View.VISIBLE);
            sizeText.setText(context.getString(R.string.j7, size));

            descText.setText(emoi.getDesc());

            // The install button is disabled when status is 2, or when status is 1 and a download
            // loader is still registered for this dataId. A status-1 package whose loader is gone
            // can therefore be installed again.
            if (emoi.getStatus() == 2
                    || (emoi.getStatus() == 1
                    && EmotionDownloadManager.getInstance().hasLoader(EmotionDownloadManager.buildKey(emoi.getDataId())))) {

                installButton.setBackgroundResource(R.drawable.az);
                installButton.setText(context.getString(R.string.j4));
                installButton.setTextColor(context.getResources().getColor(R.color.a));
                installButton.setClickable(false);
                installButton.setEnabled(false);
            } else {
                installButton.setBackgroundResource(R.drawable.ay);
                installButton.setText(context.getString(R.string.j3));
                installButton.setTextColor(context.getResources().getColor(R.color.h));
                installButton.setClickable(true);
                installButton.setEnabled(true);
                installButton.setOnClickListener(clickListener);
            }

            bindAuthor();

            // Banners are built after a 50 ms delay so the banner parent can be measured first.
            // The runnable checks model again because dismiss may have cleared it in the meantime.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (model != null) {
                        showBanners(model.getPreviewEmotionUrlArray());
                    }
                }
            }, 50L);
        }
    }

    /**
     * 将字节数转换为M,保留一位小数
     * @param byteSizeString
     * @return 返回MB单位
     */
    private float parseSizeMb(String byteSizeString) {
        float size = 0.0f;
        if (!TextUtils.isEmpty(byteSizeString)) {
            // Text that is not an int, including values beyond Integer.MAX_VALUE, leaves size at
            // 0, which is then raised to 0.1.
            try {
                int byteSize = Integer.parseInt(byteSizeString);
                // Integer division truncates before the last step: 2345678 bytes gives 2345, then
                // 23, then 2.3 MB.
                size = byteSize / 1000 / 100 / 10.0f;
            } catch (NumberFormatException e) {
            }
        }
        // Anything under 100,000 bytes is raised here: 50000 gives 50, then 0, then 0.0, and is
        // shown as 0.1 MB.
        if (size < 0.1f) {
            size = 0.1f;
        }
        return size;
    }

    /**
     * Stops the vertical ScrollView from taking over horizontal swipes on the banner pager while a
     * finger is down, and releases it on up or cancel. Returning false leaves the touch for the
     * pager to handle.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    break;

                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Dispatches by view id: aj9 installs, aj6 follows the author, aj8 closes, and t opens the
     * author's profile.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.aj9) {
                // When external storage is unusable, install stops here with a toast; nothing is
                // saved, downloaded or sent.
                if (!FileUtil.isCanUseSDCard()) {
                    Toast.makeText(context, "SD卡不可用", Toast.LENGTH_LONG).show();
                    return;
                }

                if (showToast) {
                    Toast.makeText(context, "开始下载表情...", Toast.LENGTH_SHORT).show();
                }

                // 开始安装
                final EmoiPackageModel installTarget = model;
                // The package is captured in installTarget because dismiss, further down, nulls
                // model before the background task may run.
                ThreadPools.getAsyncPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        installPackage(installTarget);
                    }
                });

                // 发布开始安装消息
                MessageSender.send(MainHandler.getInstance(), new CommandRequest(
                        "com.selrovel.emotion.message.install",
                        MapTool.createMapWith(
                                "emotion:targetModel", model
                        )
                ));

                // With the fade, installListener and dismiss wait for the animation to end.
                // Without it, the window closes at once and installListener is never called.
                if (showAnimStyle) {
                    // 淡出动画
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.v);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (installListener != null) {
                                installListener.onInstall(model);
                            }
                            // dismiss is posted rather than called so it runs after the animation
                            // callback has returned.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    container.startAnimation(animation);
                } else {
                    dismiss();
                }
            } else if (v.getId() == R.id.aj6) {
                followModel = model;
                // The result comes back through favoriteCallback, and only onSuccess updates the
                // button and caches.
                Selrovel.getPublicPlatformService().favorite(model.getAuthorPubId(), favoriteCallback);

                StatsTracker.clickButtonWithArgs("sticker_author_followers",
                        new String[]{ "pubId=" + model.getAuthorPubId() + ",categoryId=" + model.getDataId() });
            } else if (v.getId() == R.id.aj8) {
                dismiss();
            } else if (v.getId() == R.id.t) {
                openAuthorProfile();
            }
        }
    };

    /**
     * Fills the author section. An empty author name is hidden as INVISIBLE and keeps its space,
     * while an empty description, author public id or avatar collapses its view with GONE. The
     * follow button is disabled when isFollowing finds the author's account cached.
     */
    private void bindAuthor() {
        if (!TextUtils.isEmpty(model.getAuthorName())) {
            authorNameText.setVisibility(View.VISIBLE);
            authorNameText.setText(context.getString(R.string.a4t, model.getAuthorName()));
        } else {
            authorNameText.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(model.getAuthorDesc())) {
            authorDescText.setVisibility(View.VISIBLE);
            authorDescText.setText(model.getAuthorDesc());
        } else {
            authorDescText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(model.getAuthorPubId())) { // 关注公众号
            followButton.setVisibility(View.VISIBLE);
            // 是否已经关注
            if (isFollowing()) {
                followButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                followButton.setText(context.getString(R.string.h9));
                followButton.setTextColor(context.getResources().getColor(R.color.ca));
                followButton.setClickable(false);
                followButton.setEnabled(false);
            } else {
                followButton.setBackgroundResource(R.drawable.ay);
                followButton.setText(context.getString(R.string.h8));
                followButton.setTextColor(context.getResources().getColor(R.color.h));
                followButton.setClickable(true);
                followButton.setEnabled(true);
                followButton.setOnClickListener(clickListener);
            }
            followButton.setPadding(20, 8, 20, 8);
        } else {
            followButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(model.getAuthorAvatar())) {
            authorAvatar.setVisibility(View.VISIBLE);
            authorAvatar.loadImage(model.getAuthorAvatar());
            authorAvatar.setOnClickListener(clickListener);
        } else {
            authorAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the async pool. It marks the package status 1 and merges it into the current user's
     * package store before starting the download, so showPackage sees status 1 while the loader
     * exists. A null target does nothing.
     */
    private void installPackage(final EmoiPackageModel target) {
        // 下载并安装
        if (target != null) {
            target.setStatus(1);
            EmotionPackageDao.mergePackage(context, EmotionPackages.getCurrentUserId(), target);
            EmotionDownloadManager.getInstance().startDownload(target);
        }
    }

    /**
     * Opens the author's public account profile through an ACTION_VIEW deep link and closes the
     * popup; without an author public id the tap is ignored.
     */
    private void openAuthorProfile() {
        if (!TextUtils.isEmpty(model.getAuthorPubId())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("selrovel://go/pubAccount_profile?pubAccountId=" + model.getAuthorPubId()));
            context.startActivity(intent);
            dismiss();
        }
    }

    // 公众号存在于缓存中即视为已关注，同时补写 HasFeed 状态
    private boolean isFollowing() {
        // The lookup is keyed by the uid read in initViews and the author public id. A null result
        // leaves the package untouched and returns false.
        boolean feeded = false;
        PublicPlatformModel accountInfo = PubAccountCache.query(context, accountId, model.getAuthorPubId());
        if (accountInfo != null) {
            if (!model.isHasFeed()) {
                model.setHasFeed(true);
                EmotionPackageDao.mergePackage(context, EmotionPackages.getCurrentUserId(), model);
            }
            feeded = true;
        }
        return feeded;
    }

    // 关注公众号
    private SelrovelApiCallback<ClientFavoritePubMenuVO> favoriteCallback = new SelrovelApiCallback<ClientFavoritePubMenuVO>() {

        @Override
        public void onSuccess(ClientFavoritePubMenuVO favoritePubMenuVO) {
            this.handleFavoriteResult(favoritePubMenuVO);
        }

        // The pub menu is cached only when the response carries a non-null pub menu and menu. The
        // button change and favoritePackage run on every success, even with a null response.
        public void handleFavoriteResult(ClientFavoritePubMenuVO favoritePubMenuVO) {
            if ((favoritePubMenuVO != null)
                    && (favoritePubMenuVO.getPubMenuVO() != null)
                    && (favoritePubMenuVO.getPubMenuVO().getMenuVO() != null)) {
                PubMenuModel pubMenuModel = PubMenuModel
                        .createByClientPubMenu(favoritePubMenuVO.getPubMenuVO());
                PubMenuCache.merge(context, pubMenuModel,
                        UserSession.getInstance().getUid(),false);
            }

            // UI变化
            followButton.setBackgroundResource(context.getResources().getColor(android.R.color.transparent));
            followButton.setText(context.getString(R.string.h9));
            followButton.setTextColor(context.getResources().getColor(R.color.ca));
            followButton.setClickable(false);
            followButton.setEnabled(false);

            favoritePackage();
        }

        @Override
        public void onPostExecute() {
            super.onPostExecute();
        }
    };

    // 对公众号关注的用户操作（广播）
    private void favoritePackage() {
        // Works from followModel, set on the follow tap, so it still has the package after dismiss
        // has nulled model. The account record merged at the end is keyed by the current uid and
        // the author public id, the same pair isFollowing queries.
        final EmoiPackageModel model = followModel;
        // 更新状态
        model.setHasFeed(true);
        EmotionPackageDao.mergePackage(context, EmotionPackages.getCurrentUserId(), model);

        // 发送消息
        CommandRequest message = new CommandRequest(
                "com.selrovel.emotion.message.favorite",
                MapTool.createMapWith(new Object[][]{{"dataId", model.getDataId()}})
        );
        MessageSender.send(MainHandler.getInstance(), message);

        // 公众号
        PublicPlatformModel pubInfo = PublicPlatformModel.create();
        pubInfo.setUserId(UserSession.getInstance().getUid());
        pubInfo.setPublicId(model.getAuthorPubId());
        pubInfo.setName(model.getAuthorName());
        pubInfo.setAvatar(model.getAuthorAvatar());

        // 拼音处理
        String pinyin = PinyinConverter2.toPinyin(model.getAuthorName());

        // Pinyin fields are set only when the author name converts to non-empty pinyin; the full
        // spelling and the initials are stored in upper case.
        if (!TextUtils.isEmpty(pinyin)) {
            PinyinKey pinyinKey = new PinyinKey(pinyin);
            pubInfo.setPinyin(pinyin);
            pubInfo.setAllPinyin(pinyinKey.getFullSpelling().toUpperCase());
            pubInfo.setFirstPinyin(pinyinKey.getInitials().toUpperCase());
        }

        // 全量merge
        PubAccountCache.merge(context, pubInfo, true);
    }

    /**
     * 显示Banner
     *
     * @param urlArray
     */
    private void showBanners(String[] urlArray) {

        // The pager's own LayoutParams object is resized here and then shared by every page view
        // built below.
        bannerLayoutParams = bannerPager.getLayoutParams();
        int width;
        try {
            // 未测量到宽度时使用默认宽度
            width = bannerParent.getMeasuredWidth();
            if (width <= 0) {
                width = bannerWidth;
            }
        } catch (Exception e) {
            width = bannerWidth;
        }
        bannerLayoutParams.width = width;
        // Keeps a 540:350 aspect ratio: a 540 px width gives 350 px of height, and integer math
        // truncates, so 600 gives 388.
        int height = width * 350 / 540;
        bannerLayoutParams.height = height;
        bannerPager.setLayoutParams(bannerLayoutParams);

        // With no preview URLs the pager goes INVISIBLE and keeps its reserved height, while the
        // indicator is removed.
        if (urlArray == null || urlArray.length <= 0) {
            bannerPager.setVisibility(View.INVISIBLE);
            pageIndicator.setVisibility(View.GONE);
        } else {
            bannerPager.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);

            // One page view is created up front for each URL, with the URL stored as its tag;
            // images load only when BannerPagerAdapter instantiates a page.
            final List<AlbumPhotoView> pageViews = new ArrayList<AlbumPhotoView>(urlArray.length);
            for (String bannerUrl : urlArray) {
                AlbumPhotoView bannerView = new AlbumPhotoView(context);
                bannerView.setTag(bannerUrl); // 图片地址
                bannerView.setLayoutParams(bannerLayoutParams);

                // 取消缩放
                bannerView.setPhotoMargins(0, 0, 0, 0);
                bannerView.setDoubleTapEnabled(false);

                pageViews.add(bannerView);
            }

            bannerAdapter = new EmoiPkgInfoPopupWindow.BannerPagerAdapter(context, pageViews);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setOnPageChangeListener(pageChangeListener);

            // Starts the indicator at the first page; the page change listener moves it from then
            // on.
            updatePageIndicator(0);
        }
    }

    /**
     * Besides closing, clears the package and the indicator bitmap. Until showPackage runs again,
     * showAt does nothing and the delayed banner runnable skips its work.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        this.model = null;
        this.indicatorBitmap = null;
    }

    /**
     * Shows the popup filling the window of root; ignored when no package is bound.
     */
    public void showAt(View root) {
        if (model != null) {
            showAtLocation(root, Gravity.FILL, 0, 0);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updatePageIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Banner page
     */
    public class BannerPagerAdapter extends PagerAdapter {

        /**
         * Page views built in advance, one per preview URL; the adapter adds and removes these
         * same instances instead of creating new ones.
         */
        private List<AlbumPhotoView> pages;

        public BannerPagerAdapter(Context context, List<AlbumPhotoView> pageList) {
            super();
            this.pages = pageList;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each time a page is instantiated, it reloads its image over HTTP from the URL kept
            // in its tag before being attached.
            AlbumPhotoView bannerView = pages.get(position);
            String bannerUrl = (String) bannerView.getTag();
            bannerView.loadFromPath(bannerUrl, DownloadProtocol.HTTP);
            ((ViewPager) container).addView(bannerView);
            return bannerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * 更新页面指示器
     */
    private void updatePageIndicator(int newPosition) {
        // 从０开始数组
        int selectedIndex = newPosition + 1;

        // The indicator is drawn only for two or more pages and receives a one-based index: the
        // third page (position 2) is passed as 3, along with the a9a and a9_ drawables.
        if (bannerAdapter.getCount() >= 2) {

            indicatorBitmap = PageIndicatorRenderer
                    .createIndicator(context,
                            bannerAdapter.getCount(),
                            selectedIndex,
                            R.drawable.a9a,
                            R.drawable.a9_);
            pageIndicator.setImageBitmap(indicatorBitmap);
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
            pageIndicator.setImageBitmap(null);
        }
    }
}
