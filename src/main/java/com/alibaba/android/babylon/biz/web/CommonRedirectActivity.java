/*
 * Routes an incoming deep-link URI. It first records stats for share and push sources. Then it
 * either opens InitActivity or turns the URI into an Action via DeepLinkResolver and runs it with
 * this activity as its CommandListener. When execute returns true, the outcome is handled
 * immediately; otherwise the activity stays open behind a loading dialog until onSuccess,
 * onFailure or onRedirect is called. redirectCommand and cancelled are the state shared between
 * the launch path, the dialogs and those callbacks.
 */
package com.alibaba.android.babylon.biz.web;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.InitActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;

import unnamed.Action;
import unnamed.CommandListener;
import unnamed.DeepLinkResolver;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class CommonRedirectActivity extends BaseActivity implements CommandListener {

    /**
     * The action opened on success or when the user confirms. onRedirect can replace it after
     * execute has started.
     */
    private Action redirectCommand;
    private ProgressDialog progressDialog;
    /**
     * Set when the user cancels the loading dialog, so a success arriving afterwards opens
     * nothing.
     */
    private boolean cancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // Without a data URI there is nothing to route, so the activity closes immediately.
        if (uri == null) {
            finish();
        } else {
            // For example, a link carrying lwfrom=abc logs share_open with share_source=abc. The t
            // parameter is logged the same way as push_open.
            String ut = uri.getQueryParameter("lwfrom");
            if (!TextUtils.isEmpty(ut)) {
                StatsTracker.clickButtonWithArgs("share_open", new String[]{"share_source=" + ut});
            }

            String taskId = uri.getQueryParameter("t");
            if (!TextUtils.isEmpty(taskId)) {
                StatsTracker.clickButtonWithArgs("push_open", new String[]{"task_id=" + taskId});
            }

            // The host mainpage short-circuits to InitActivity; every other host goes through the
            // resolver.
            String host = uri.getHost();
            if ("mainpage".equals(host)) {
                Intent intent = new Intent(this, InitActivity.class);
                startActivity(intent);
                finish();
            } else {
                Action command = DeepLinkResolver.createCommand(uri, this);
                // null means the resolver does not recognize this link, so the user is offered an
                // upgrade instead.
                if (command == null) {
                    showUpgradeDialog();
                } else {
                    redirectCommand = command;
                    showLoadingDialog();
                    // true means the command finished synchronously. A logged-out user is sent to
                    // InitActivity instead of the target, and the activity finishes either way;
                    // onDestroy then dismisses the loading dialog. false leaves the activity open
                    // for the callbacks.
                    if (command.execute(this) == true) {
                        if (UserSession.getInstance().isLoggedIn() == false) {
                            Intent intent = new Intent(this, InitActivity.class);
                            startActivity(intent);
                        } else {
                            command.open(this);
                        }
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Shown when no command matched. The positive button opens a web page through ACTION_VIEW, and
     * both buttons finish the activity.
     */
    private void showUpgradeDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.selrovel_icon_v2)
                .setTitle("点点虫升级")
                .setMessage("这可能是点点虫新版本的功能，是否升级到新版本？")
                .setPositiveButton(R.string.hi, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.app.example"));
                        startActivity(intent);
                        finish();
                    }

                })
                .setNegativeButton(R.string.ep, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }

                })
                .create();
        // Skipping show on a finishing activity avoids attaching a dialog to a window that is
        // being torn down.
        if (isFinishing() == false) {
            alertDialog.show();
        }
    }

    /**
     * Used for failure code 1. Confirming still opens redirectCommand despite the failure;
     * declining just finishes.
     */
    private void showConfirmDialog(String content) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.selrovel_icon_v2)
                .setTitle("点点虫提示")
                .setMessage(content)
                .setPositiveButton(R.string.hi, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        redirectCommand.open(CommonRedirectActivity.this);
                        finish();
                    }

                })
                .setNegativeButton(R.string.ep, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }

                })
                .create();
        if (isFinishing() == false) {
            alertDialog.show();
        }
    }

    /**
     * Used for failure code 2. It shows the message only, and its single button finishes.
     */
    private void showNoticeDialog(String content) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.selrovel_icon_v2)
                .setTitle("点点虫提示")
                .setMessage(content)
                .setNegativeButton(R.string.eo, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }

                })
                .create();
        if (isFinishing() == false) {
            alertDialog.show();
        }
    }

    /**
     * Indeterminate and cancelable. Cancelling (for example with back) sets cancelled and
     * finishes, so a later onSuccess is ignored.
     */
    private void showLoadingDialog() {
        if (isFinishing() == false) {
            progressDialog = ProgressDialog
                    .show(this, null, "正在加载...", true, true, new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface dialog) {
                            cancelled = true;
                            finish();
                        }

                    });
        }
    }

    /**
     * Clearing the field after dismiss lets both a callback and onDestroy call this without
     * dismissing twice.
     */
    private void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onSuccess() {
        dismissLoadingDialog();
        // If the user already cancelled, the success is dropped; otherwise the current
        // redirectCommand, possibly replaced by onRedirect, is opened.
        if (cancelled == false) {
            redirectCommand.open(this);
            finish();
        }
    }

    @Override
    public void onFailure(int code, String content) {
        dismissLoadingDialog();
        // Code 0 shows an optional toast and finishes, code 1 asks for confirmation, code 2 shows
        // a notice, and any other code finishes silently.
        if (code == 0) {
            if (!TextUtils.isEmpty(content)) {
                Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
            }
            finish();
        } else if (code == 1) {
            showConfirmDialog(content);
        } else if (code == 2) {
            showNoticeDialog(content);
        } else {
            finish();
        }
    }

    @Override
    public void onRedirect(Action redirectCommand) {
        // Replaces the action that onSuccess or the confirm button will open.
        this.redirectCommand = redirectCommand;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers the synchronous path, where finish runs while the loading dialog is still
        // showing.
        dismissLoadingDialog();
    }

}
