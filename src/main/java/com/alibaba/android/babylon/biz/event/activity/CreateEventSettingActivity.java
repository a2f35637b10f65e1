/*
 * Shows four checkbox rows for event visibility and joining, starting from the intent extras, and
 * returns all four when the user presses back. Master approval and direct join are kept mutually
 * exclusive, and both are unchecked and hidden whenever search is off.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.SettingItemView;

public class CreateEventSettingActivity extends BaseActionbarActivity {

    /**
     * Defaults match the fallbacks used in onCreate when an extra is missing.
     */
    private boolean canPreview = true;
    private boolean canSearch = true;
    private boolean needMasterAgree = false;

    private SettingItemView previewSetting; //需从外部读取数据
    private SettingItemView searchSetting;
    private SettingItemView masterAgreeSetting;
    private SettingItemView directJoinSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.au);

        Intent intent = getIntent();
        canPreview = intent.getBooleanExtra("canPreview", true);
        canSearch = intent.getBooleanExtra("canSearch", true);
        needMasterAgree = intent.getBooleanExtra("needMasterAgree", false);

        applyContentInsets();
    }

    /**
     * Despite its name, it binds all four rows, sets their starting state, and attaches one shared
     * click handler.
     */
    private void applyContentInsets() {

        previewSetting = (SettingItemView) findViewById(R.id.hi);
        searchSetting = (SettingItemView) findViewById(R.id.hj);
        masterAgreeSetting = (SettingItemView) findViewById(R.id.hk);
        directJoinSetting = (SettingItemView) findViewById(R.id.hl);

        previewSetting.setCheckboxChecked(canPreview);
        searchSetting.setCheckboxChecked(canSearch);
        masterAgreeSetting.setCheckboxChecked(canSearch && needMasterAgree);
        // Direct join starts as the opposite of master approval; both are cleared and hidden when search is off.
        directJoinSetting.setCheckboxChecked(canSearch && !needMasterAgree);
        masterAgreeSetting.setVisibility(canSearch ? View.VISIBLE : View.GONE);
        directJoinSetting.setVisibility(canSearch ? View.VISIBLE : View.GONE);
        // Toggles the tapped row first, then adjusts its dependents based on the new state.
        // Turning search on clears master approval, checks direct join and shows both; turning it
        // off unchecks and hides both. Tapping either master approval or direct join sets the
        // other to the opposite, so exactly one of them ends up checked.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v instanceof SettingItemView){
                    boolean oldValue = ((SettingItemView)v).isChecked();
                    ((SettingItemView)v).setCheckboxChecked(!oldValue);
                }
                if(v.getId() == R.id.hj){
                    masterAgreeSetting.setCheckboxChecked(false);
                    masterAgreeSetting.setVisibility(searchSetting.isChecked() ? View.VISIBLE : View.GONE);
                    directJoinSetting.setCheckboxChecked(searchSetting.isChecked());
                    directJoinSetting.setVisibility(searchSetting.isChecked() ? View.VISIBLE : View.GONE);
                }
                if(v.getId() == R.id.hk){
                    directJoinSetting.setCheckboxChecked(!masterAgreeSetting.isChecked());
                }
                if(v.getId() == R.id.hl){
                    masterAgreeSetting.setCheckboxChecked(!directJoinSetting.isChecked());
                }
            }
        };
        previewSetting.setOnClickListener(clickListener);
        searchSetting.setOnClickListener(clickListener);
        masterAgreeSetting.setOnClickListener(clickListener);
        directJoinSetting.setOnClickListener(clickListener);
    }


    /**
     * The result must be set before super.onBackPressed finishes the activity. Values come from
     * the checkboxes, so hidden rows report false. Back is the only path here that returns the
     * settings.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("canPreview", previewSetting.isChecked());
        data.putExtra("canSearch", searchSetting.isChecked());
        data.putExtra("needMasterAgree", masterAgreeSetting.isChecked());
        data.putExtra("isDirectJoin", directJoinSetting.isChecked());
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }
}
