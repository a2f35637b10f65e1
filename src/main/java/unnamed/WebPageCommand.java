/*
 * Decides how far the URL in itemId can be trusted, then opens it. run first recognises an
 * event-feed page that has both ids. Otherwise it uses a cached level or the whitelist, where a
 * matching web pattern may turn the URL into another command that is executed at once. Failing
 * both, it asks a remote service for the level and real URL. open then acts on what run or the
 * remote reply stored.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.biz.web.WhiteLinkLoadActivity;
import com.alibaba.android.babylon.tools.SafeLinkUtils;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

public class WebPageCommand extends BaseAction {

	private boolean showTabBar = true;
	private boolean showMenu = true;
	private String extra;
	private String realUrl;
	private Action nextCommand;
	private String safeLevel;
	private String feedId;
	private String userId;
	private String tag;

	public WebPageCommand(String id, boolean showTabBar, boolean showMenu, String extra, CommandListener listner) {
		super(id, listner);
		this.showTabBar = showTabBar;
		this.showMenu = showMenu;
		this.extra = extra;
	}

	@Override
	public boolean run(Activity activity) {
		if (TextUtils.isEmpty(itemId)) {
			listener.onFailure(0, "url不能为空");
			return false;
		}

		// Only the http form of the feed page is matched. With both ids, run returns true without
		// a listener call, and open shows the event detail.
		if (itemId.startsWith("http://www.selrovel.com/event/feed.htm")) {
			Uri uri = Uri.parse(itemId);
			if (uri != null) {
				userId = uri.getQueryParameter("userId");
				feedId = uri.getQueryParameter("feedId");
				tag = uri.getQueryParameter("tag");
				if (!TextUtils.isEmpty(feedId) && !TextUtils.isEmpty(userId)) {
					return true;
				}
			}
		}
		
		// A whitelist hit forces "safe" and an empty result becomes "normal", but a level is
		// stored only when it was cached or whitelisted.
		String url = SafeLinkUtils.getInstance().getLevel(itemId);
		boolean islevelExists = true;
		if (TextUtils.isEmpty(url)) {
			islevelExists = false;
		}

		boolean isWhiteLink = UrlWhitelist.isWhiteLink(activity, itemId);
		if (isWhiteLink) {
			url = "safe";
		}

		if (TextUtils.isEmpty(url)) {
			url = "normal";
		}
		// On this local path, a failed redirect returns false without a listener call. Both this
		// path and the remote one return false and leave the outcome to the listener.
		if (islevelExists || isWhiteLink) {
			safeLevel = url;
			nextCommand = DeepLinkResolver.createWebCommand(listener, Uri.parse(itemId));
			if (nextCommand != null) {
				boolean exsuccess = nextCommand.execute(activity);
				if (!exsuccess) {
					return false;
				}
			}
			listener.onSuccess();
		} else {
			checkRemoteSafety(itemId, extra, activity);
		}
		return false;
	}

	public void checkRemoteSafety(final String url, String extra, final Activity activity) {
		Selrovel.getWhiteListUrlService().checkUrlAndExtra(url, "content_security", extra, new SelrovelApiCallback() {
			@Override
			public void onSuccess(Object object) {
				handleResult((JSONObject) object);
			}

			public void handleResult(JSONObject jsonObject) {
				try {
					// A reply without "result", or any error while reading it, still reports
					// success; safeLevel keeps whatever was set before the failure.
					if (jsonObject != null && jsonObject.get("result") != null) {
						JSONObject object = jsonObject.getJSONObject("result").getJSONObject("content_security");
						String level = object.getString("level");
                        String realUrl = object.getString("url");
                        WebPageCommand.this.realUrl = realUrl;
                        WebPageCommand.this.safeLevel = level;
                        String msg = object.getString("msg");
						// The redirect is built from the real URL in the reply; when one exists,
						// only a successful execute fires onSuccess.
						nextCommand = DeepLinkResolver.createWebCommand(listener, Uri.parse(realUrl));
						if (nextCommand != null) {
							boolean exsuccess = nextCommand.execute(activity);
							if (exsuccess) {
								listener.onSuccess();
							}
						} else {
							// Only safe and normal levels are cached. "danger" and "harm" report
							// failure with codes 1 and 2, and any other level reports nothing.
							if (level.equals("normal") || level.equals("safe")) {
								SafeLinkUtils.getInstance().putLevel(realUrl, level);
								listener.onSuccess();
							} else if (level.equals("danger")) {
								listener.onFailure(1, msg);
							} else if (level.equals("harm")) {
								listener.onFailure(2, msg);
							}
						}
					} else {
						listener.onSuccess();
					}
				} catch (Exception e) {
                    e.printStackTrace();
                    listener.onSuccess();
				}
			}

            @Override
            public void onServiceException(ServiceException e) {
                // Service and network errors still report success, leaving safeLevel unset, so
                // open would use the common web view.
                super.onServiceException(e);
                listener.onSuccess();
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                listener.onSuccess();
            }
        });
	}

	@Override
	public void open(Activity activity) {
		// The feed ids are set only by run's feed-page check, so they take priority here.
		if (!TextUtils.isEmpty(feedId) && !TextUtils.isEmpty(userId)) {
			EventDetailActivity.start(activity, feedId, userId);
		} else if (nextCommand != null) {
			nextCommand.open(activity);
		} else {
			String url = itemId;
			if (!TextUtils.isEmpty(realUrl)) {
				url = realUrl;
			}
			openUrl(activity, url);
		}
	}

	private void openUrl(Activity activity, String url) {
		// danger and harm hand the URL to the system with ACTION_VIEW; no level or an unknown one
		// uses the common web view.
		if (!TextUtils.isEmpty(safeLevel) && (safeLevel.equals("safe") || safeLevel.equals("normal"))) {
			WhiteLinkLoadActivity.startWithExtra(activity, url, extra, safeLevel, showTabBar, showMenu);
		} else if (!TextUtils.isEmpty(safeLevel) && (safeLevel.equals("danger") || safeLevel.equals("harm"))) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		} else {
			CommonWebViewActivity.startWithOptions(activity, url, extra, showTabBar, showMenu);
		}
	}

}
