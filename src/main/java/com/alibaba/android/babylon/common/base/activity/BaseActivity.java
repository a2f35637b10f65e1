/*
 * Plain Activity subclass that adds no behavior of its own.
 */
package com.alibaba.android.babylon.common.base.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
