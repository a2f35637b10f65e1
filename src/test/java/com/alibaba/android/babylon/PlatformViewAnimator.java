package com.alibaba.android.babylon;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * The platform's ViewAnimator.setDisplayedChild, which Robolectric's shadow does not follow: an index
 * past the last child shows the first, a negative one the last (the list screens ask a one-child
 * flipper for child 2 while their first page loads, and the platform then shows the list). For a
 * test class: {@code @Config(shadows = PlatformViewAnimator.class)}.
 */
@Implements(ViewAnimator.class)
public class PlatformViewAnimator extends ShadowViewAnimator {

    @Override
    @Implementation
    protected void setDisplayedChild(int whichChild) {
        int count = ((ViewAnimator) realView).getChildCount();
        super.setDisplayedChild(whichChild >= count ? 0 : whichChild < 0 ? count - 1 : whichChild);
    }
}
