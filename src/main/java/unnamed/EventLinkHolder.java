/*
 * Shows a feed whose first attachment is a shared link as a card with a title, description, cover
 * thumbnail, a media-type badge and a share badge. onViewsReady finds every view in the root
 * layout, so it must run before onBindFeed. onBindFeed reads the link map, picks the badge from
 * the link's mediaType query parameter and truncates the description. It loads a resized cover
 * with a fallback to the raw thumbnail URL, and makes the card open the link on tap only for one
 * URL prefix.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.tools.FailReason;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.RemoteImageView;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;

import java.util.List;
import java.util.Map;

public class EventLinkHolder extends StreamFeedHolder {

    /**
     * Stored so the click listener built in onBindFeed can open the link from this activity.
     */
    private Activity activity;

    private RemoteImageView coverImage;

    private ImageView typeIcon;
    private ImageView shareIcon;
    private TextView titleView, descView, extraView;

    public EventLinkHolder(String holderScene, EventVO event, String holderFrom, String fromUerId) {
        super(holderScene, event, holderFrom, fromUerId);
    }

    @Override
    protected void onViewsReady(Activity activity, View rootView) {
        super.onViewsReady(activity, rootView);
        this.activity = activity;
        coverImage = (RemoteImageView) rootView.findViewById(R.id.em);
        typeIcon = (ImageView) rootView.findViewById(R.id.ade);
        shareIcon = (ImageView) rootView.findViewById(R.id.adf);

        titleView = (TextView) rootView.findViewById(R.id.ep);
        descView = (TextView) rootView.findViewById(R.id.eq);
        extraView = (TextView) rootView.findViewById(R.id.er);
    }

    @Override
    protected void onBindFeed(final FeedVO streamFeed) {
        super.onBindFeed(streamFeed);

        List<Map<String, Object>> attachList = streamFeed.getAttachments();
        // Only the first attachment is read as the link's data.
        Map<String, Object> linkMap = attachList.get(0);
        String title = (String) linkMap.get("title");
        final String link = (String) linkMap.get("link");
        // With an empty or missing link the method returns before touching any view, so the views
        // keep whatever state they had before this call.
        if (TextUtils.isEmpty(link)) {
            return;
        }

        titleView.setText(title);

        Uri linkUri = Uri.parse(link);
        if (linkUri != null) {
            // getQueryParameter gives null when mediaType is absent, and that case falls to the
            // last branch, which hides the type icon.
            String mediaType = linkUri.getQueryParameter("mediaType");

            if ("audio".equals(mediaType)) {
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setBackgroundResource(R.drawable.a3b);
            } else if ("video".equals(mediaType)) {
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setBackgroundResource(R.drawable.a3b);
            } else if ("music".equals(mediaType)) {
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setBackgroundResource(R.drawable.a6z);
            } else {
                typeIcon.setVisibility(View.GONE);
            }

        } else {
            typeIcon.setVisibility(View.GONE);
        }

        // The share badge is shown only for links that begin with the event-share address; every
        // other link hides it.
        if (!TextUtils.isEmpty(link) && link.startsWith("http://www.social.example/event/share")) {
            shareIcon.setVisibility(View.VISIBLE);
        } else {
            shareIcon.setVisibility(View.GONE);
        }

        // A non-string description is turned into text by concatenation, and a missing one becomes
        // "", so truncate never receives null.
        final String descriptionValue = linkMap.get("description") == null ? "" : "" + linkMap.get("description");
        // Passed through StringUtils.truncate with a limit of 80 before display.
        final String description = StringUtils.truncate(descriptionValue, 80);

        // The title stands in when the description is empty; when both are empty, descView keeps
        // the text it already had.
        if (!TextUtils.isEmpty(description)) {
            descView.setText(description);
        } else if (!TextUtils.isEmpty(title)) {
            descView.setText(title);
        }

        descView.setMaxLines(3);
        descView.setVisibility(View.VISIBLE);

        final String picUrl = (String) linkMap.get("thumbnail");

        extraView.setVisibility(View.VISIBLE);

        // The first request asks for a 160 by 160 version through resizeUrl and formatUrl. If that
        // load fails, onLoadingFailed requests the unmodified thumbnail URL, so the cover can
        // still appear when the resized form can't be served.
        String changeUrl = ImageUtils.formatUrl(ImageUtils.resizeUrl(picUrl, 160, 160));
        ImageLoaderManager.getImageLoader().displayImage(changeUrl, coverImage,
                ImageLoaderManager.getImageOptions().thumbnailOptions,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onProgressUpdate(String imageUri, int percentComplete) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // This retry carries no listener, so a second failure ends the attempts.
                        ImageLoaderManager.getImageLoader().displayImage(picUrl, coverImage,
                                ImageLoaderManager.getImageOptions().thumbnailOptions);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });


        View.OnClickListener specificListener = new View.OnClickListener() {
            public void onClick(View v) {
                UrlRouter.openUrl(activity, link);
            }
        };

        // Only links starting with the event-feed page address open through UrlRouter when the
        // title, cover or description is tapped. For any other link these three views are set
        // non-clickable.
        if (!TextUtils.isEmpty(link) && link.startsWith("http://www.social.example/event/feed.htm")) {
            titleView.setClickable(true);
            coverImage.setClickable(true);
            descView.setClickable(true);
            titleView.setOnClickListener(specificListener);
            coverImage.setOnClickListener(specificListener);
            descView.setOnClickListener(specificListener);
        } else {
            titleView.setClickable(false);
            coverImage.setClickable(false);
            descView.setClickable(false);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.nb;
    }
}
