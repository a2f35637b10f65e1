package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

/**
 * Dialogs that ask for one line of text, and a plain confirm dialog. The input dialogs hand the
 * typed text to the listener of the button pressed and stay open: the listener closes them.
 */
public class DialogHelper {

    public interface InputDialogListener {
        void onInput(String input);
    }

    /**
     * An input dialog with a title, a hint, the text it starts with, the label of its ok button
     * and a length limit, already shown.
     */
    public static Dialog showInputDialog(Activity activity, String title, String hint, String text, String okText,
                                         int maxLength, InputDialogListener okListener, InputDialogListener cancelListener) {
        Dialog dialog = createInputDialog(activity, title, hint, text, okText, maxLength, okListener, cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * An empty input dialog, already shown.
     */
    public static Dialog showInputDialog(Activity activity, String title, String hint, String okText, int maxLength,
                                         InputDialogListener okListener, InputDialogListener cancelListener) {
        return showInputDialog(activity, title, hint, "", okText, maxLength, okListener, cancelListener);
    }

    /**
     * An empty input dialog, not yet shown.
     */
    public static Dialog createInputDialog(Activity activity, String title, String hint, String okText, int maxLength,
                                           InputDialogListener okListener, InputDialogListener cancelListener) {
        return createInputDialog(activity, title, hint, "", okText, maxLength, okListener, cancelListener);
    }

    /**
     * An input dialog starting with the given text, not yet shown.
     */
    public static Dialog createInputDialog(Activity activity, String title, String hint, String text, String okText,
                                           int maxLength, final InputDialogListener okListener,
                                           final InputDialogListener cancelListener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_dialog);
        TextView titleView = (TextView) dialog.findViewById(R.id.input_dialog_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        final EditText input = (EditText) dialog.findViewById(R.id.input_dialog_text);
        input.setHint(hint);
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (!TextUtils.isEmpty(text)) {
            input.setText(maxLength > 0 && text.length() > maxLength ? text.substring(0, maxLength) : text);
            input.setSelection(input.getText().length());
        }
        Button ok = (Button) dialog.findViewById(R.id.input_dialog_ok);
        if (!TextUtils.isEmpty(okText)) {
            ok.setText(okText);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onInput(input.getText().toString().trim());
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.input_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onInput(input.getText().toString());
                } else {
                    dialog.cancel();
                }
            }
        });
        return dialog;
    }

    /**
     * A dialog with a title and a message whose ok button runs the listener; cancel only closes
     * it. Not yet shown.
     */
    public static AlertDialog createDialog(Context context, int titleRes, int messageRes, DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(R.string.input_dialog_ok, okListener)
                .setNegativeButton(R.string.input_dialog_cancel, null)
                .create();
    }
}
