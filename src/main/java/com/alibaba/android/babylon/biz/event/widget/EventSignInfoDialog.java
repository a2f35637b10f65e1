/*
 * Dialog that shows either sign-in information, or upgrade information together with sign-in
 * information, each with red highlighting. The status is fixed by the constructor, and onCreate
 * reads the text fields once, so setSignInfo and setUpgradeInfo must be called before the dialog
 * is first shown. The context passed in must be an Activity, because it is cast to set the owner.
 */
package com.alibaba.android.babylon.biz.event.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;

import unnamed.RedTextHighlighter;

public class EventSignInfoDialog extends Dialog{
    private Resources resources;

    private String  upgradeInfo;//upgrade dialog
    private int     status;


    public EventSignInfoDialog(Context context,int status){
        super(context, R.style.he);
        // Strings come from the application's resources, not from the dialog's context.
        resources = BBLApplication.getInstance().getResources();
        this.status = status;
        setOwnerActivity((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status 1 shows sign-in information and statuses 2 and 3 show both texts. Any other
        // status sets no content view, so the dialog opens empty.
        applyStatus(status);
        super.onCreate(savedInstanceState);
    }

    private void applyStatus(int status){
        switch (status){
            case 1:
                showSignInfo();
                break;
            case 2:
            case 3:
                showUpgradeInfo();
                break;
            default:
                break;
        }
    }

    private void showSignInfo(){
        setContentView(R.layout.fx);
        TextView textView = (TextView)findViewById(R.id.xu);
        textView.setText(RedTextHighlighter.highlightRed(signInfo));
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same layout as showSignInfo but reveals a different container and fills two other
     * text views.
     */
    private void showUpgradeInfo(){
        setContentView(R.layout.fx);
        View view = findViewById(R.id.xp);

        TextView textView = (TextView)findViewById(R.id.xr);
        TextView signTextView = (TextView)findViewById(R.id.xt);
        textView.setText(RedTextHighlighter.highlightRed(upgradeInfo));
        signTextView.setText(RedTextHighlighter.highlightRed(signInfo));
        view.setVisibility(View.VISIBLE);
    }

    private String signInfo;

    public void setSignInfo(String signInfo){
        this.signInfo = signInfo;
    }

    public void setUpgradeInfo(String upgradeInfo){
        this.upgradeInfo = upgradeInfo;
    }

    @Override
    public void show(){
        super.show();
    }
}
