/*
 * Opens the content's link with an ACTION_VIEW intent, using the unit info from
 * dingdingOpenInBrowser. A short toast is shown instead when the link is empty or nothing can
 * handle it.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.babylon.R;

public class ViewUrlShareUnit extends ShareUnit {

    private Context context;

    public ViewUrlShareUnit(Context context) {
        super(new ShareUnitFactory(context).dingdingOpenInBrowser());
        this.context = context;

    }

    @Override
    public void share(ShareContent shareInfo) {
        try {
            // A null or empty link shows the bq string toast and starts nothing.
            if (TextUtils.isEmpty(shareInfo.getLinkUrl())) {
                Toast.makeText(context, R.string.bq, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(shareInfo.getLinkUrl()));
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // Reached when no activity handles the parsed URI; the hg string toast is shown and
            // the exception goes no further.
            Toast.makeText(context, R.string.hg, Toast.LENGTH_SHORT).show();
        }
    }
}
