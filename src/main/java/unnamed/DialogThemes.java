/*
 * Chooses a platform dialog theme by API level and by a light or dark flag, and wraps a context
 * with that theme for AlertDialog builders.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.ContextThemeWrapper;

public class DialogThemes {

  public static AlertDialog.Builder createBuilder(Context context, boolean whiteTheme) {
    return new AlertDialog.Builder(new ContextThemeWrapper(context, getThemeId(whiteTheme)));
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static int getThemeId(boolean whiteTheme) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      if (whiteTheme) {
        return android.R.style.Theme_Holo_Light_Dialog;
      }
      return android.R.style.Theme_Holo_Dialog;
    }
    return android.R.style.Theme_Dialog;
  }
}
