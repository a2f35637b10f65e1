/*
 * Shortcuts for Android dialogs, toasts and click wiring. The createDialog overloads build an
 * AlertDialog from string resource ids, one of them taking a literal message, and return it
 * without showing it, so the caller must call show. The toast overloads default to centred
 * placement with no offset and to LENGTH_LONG. They all funnel into the two six-argument forms,
 * which show the toast at once and then return it.
 */
package com.selvanix.xiamisdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Utility class for UI specific stuff
 * 
 */
public class UIUtil {
	
	public static AlertDialog createDialog(Context context, int title,
			int msg, int yes, DialogInterface.OnClickListener positiveClickListener){
		// The dialog will need a context that can host a window, typically an Activity, when it is
		// shown.
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		return ab.setTitle(title).setMessage(msg)
				.setPositiveButton(yes, positiveClickListener).create();
				
	}
	
	public static AlertDialog createDialog(Context context, 
			int msg, int yes, DialogInterface.OnClickListener positiveClickListener){
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		return ab.setMessage(msg).setPositiveButton(yes, positiveClickListener).create();					
	}
	
	/**
	 * The OK button on this overload and the next one only dismisses the dialog, and it uses the
	 * platform's own OK string.
	 */
	public static AlertDialog createDialog(Context context, int title, int msg){
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		return ab.setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}
	
	public static AlertDialog createDialog(Context context, int title, String msg){
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		return ab.setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}
	
	
	/**
	 * AlertDialog.Builder accepts a null listener for either button; that button then just closes
	 * the dialog.
	 */
	public static AlertDialog createDialog(Context context, int msg, int yes, DialogInterface.OnClickListener positiveClickListener,
			int negative, DialogInterface.OnClickListener negativeClickListener){
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		return ab.setMessage(msg)
				.setPositiveButton(yes, positiveClickListener).
				setNegativeButton(negative, negativeClickListener).create();
	}
	
	public static AlertDialog createDialog(Context context, int title,
			int msg, int yes, DialogInterface.OnClickListener positiveClickListener, int negative, DialogInterface.OnClickListener negativeClickListener){
				AlertDialog.Builder ab = new AlertDialog.Builder(context);
				return ab.setTitle(title).setMessage(msg)
						.setPositiveButton(yes, positiveClickListener).
						setNegativeButton(negative, negativeClickListener).create();
	}
	
	public static Toast toast(Context context, int msgResId, int duration) {
		// Gravity.CENTER with zero offsets puts the toast in the middle of the screen instead of
		// the platform's default bottom position.
		return toast(context, msgResId, duration, Gravity.CENTER, 0, 0);
	}
	
	public static Toast toast(Context context, CharSequence msg, int duration) {
		return toast(context, msg, duration, Gravity.CENTER, 0, 0);
	}
	
	public static Toast toast(Context context, int msgResId) {
		return toast(context, msgResId, Toast.LENGTH_LONG);
	}
	
	public static Toast toast(Context context, CharSequence msg) {
		return toast(context, msg, Toast.LENGTH_LONG);
	}
	
	public static Toast toast(Context context, int msgResId, int duration, int gravity, int xOffset, int yOffset) {
		// makeText resolves the resource id itself; an id that does not exist throws
		// Resources.NotFoundException.
		Toast toast = Toast.makeText(context, msgResId, duration);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
		return toast;
	}
	
	public static Toast toast(Context context, CharSequence msg, int duration, int gravity, int xOffset, int yOffset) {
		Toast toast = Toast.makeText(context, msg, duration);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
		return toast;
	}
	
	/**
	 * Each id is looked up under root and any id that is not found is skipped, so a missing view
	 * is not an error. A shared listener can tell its sources apart with View.getId().
	 */
	public static final void bindOnClickListener(View root, View.OnClickListener l, int...ids){
		for(int i : ids){
			View view = root.findViewById(i);
			if(view != null)
				view.setOnClickListener(l);
		}
	}
}
