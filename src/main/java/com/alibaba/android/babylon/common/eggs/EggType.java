/*
 * Two-valued enum that marks egg content as either Image or Gif.
 */
package com.alibaba.android.babylon.common.eggs;

public enum EggType {

    Image,

    Gif
}
