/*
 * Inflates one radar cell that shows a person's avatar, name and status badge, with an optional
 * check box, and binds it from a RadarItemBean. Callers pass a bean to setBeanWithAnimate or
 * setBeanWithoutAnimate. Both lead to setBeanWithoutAnimate, which fills the views and calls
 * setStatus. The animated path also fades the old content out and the new content in. The cell
 * keeps the bound bean and changes it, because setStatus writes the new status back into it.
 * setCheckState works only after a bean with isNeedCheckBox has been bound, because that binding
 * is what looks up the check image.
 */
package com.alibaba.android.babylon.biz.map.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.CircularRemoteImageView;

import java.io.Serializable;

public class RadarItemView extends FrameLayout {
    /**
     * Length in milliseconds of each half of the cross-fade. The fade-out and the delay before
     * rebinding both use it, so a swap takes about one second: 500 out, then 500 in.
     */
    private final int animDuration = 500;
    /**
     * Set only when a bean with isNeedCheckBox is bound; it stays null otherwise.
     */
    private ImageView checkView = null;
    private RadarItemBean bean;

    public RadarItemView(Context context) {
        super(context);
        inflateLayout();
    }

    public RadarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public RadarItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    protected void inflateLayout() {
        View.inflate(getContext(), R.layout.l1, this);
    }

    /**
     * Plain data for one cell. clone() is Object's shallow copy, so RadarLayout can build a status
     * change on a copy and pass it to updateItem. Defaults: distance is NaN until set, sex is -1,
     * which bindDialog treats as showing no gender icon, and the item starts checked.
     */
    public static class RadarItemBean implements Serializable, Cloneable {
        private static final long serialVersionUID = 5983535610963227648L;
        public String uid;
        public String imgUrl;
        public String name;
        public RadarItemStatus status;
        public int priority;
        public double distance = Double.NaN;
        public int sex = -1;
        public boolean isNeedAnimation = true;
        public boolean isNeedCheckBox = false;
        public boolean isChecked = true;

        @Override
        public RadarItemBean clone() throws CloneNotSupportedException {
            return (RadarItemBean) super.clone();
        }

        @Override
        public String toString() {
            return "RadarItemBean [uid=" + uid + ", imgUrl=" + imgUrl + ", name=" + name
                    + ", status=" + status + ", priority=" + priority + ", distance=" + distance
                    + ", sex=" + sex + ", isNeedAnimation=" + isNeedAnimation
                    + ", isNeedCheckBox=" + isNeedCheckBox + ", isChecked=" + isChecked + "]";
        }
    }

    public enum RadarItemStatus {
        Add, // 负责显示信息，并提供点击加为好友的功能
        Friend, // 负责显示信息，并提供点击聊天的功能
        Sent, // 显示等待对方接受的信息
        Hi // 显示待接受信息，并且提供点击接受的功能
    }

    public void setBeanWithAnimate(final RadarItemBean bean) {
        // Only a cell that already shows a bean cross-fades. The new bean is stored at once, so
        // getItemBean returns it while the old content is still fading out.
        if (this.bean != null) {
            this.bean = bean;
            Animation an = new AlphaAnimation(1, 0);
            an.setDuration(animDuration);
            startAnimation(an);
            // Once the fade-out has run, the views are rebound to the new bean and faded back in
            // from fully transparent.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    setBeanWithoutAnimate(bean);
                    Animation an = new AlphaAnimation(0, 1);
                    an.setDuration(animDuration);
                    clearAnimation();
                    startAnimation(an);
                }
            }, animDuration);
            return;
        }
        // A first bind shows the content straight away and plays the entry animation from
        // resources instead of the fade.
        setBeanWithoutAnimate(bean);
        clearAnimation();
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.aq));
    }

    public void setBeanWithoutAnimate(final RadarItemBean bean) {
        // Stored before setStatus runs, because setStatus does nothing while bean is null.
        this.bean = bean;
        CircularRemoteImageView userAvatarView = (CircularRemoteImageView) findViewById(
                R.id.aaw).findViewById(R.id.aax);
        // An empty or null URL shows the bundled default avatar instead of loading an image.
        if (!TextUtils.isEmpty(bean.imgUrl)) {
            userAvatarView.loadImage(bean.imgUrl);
        } else {
            userAvatarView.setImageResource(R.drawable.rz);
        }
        ((TextView) findViewById(R.id.ab0)).setText(bean.name);
        setStatus(bean.status);
        if (bean.isNeedCheckBox) {
            // show the check box
            final TextView username = (TextView) findViewById(R.id.ab3);
            username.setVisibility(View.VISIBLE);
            username.setText(bean.name);
            // INVISIBLE rather than GONE keeps the normal name label's space in the layout while
            // the check box row shows the name instead.
            findViewById(R.id.ab0).setVisibility(View.INVISIBLE);
            checkView = (ImageView) findViewById(R.id.ab2);
            checkView.setBackgroundResource(bean.isChecked ? R.drawable.rt : R.drawable.s3);
            // The check image carries the bean's uid as its tag.
            checkView.setTag(bean.uid);
            findViewById(R.id.ab1).setVisibility(View.VISIBLE);
        } else {
            // Restores the normal label and hides the check box row, so a cell bound earlier in
            // check box mode returns to its plain look.
            findViewById(R.id.ab0).setVisibility(View.VISIBLE);
            findViewById(R.id.ab1).setVisibility(View.GONE);
        }

    }

    public RadarItemBean getItemBean() {
        return this.bean;
    }

    public void setStatus(RadarItemStatus status) {
        // Nothing happens until a bean is bound. The status is stored in that bean, not in a
        // separate field.
        if (bean != null) {
            TextView textInFace = (TextView) findViewById(R.id.aaw).findViewById(R.id.aay);
            textInFace.setVisibility(View.GONE);
            ImageView ivTopRight = (ImageView) findViewById(R.id.aaz);
            // Made visible first so a cell that earlier showed Add gets its badge back; only Add
            // hides it again below.
            ivTopRight.setVisibility(View.VISIBLE);
            bean.status = status;
            switch (status) {
                case Add :
                    ivTopRight.setVisibility(View.GONE);
                    break;
                case Friend :
                    ivTopRight.setImageResource(R.drawable.rw);
                    break;
                case Sent :
                    ivTopRight.setImageResource(R.drawable.s1);
                    break;
                case Hi :
                    ivTopRight.setImageResource(R.drawable.rx);
                    break;
            }
        }
    }

    /**
     * Maps a stored ordinal back to a status. Any index outside 0..3, negatives included, throws
     * inside values() and falls back to Add. For example, 2 gives Sent and 9 gives Add.
     */
    public static final RadarItemStatus statusFromIndex(int i) {
        RadarItemStatus status;
        try {
            status = RadarItemStatus.values()[i];
        } catch (Throwable e) {
            status = RadarItemStatus.Add;
        }
        return status;
    }

    public void setCheckState(boolean isChecked) {
        // Needs checkView, so call it only after binding a bean with isNeedCheckBox.
        this.checkView.setBackgroundResource(isChecked ? R.drawable.rt : R.drawable.s3);
    }
}
