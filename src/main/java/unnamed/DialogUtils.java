package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 常用对话框：输入框对话框、确认对话框和进度对话框。
 */
public final class DialogUtils {

    /**
     * 输入框对话框按钮的回调，参数是当前输入的文字。对话框由回调方自行关闭。
     */
    public interface InputCallback {
        void onInput(String inputText);
    }

    /**
     * 确认对话框点了确认按钮。
     */
    public interface ConfirmCallback {
        void onConfirm();
    }

    private DialogUtils() {
    }

    public static AlertDialog.Builder builder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * 显示一个单行输入框对话框：title 为标题，hint 为输入提示，text 为初始文字，最多 maxLength 个字符
     * （0 或负数不限）。confirmText 按钮回调 onConfirm，取消按钮回调 onCancel（可为 null）。
     */
    public static Dialog createInputDialog(Context context, String title, String hint, String text,
                                           String confirmText, int maxLength,
                                           final InputCallback onConfirm, final InputCallback onCancel) {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(hint);
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (!TextUtils.isEmpty(text)) {
            input.setText(maxLength > 0 && text.length() > maxLength ? text.substring(0, maxLength) : text);
            input.setSelection(input.getText().length());
        }
        FrameLayout container = new FrameLayout(context);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(input);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(container)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onConfirm != null) {
                            onConfirm.onInput(input.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onCancel != null) {
                            onCancel.onInput(input.getText().toString());
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * 同上，输入框初始为空。
     */
    public static Dialog createInputDialog(Context context, String title, String hint, String confirmText,
                                           int maxLength, InputCallback onConfirm, InputCallback onCancel) {
        return createInputDialog(context, title, hint, "", confirmText, maxLength, onConfirm, onCancel);
    }

    /**
     * 显示确认对话框；点 confirmText 时回调，点 cancelText 只关闭。
     */
    public static Dialog showConfirmDialog(Context context, String title, String message, String confirmText,
                                           String cancelText, final ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.setMessage(message)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton(cancelText, null)
                .create();
        dialog.show();
        return dialog;
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message,
                                                    boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * 关闭正在显示的对话框；null 或已关闭时不做什么。
     */
    public static void dismissProgressDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // 所属窗口已销毁
            }
        }
    }
}
