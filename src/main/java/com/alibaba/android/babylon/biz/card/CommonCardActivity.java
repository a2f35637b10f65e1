/*
 * Base screen for a card that shows a date and a bitmap, with an action-bar menu to save the
 * bitmap or confirm an action. Subclasses provide dateView and bitmap, implement onConfirmed and
 * getFilePath, and may wrap longer work in showProgress and dismissProgress. Menu item 3 saves the
 * bitmap as a PNG, and item 4 opens a dialog whose negative button calls onConfirmed.
 */
package com.alibaba.android.babylon.biz.card;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.tools.BabylonToast;
import com.selrovel.sdk.android.common.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.BackgroundManager;
import unnamed.ToastUtils;
import unnamed.StatsTracker;

public abstract class CommonCardActivity extends BaseActionbarActivity {

    protected TextView dateView;

    protected Bitmap bitmap;

    protected ProgressDialog progressDialog;

    protected SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setCardTitle(){
        setTitle(R.string.qr_code_card_title);
    }
    /**
     * dateline is milliseconds since the epoch, formatted as year-month-day in the default time
     * zone; 0 hides the date row. dateView must be assigned first, and the formatter is created on
     * first use and then reused.
     */
    protected void showDate(long dateline){
        if(dateline != 0L){
            if(dateFormat == null){
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            }
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(this.getString(R.string.a02, dateFormat.format(new Date(dateline))));
        }else{
            dateView.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addMenuItems(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Submenu id 1 holds items 3 and 4 in that order and is always shown as an action so its icon
     * stays in the action bar; these ids must match onOptionsItemSelected.
     */
    protected void  addMenuItems(Menu menu){
        SubMenu subMenu = menu.addSubMenu(Menu.NONE, 1, 1, "");
        subMenu.setIcon(R.drawable.a7);
        subMenu.add(Menu.NONE, 3, 1, getString(R.string.a04));
        subMenu.add(Menu.NONE, 4, 2, getString(R.string.a03));
        subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 only opens the submenu, so nothing is done for it; every id is still passed to
        // super.
        switch (item.getItemId()){
            case 1:
                break;
            case 3:
                applyContentInsets();
                break;
            case 4:
                showConfirmDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Stops with a centred toast when no SD card can be used. Otherwise, with a bitmap set, it
     * saves it as PNG, reports getFilePath to StatsTracker whatever the save returned, and shows
     * the result toast only for a non-empty file name.
     */
    protected void applyContentInsets() {
        if(!FileUtil.isCanUseSDCard()){
            // 没有内存卡
            BabylonToast toast = BabylonToast.makeText(this, R.string.a1o, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER);
            toast.show(true);
            return ;
        }
        if (bitmap != null) {
            String fileName = BackgroundManager.saveBitmap(bitmap, this, Bitmap.CompressFormat.PNG, true);
            StatsTracker.clickButton(getFilePath());
            if(!TextUtils.isEmpty(fileName)){
                ToastUtils.showSaveResultToast(this, fileName);
            }
        }
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.a00));
        builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before onConfirmed runs, so subclass work starts with it
                // already closing.
                dialog.dismiss();
                onConfirmed();
            }
        });
        builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public abstract void onConfirmed();

    protected void showProgress(){
        // Indeterminate and cancelable; a cancel dismisses the dialog but leaves the field set,
        // and the isShowing check in dismissProgress then skips it.
        progressDialog = ProgressDialog.show(this, "", "正在更新...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                progressDialog.dismiss();
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    protected void dismissProgress(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected abstract String getFilePath();
}
