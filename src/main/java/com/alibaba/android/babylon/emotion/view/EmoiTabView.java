/*
 * A tab showing a sticker package icon, with a badge for descType 3 and a marker for new packages.
 * The four-argument constructor and update both go through initView, which inflates the child
 * layout only once and then rebinds the icon and badge to the current package, so one instance can
 * be reused across packages. The icon and background setters reapply iconPadding each time.
 */
package com.alibaba.android.babylon.emotion.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.EmoiPackageModel;

import unnamed.ImageLoaderManager;

/**
 * 
 * 表情Tab
 *
 */
public class EmoiTabView extends RelativeLayout {
    private int tabIndex = -1;
    private int tabCount = -1;
    private EmoiPackageModel packageModel;
    private ImageView iconView;
    private ImageView badgeView;
    private ImageView newPkgView; // 新表情
    private int iconPadding;
    private Handler handler = null;

    /**
     * This constructor does not call initView, so the child views stay null until update is
     * called.
     */
    public EmoiTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoiTabView(Context context, int iconPadding, Handler handler, EmoiPackageModel emoiPackageModel) {
        super(context);
        this.iconPadding = iconPadding;
        this.handler = handler;
        this.packageModel = emoiPackageModel;
        initView();
    }
    
    /**
     * Rebinds this tab to another package, inflating the layout only if it has not been inflated yet.
     */
    public void update(int iconPadding, Handler handler, EmoiPackageModel emoiPackageModel){
        this.iconPadding = iconPadding;
        this.handler = handler;
        this.packageModel = emoiPackageModel;
        initView();
        invalidate();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        // iconView is null only before the first inflation; later calls from update reuse the
        // existing children instead of inflating a second copy.
        if (iconView == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.fh, this);
        }

        iconView = (ImageView) findViewById(R.id.wo);
        badgeView = (ImageView) findViewById(R.id.wp);
        newPkgView = (ImageView) findViewById(R.id.wq);
        // Type 1 packages use a bundled drawable id; any other type loads the icon URL through the
        // shared image loader.
        int pkgType = packageModel.getType();
        switch (pkgType) {
        case 1:
            iconView.setImageResource(packageModel.iconResourceId);
            break;
        default:
            loadIcon();
            break;
        }
        
        // Exceptions from reading descType or setting the badge are swallowed, leaving the badge
        // as it was.
        try{
            int typeDesc = packageModel.getDescType();
            if (typeDesc == 3) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.emotion_sound_badge_icon);
            } else {
                badgeView.setVisibility(View.GONE);
            }

        }catch (Throwable e){}
    }

    private void loadIcon(){
        ImageLoaderManager.getImageLoader().displayImage(packageModel.getIcon(), iconView,
                ImageLoaderManager.getImageOptions().emoiIconOptions);
    }

    /**
     * Each of these setters reapplies iconPadding on all four sides of the icon.
     */
    public void setTabBackgroundResource(int backResId) {
        this.setBackgroundResource(backResId);
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
    }

    public void setTabIcon(Drawable drawableIcon) {
        iconView.setImageDrawable(drawableIcon);
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
    }

    public void setTabIcon(int iconResId) {
        iconView.setImageResource(iconResId);
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
    }
    
    // 显示新表情
    public void setHasNewPkg(int visibility) {
        // Guarded because the attribute constructor leaves newPkgView null until update runs.
        if (newPkgView != null) {
            newPkgView.setVisibility(visibility);
        }
    }

    public EmoiPackageModel getEmoiPackageModel() {
        return packageModel;
    }

}
