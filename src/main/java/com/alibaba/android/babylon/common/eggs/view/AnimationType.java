/*
 * Five constants naming a slide direction, or None for no direction.
 */
package com.alibaba.android.babylon.common.eggs.view;

public enum AnimationType {

    BottomToTop,

    TopToBottom,

    LeftToRight,

    RightToLeft,

    None,
}
