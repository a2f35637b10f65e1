/*
 * Controller that keeps the activity, a scheme string and a result code in fields besides passing
 * the activity to its base class. Nothing shown here reads those fields.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.biz.web.bridge.Controller;

public class SchemeController extends Controller {
	Activity activity;
	String scheme;
	int resultCode;

	public SchemeController(Activity context, String scheme, int resultCode) {
		super(context);
		this.activity = context;
		this.scheme = scheme;
		this.resultCode = resultCode;
	}
}
