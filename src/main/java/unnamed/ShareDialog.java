package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板：从底部弹出，按页（每页 {@link #PAGE_SIZE} 个）列出分享渠道。
 * 点击某个渠道后关闭面板，用 show 时给出的内容交给该渠道分享，再通知 {@link ShareListener}。
 * 内容还需准备的渠道（如故事转码）把空内容交给 show，由监听器准备好后再调 {@link ShareUnit#share}。
 */
public class ShareDialog {

    /**
     * 用户选中某个分享渠道时回调（该渠道已用当前内容分享过）。
     */
    public interface ShareListener {
        void onShare(ShareUnit shareUnit);
    }

    private static final int PAGE_SIZE = 8;
    private static final int COLUMNS = 4;

    private final Context context;
    private List<ShareUnit> shareUnits;
    private ShareListener shareListener;
    private ShareContent shareContent;
    private Dialog dialog;

    public ShareDialog(Context context) {
        this.context = context;
    }

    /**
     * 链接类内容（动态、活动、网页）的分享渠道。
     */
    public List<ShareUnit> getDefaultShareUnits() {
        List<ShareUnit> units = new ArrayList<ShareUnit>();
        units.add(new SelrovelChatShareUnit(context));
        units.add(new SelrovelFeedShareUnit(context));
        units.add(new WechatBundleShareAction(context));
        units.add(new SinaBundleShareAction(context));
        units.add(new WeiboShareAction(context));
        units.add(new MessageShareUnit(context));
        units.add(new MediaShareUnit(context));
        return units;
    }

    /**
     * 故事（"video" 或 "image"）的分享渠道，内容由调用方转码后生成。
     */
    public List<ShareUnit> getShareUnits(String type) {
        List<ShareUnit> units = new ArrayList<ShareUnit>();
        units.add(new QZoneBundleShareAction(context));
        units.add(new QqBundleShareAction(context));
        units.add(new BitmapShareAction(context));
        units.add(new LocalImageShareUnit(context));
        units.add(new MediaShareUnit(context));
        units.add(new VideoShareUnit(context));
        return units;
    }

    public void setShareUnits(List<ShareUnit> shareUnits) {
        this.shareUnits = shareUnits;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 弹出面板；没有设置渠道时用 {@link #getDefaultShareUnits()}。
     */
    public void show(ShareContent content) {
        this.shareContent = content;
        if (shareUnits == null) {
            shareUnits = getDefaultShareUnits();
        }
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(createContentView());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        final List<View> pages = new ArrayList<View>();
        int pageCount = (shareUnits.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        for (int page = 0; page < pageCount; page++) {
            final ShareItemAdapter adapter = new ShareItemAdapter(context, shareUnits, page, PAGE_SIZE);
            GridView grid = new GridView(context);
            grid.setNumColumns(COLUMNS);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onUnitClick((ShareUnit) adapter.getItem(position));
                }
            });
            pages.add(grid);
        }
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        int rows = Math.min(shareUnits.size(), PAGE_SIZE) > COLUMNS ? 2 : 1;
        int rowHeight = (int) (96 * context.getResources().getDisplayMetrics().density);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rows * rowHeight));

        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void onUnitClick(ShareUnit unit) {
        dismiss();
        unit.share(shareContent != null ? shareContent : new ShareContent());
        if (shareListener != null) {
            shareListener.onShare(unit);
        }
    }
}
