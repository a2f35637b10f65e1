/*
 * Loads pages through a background HtmlDownloader instead of letting the WebView fetch them, then
 * hands the downloaded body back with loadDataWithBaseURL. loadUrlInternal takes a new loadToken
 * and starts the download on a TaskRunner. onDownloaded checks the token, classifies the response
 * and posts a message to a main-looper handler. handleMessage then renders HTML, images or other
 * types, follows redirects, or reports errors. Rendered pages carry a pagestart=true query
 * parameter, which the navigation methods strip to recover the address kept in currentUrl. A
 * DelegatingWebViewClient forwards WebView callbacks to the caller's client, most of them only
 * while the view is alive.
 */
package android.taobao.nativewebview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.common.SDKConstants;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.statistic.TBS;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import unnamed.Base64Encoder;
import unnamed.DownloadListener2;
import unnamed.HtmlDownloader;
import unnamed.Logger4;
import unnamed.MainLooperHandler;
import unnamed.ResLocalizer;
import unnamed.ResUtil;
import unnamed.SslErrorListener;
import unnamed.TaskRunner;

public class NativeWebView  extends WebView implements Handler.Callback,DownloadListener2
{
	/**
	 * Mime types accepted by onDownloaded, matched by substring in array order. initView may
	 * replace the whole array with a list read from preferences, and because the field is static
	 * the replacement applies to every instance.
	 */
	private static String[] supportedMimeTypes={"text/plain","text/html","application/xhtml+xml","application/xml","image/gif","image/jpeg","image/png"};
	/**
	 * Stays null while the stored preference is empty, so each construction reads the preferences
	 * again until a non-empty list is found.
	 */
	private static String[] customMimeTypes=null;
	/**
	 * When true, handleMessage also stores the set-cookie header under the response URL.
	 */
	private static boolean syncCookies=false;

	public NativeWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The application context is used for preferences, the downloader and the ResLocalizer,
		// and destroy writes it back into the view.
		appContext=(Application) context.getApplicationContext();
		initView();
	}

	public NativeWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		appContext=(Application) context.getApplicationContext();
		initView();
	}

	private Application appContext;
	private HtmlDownloader loader;
	private ResLocalizer htmlProcessor;
	/**
	 * Address of the page as callers see it, without the pagestart parameter. It is set when a
	 * download starts and when history navigation lands on a tagged URL.
	 */
	private String currentUrl;
	/**
	 * True from initView until destroy. Public entry points and most delegate callbacks check it,
	 * so a destroyed view ignores loads and stops calling the user client.
	 */
	private boolean alive;
	/**
	 * Incremented by each new download, stop and non-zero navigation. It is handed to
	 * HtmlDownloader and comes back as the key, so results of superseded loads are dropped.
	 */
	private int loadToken;
	/**
	 * Passes downloader results from onDownloaded to handleMessage on the main looper.
	 */
	private Handler handler;
	private SslErrorListener sslErrorListener;

	public void setSslErrorListener(SslErrorListener sslErrorListener)
	{
		this.sslErrorListener=sslErrorListener;
	}
	/**
	 * Takes focus before handling a touch so key input reaches the page. An exception from the
	 * platform handler is printed and the touch is reported as not consumed.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean rst=false;
		try
		{
			if(!this.isFocused())this.requestFocus();
			rst=super.onTouchEvent(event);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return rst;
	}
	/**
	 * Ignored after destroy. On the first load through any path, reflection replaces the view's
	 * mContext with the root view's context, and on Jelly Bean and later also the provider's
	 * mContext. contextPatched limits this to once per instance.
	 */
	public void loadData(String data, String mimeType, String encoding)
	{
		if(this.alive)
		{
			if(!contextPatched)
			{
				contextPatched=true;
				try
				{
					Field field=View.class.getDeclaredField("mContext");
					field.set(this, this.getRootView().getContext());
					Logger4.debug("NativeWebView", "set Context");
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
					{
						field=WebView.class.getDeclaredField("mProvider");
						field.setAccessible(true);
						Object webViewClassic=field.get(this);
						field=webViewClassic.getClass().getDeclaredField("mContext");
						field.setAccessible(true);
						field.set(webViewClassic,this.getRootView().getContext());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			super.loadData(data, mimeType, encoding);
		}
	}
	/**
	 * Performs the same one-time context swap as loadData. handleMessage calls super directly and
	 * bypasses this override.
	 */
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,String historyUrl)  
	{
		if(this.alive)
		{
			if(!contextPatched)
			{
				contextPatched=true;
				try
				{
					Field field=View.class.getDeclaredField("mContext");
					field.set(this, this.getRootView().getContext());
					Logger4.debug("NativeWebView", "set Context");
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
					{
						field=WebView.class.getDeclaredField("mProvider");
						field.setAccessible(true);
						Object webViewClassic=field.get(this);
						field=webViewClassic.getClass().getDeclaredField("mContext");
						field.setAccessible(true);
						field.set(webViewClassic,this.getRootView().getContext());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding,historyUrl);
		}
	}
	public String getCurrentUrl()
	{
		String currentUrl;
		String url = super.getUrl();
		if (loading || (url==null)) currentUrl = this.currentUrl;
		else
		{
			int idx = url.indexOf("&pagestart=true");
			if (idx==-1) idx = url.indexOf("?pagestart=true");
			if (idx==-1) currentUrl= super.getUrl();
			else currentUrl =url.substring(0, idx);
		}
		return currentUrl;
	}
	/**
	 * Overridden so callers, including the SSL statistics event in the delegate, see the address
	 * without the marker.
	 */
	public String getUrl()
	{
		return getCurrentUrl();
	}
	/**
	 * Shared by both constructors. It must run before any load, because it creates the handler and
	 * installs internalClient as the platform client.
	 */
	private void initView()
	{
		this.loadToken=0;
		this.alive=true;
		injectFinishScript=true;
		// Passes this as the Handler.Callback, bound to the main looper.
		handler=new MainLooperHandler(Looper.getMainLooper(), this);
		this.htmlProcessor=new ResLocalizer();
		// Exposes htmlFinsh to page script as window.GoBackAction. This happens only on API 17 and
		// later, where script can reach only methods annotated with @JavascriptInterface.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) this.addJavascriptInterface(this, "GoBackAction");
		internalClient=new DelegatingWebViewClient();
		// super is required here because setWebViewClient is overridden to store only the caller's
		// client.
		super.setWebViewClient(internalClient);
		super.setVerticalScrollBarEnabled(false);
		this.requestFocus();

		if (customMimeTypes==null)
		{
			// The stored value is a semicolon-separated mime list. An empty value splits into one
			// empty element, which the check below turns back into null, so the built-in list
			// stays in use.
			SharedPreferences spf=appContext.getSharedPreferences("webview_mimetype", Context.MODE_PRIVATE);
			String str=spf.getString("webview_mimetype", "");
			Logger4.debug("NativeWebView", "support minitype:"+str);
			customMimeTypes=str.split(";");
			if(customMimeTypes==null||customMimeTypes.length<=0||customMimeTypes[0].length()<=0)
			{
				customMimeTypes=null;
			}
			else
			{
				supportedMimeTypes=customMimeTypes;
			}
		}
		WebSettings bset = this.getSettings();
		bset.setAllowFileAccess(true);
		bset.setJavaScriptEnabled(true);
		bset.setSavePassword(false);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR) bset.setDatabaseEnabled(true);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR_MR1) bset.setDomStorageEnabled(true);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR) bset.setGeolocationEnabled(true);
	}
	final private int defaultCode=200;
	/**
	 * Every public URL load goes through the native downloader with the resource cache enabled.
	 * The Accept-Language header is added only on Froyo and later.
	 */
	public void loadUrl(String url)
	{
		if (alive)
		{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO)
		{
			Map<String,String> headers= new HashMap<String,String>();
			headers.put("Accept-Language", "zh-cn, en-US");
			this.loadUrlInternal(url,headers,true);
		}
		else
		{
			this.loadUrlInternal(url,null,true);
		}
		}
	}

	/**
	 * During a download, or with no WebView URL, the tracked page is downloaded again with the
	 * last request's headers. A shown page without the marker is reloaded by the WebView itself. A
	 * tagged page is downloaded again from the unmarked address, without extra headers.
	 */
	public void reloadWithCache(boolean enableResCache)
	{
		if(alive){
			String url=super.getUrl();
			if (this.loading || (url==null))
			{
				this.loadUrlInternal(this.currentUrl,this.requestHeaders,enableResCache);
				Logger4.debug("NativeWebView", "reload & loading: "+this.currentUrl);
			}
			else
			{
				int idx=url.indexOf("&pagestart=true");
				if(idx==-1) idx=url.indexOf("?pagestart=true");
				if(idx==-1)
				{
					super.reload();
					Logger4.debug("NativeWebView", "reload & post： "+url);
				}
				else
				{
					Logger4.debug("NativeWebView", "reload & get: "+url.substring(0, idx));
					this.loadUrlInternal(url.substring(0, idx),null,enableResCache);
				}
			}
		}
	}
	
	/**
	 * Routes the platform reload to a fresh native download with the resource cache off.
	 */
	public void reload()
	{
		reloadWithCache(false);
	}

	/**
	 * Cancels any download first by bumping loadToken and detaching the loader, so a late result
	 * is dropped. If a download was pending, the current page stays and a finish is reported,
	 * because the pending page was never handed to the WebView. Otherwise the WebView steps back,
	 * and currentUrl is taken from the previous history entry.
	 */
	public void goBack()
	{
		if(alive)
		{
			loadToken++;
			if(loader!=null)
			{
				loader.release();
				loader.clearHeaders();
				loader.setListener(null);
			}
			if(loading)
			{
				// Called before loading is cleared, so getUrl yields the pending currentUrl. The
				// delegate then forwards it only when startedSameUrl is set.
				internalClient.onPageFinished(this, this.getUrl());
				loading=false;
				String url=super.getUrl();
				if (url!=null)
				{
					int idx=url.indexOf("&pagestart=true");
					if(idx==-1) idx=url.indexOf("?pagestart=true");
					if(idx!=-1) this.currentUrl=url.substring(0, idx);
					Logger4.debug("NativeWebView", "goBack isloading: "+url);
				}
			}
			else if(this.canGoBack())
			{
				android.webkit.WebBackForwardList list=this.copyBackForwardList();
				android.webkit.WebHistoryItem item=list.getItemAtIndex(list.getCurrentIndex()-1);
				String url=item.getUrl();
				if (url!=null)
				{
					int idx=url.indexOf("&pagestart=true");
					if(idx==-1) idx=url.indexOf("?pagestart=true");
					// currentUrl changes only for tagged entries, and the WebView steps back only
					// when the entry has a URL.
					if(idx!=-1) this.currentUrl=url.substring(0, idx);
					Logger4.debug("NativeWebView", "goBack: "+url);
					super.goBack();
				}
			}
		}
	}
	
	/**
	 * While a download is pending, counts below -1 are shortened by one (for example -3 becomes
	 * -2). A count of -1 reports the pending page finished and still steps back one. A count of
	 * zero or more returns at once, after the loader has already been detached.
	 */
	public void goBackOrForward(int steps)
	{
		if(alive)
		{
			if(steps!=0) loadToken++;
			if(loader!=null)
			{
				loader.release();
				loader.clearHeaders();
				loader.setListener(null);
			}
			if(loading)
			{
				if(steps<-1) steps++;
				else if(steps<0) internalClient.onPageFinished(this, super.getUrl());
				else  return;
			}
			if(this.canGoBackOrForward(steps))
			{
				android.webkit.WebBackForwardList list=this.copyBackForwardList();
				android.webkit.WebHistoryItem item=list.getItemAtIndex(list.getCurrentIndex()+steps);
				String url=item.getUrl();
				if (url!=null)
				{
					int idx=url.indexOf("&pagestart=true");
					if(idx==-1) idx=url.indexOf("?pagestart=true");
					if(idx!=-1) this.currentUrl=url.substring(0, idx);
					Logger4.debug("NativeWebView", "goBackOrForward: "+url);
				}
				super.goBackOrForward(steps);
			}
		}
	}

	/**
	 * Invalidates the pending download in the same way as goBack, then stops the WebView's own
	 * loading.
	 */
	public void stopLoading()
	{
		if(alive)
		{
			loadToken++;
			if(loader!=null)
			{
				loader.release();
				loader.clearHeaders();
				loader.setListener(null);
			}
			loading=false;
			super.stopLoading();
		}
	}

	/**
	 * Shared by all three load paths, so the reflective swap runs only once per instance.
	 */
	private boolean contextPatched=false; // 需要在destroy中恢复这些context
	/**
	 * True from the start of a native download until handleMessage gets a -400 or 200 result, or
	 * the load is cancelled. While it is true, getCurrentUrl and reloadWithCache use currentUrl.
	 */
	private boolean loading;
	/**
	 * Passed to the user client in place of the isReload flag of doUpdateVisitedHistory.
	 */
	private boolean sameUrl;
	/**
	 * Headers of the latest download, kept so reloadWithCache can repeat them.
	 */
	private Map<String, String> requestHeaders=null;
	private long loadStartTime=0;
	/**
	 * data and javascript URLs go straight to the WebView without touching download state. Any
	 * other URL detaches the previous loader, takes a new token, records currentUrl, starts an
	 * HtmlDownloader and reports onPageStarted to the user client.
	 */
	private void loadUrlInternal(String url,Map<String,String> headers, boolean enableCache)
	{
		if(alive)
		{
			if(!contextPatched)
			{
				contextPatched=true;
				try
				{
					Field field=View.class.getDeclaredField("mContext");
					field.set(this, this.getRootView().getContext());
					Logger4.debug("NativeWebView", "set Context");
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
					{
						field=WebView.class.getDeclaredField("mProvider");
						field.setAccessible(true);
						Object webViewClassic=field.get(this);
						field=webViewClassic.getClass().getDeclaredField("mContext");
						field.setAccessible(true);
						field.set(webViewClassic,this.getRootView().getContext());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Compared before currentUrl is overwritten below, so loading the address already
			// shown sets sameUrl.
			if (url!=null && url.equals(currentUrl)) sameUrl=true;
			else sameUrl=false;
			if(url!=null && (url.toLowerCase().startsWith("data")||url.toLowerCase().startsWith("javascript")))
			{
				super.loadUrl(url);
			}
			else
			{
				if(loader!=null)
				{
					loader.release();
					loader.clearHeaders();
					loader.setListener(null);
				}
				loadToken++;
				currentUrl=url;
				loading=true;
				requestHeaders=null;
				if(headers!=null)
				{
					// Copied so the Cookie entry added below does not alter the caller's map.
					requestHeaders=new HashMap<String,String>(headers);
				}
				else
				{
					requestHeaders=new HashMap<String,String>();
				}
				// Cookies are read from the WebView cookie store and sent as a header because the
				// download happens outside the WebView. A missing cookie is logged and sent as a
				// statistics event.
				String cookie=CookieManager.getInstance().getCookie(url);
				if(!TextUtils.isEmpty(cookie))
				{
					Logger4.debug("NativeWebView", "get cookie");
					requestHeaders.put("Cookie", cookie);
				}
				else
				{
					String msg="can not get the cookie from url:"+url;
					Logger4.error("NativeWebView", msg);
					TBS.Ext.commitEvent("NativeWebView", SDKConstants.ID_PAGE_NATIVE_WEBVIEW, msg);
				}
				loader=new HtmlDownloader(appContext,getSettings().getUserAgentString(),this,requestHeaders,url,loadToken,enableCache);
				new TaskRunner(loader, 1).start();
				// Reported here because the WebView receives nothing until handleMessage loads the
				// body.
				if (userClient!=null && alive) userClient.onPageStarted(this, url,null);
				loadStartTime=System.currentTimeMillis();
			}
		}
	}
	private WebViewClient userClient;
	private DelegatingWebViewClient internalClient;
	/**
	 * Changes only the target that internalClient forwards to. With null, the delegate falls back
	 * to default WebViewClient behaviour.
	 */
	public void setWebViewClient(WebViewClient client)
	{
		userClient=client;
	}
	/**
	 * Runs once, because alive gates any repeat call. It puts the application context back into
	 * the view, and into the provider on Jelly Bean and later unless the brand contains "sami". It
	 * then detaches the loader and clients and marks the view dead, so later messages and
	 * callbacks are ignored. Finally it invokes a public freeMemory method found by reflection
	 * before the platform destroy. Reflection failures are printed and skipped.
	 */
	public void destroy()
	{
		if(alive)
		{
			try
			{
				Field field=View.class.getDeclaredField("mContext");
				field.set(this, appContext);
				if ((Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
						&&(!Build.BRAND.toLowerCase().contains("sami"))){
					field=WebView.class.getDeclaredField("mProvider");
					field.setAccessible(true);
					Object webViewClassic=field.get(this);
					field=webViewClassic.getClass().getDeclaredField("mContext"); // mContext在mProvider.mContext中
					field.setAccessible(true);
					field.set(webViewClassic,appContext);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if(loader!=null)
			{
				loader.setListener(null);
				loader.clearHeaders();
				loader=null;
			}
			userClient=null;
			this.setWebChromeClient(null);
			// Because setWebViewClient is overridden, this only clears userClient again;
			// internalClient stays installed.
			this.setWebViewClient(null);
			this.alive=false;
			try
			{
				Class<? extends NativeWebView> clazz=this.getClass();
				clazz.getMethod("freeMemory").invoke(this);
				Logger4.debug("NativeWebView","freeMemory");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			super.destroy();
		}
	}
	/**
	 * Installed as the platform client. Most callbacks reach userClient only while the view is
	 * alive, and otherwise get default WebViewClient behaviour.
	 */
	class DelegatingWebViewClient extends WebViewClient{
		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg,Message continueMsg)
		{
			if(userClient!=null&&alive)userClient.onTooManyRedirects(view, cancelMsg, continueMsg);
			else super.onTooManyRedirects(view, cancelMsg, continueMsg);
		}
		@Override
		public void onFormResubmission(WebView view, Message dontResend,Message resend)
		{
			if(userClient!=null&&alive)userClient.onFormResubmission(view, dontResend, resend);
			else super.onFormResubmission(view, dontResend, resend);
		}
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,boolean isReload)
		{
			// The platform isReload flag is replaced by sameUrl, which is true when the last
			// native load targeted the address already tracked.
			if(userClient!=null&&alive)userClient.doUpdateVisitedHistory(view, url, sameUrl);
			else super.doUpdateVisitedHistory(view, url, sameUrl);
		}
		@Override
		public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error)
		{
			// Each SSL error is sent as a statistics event with the error text and page URL before
			// it is forwarded.
			TBS.Ext.commitEvent("onReceivedSslError_nativewebview", SDKConstants.ID_PAGE_NW_SSLERROR, "error:"+error.toString()+" url:"+view.getUrl());
			if(userClient!=null)userClient.onReceivedSslError(view, handler, error);
			else super.onReceivedSslError(view, handler, error);
		}
		@Override
		public void onReceivedHttpAuthRequest(WebView view,HttpAuthHandler handler, String host, String realm)
		{
			if(userClient!=null&&alive)userClient.onReceivedHttpAuthRequest(view, handler, host, realm);
			else super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
		{
			return (userClient!=null&&alive)?userClient.shouldOverrideKeyEvent(view, event):super.shouldOverrideKeyEvent(view, event);
		}
		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event)
		{
			if(userClient!=null&&alive)userClient.onUnhandledKeyEvent(view, event);
			else super.onUnhandledKeyEvent(view, event);
		}
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale)
		{
			if(userClient!=null&&alive)userClient.onScaleChanged(view, oldScale, newScale);
			else super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			try
			{
				if(userClient!=null&&alive)
				{
					if (!userClient.shouldOverrideUrlLoading(view, url))
					{
						if (url.startsWith("mailto:") || url.startsWith("tel:"))
						{
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							// Starting an activity from a context that may not be an activity
							// requires FLAG_ACTIVITY_NEW_TASK.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							view.getContext().startActivity(intent);
						}
						else if (url.startsWith("wtai://wp/mc"))
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("wtai://wp/mc;", "tel:")));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							view.getContext().startActivity(intent);
						}
						else NativeWebView.this.loadUrl(url);
					}
				}
				else
				{
					if (url.startsWith("mailto:") || url.startsWith("tel:"))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						view.getContext().startActivity(intent);
					}
					else
					{
						NativeWebView.this.loadUrl(url);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}

		/**
		 * Set when the WebView starts a page equal to currentUrl, so the matching onPageFinished
		 * is still forwarded.
		 */
		private boolean startedSameUrl=false;
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Starts of tagged pages are swallowed because loadUrlInternal already reported
			// onPageStarted for the unmarked address.
			if(userClient!=null&&!url.contains("pagestart")&&alive)
			{
				startedSameUrl=url.equals(currentUrl);
				userClient.onPageStarted(view, url, favicon);
			}
			else super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Tagged pages never equal currentUrl, so their finish is forwarded. A finish for the
			// tracked address itself is forwarded only after a matching start, and that start flag
			// is then reset.
			if(userClient!= null&&alive && (startedSameUrl || !url.equals(currentUrl)))
			{
				startedSameUrl=false;
				userClient.onPageFinished(view, url);
			}
			else super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			if(userClient!=null&&alive)userClient.onLoadResource(view, url);
			else super.onLoadResource(view, url);
		}

		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
		{
			if(userClient!=null&&alive)userClient.onReceivedError(view, errorCode, description, failingUrl);
			else super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	/**
	 * Called by page script on a thread other than the UI thread. It only posts message 1016, so
	 * the user client is called from the main looper.
	 */
	@JavascriptInterface
	public void htmlFinsh()
	{
		handler.sendEmptyMessage(1016);
	}

	/**
	 * Set true in initView, and it lets handleMessage add the DOMContentLoaded hook.
	 */
	private boolean injectFinishScript;
	/**
	 * Returns data unchanged if it already contains the htmlFinsh call or has no lowercase
	 * </body>. Otherwise it inserts a script before </body> that calls htmlFinsh when
	 * DOMContentLoaded fires.
	 */
	private String injectFinishScript(String data)
	{
		// 这里只负责dom解析结束，后面图片的DOMContentLoaded是不负责的。
		String script="window.GoBackAction.htmlFinsh();\n";
		String script2="<script type=\"text/javascript\">document.addEventListener( \"DOMContentLoaded\", function() { window.GoBackAction.htmlFinsh(); }, false ); </script>";
		int idx=data.indexOf(script);
		if(idx==-1){
			idx=data.indexOf("</body>");
			if(idx!=-1){
				StringBuffer buf=new StringBuffer();
				buf.append(data.substring(0, idx));
				buf.append(script2);
				buf.append(data.substring(idx));
				data=buf.toString(); // 必须赋值回去，因为是String类型。
			}
		}
		return data;
	}
	
	/**
	 * Results whose key differs from the current loadToken are dropped. The header map carries
	 * HTTP headers along with entries such as url, con_res, response-code and html_content. This
	 * method adds mimetype and base64_data, stores set-cookie, and posts the map as message 200,
	 * or -400 for an unsupported type.
	 */
	@Override
	public void onDownloaded(byte[] data, Map<String, String> headers,int key)
	{
		if(key==loadToken)
		{
			Message msg=Message.obtain();
			msg.arg1=key;
			// A con_res of -2006 posts message -601, and -2007 posts -602. Both skip all body
			// handling.
			if(headers.containsKey("con_res")){
				int code =Integer.parseInt(headers.get("con_res"));
				if(code == -2006){
					msg.what=-601;
					msg.obj=headers;
					handler.sendMessage(msg);
					return;
				}
				else if(code == -2007){
					msg.what=-602;
					msg.obj=headers;
					handler.sendMessage(msg);
					return;
				}
			}
			// The first supported type contained in the content-type wins. For example, text/html;
			// charset=utf-8 records mimetype text/html. A missing content-type is not rejected and
			// leaves mimetype unset.
			String mimeType=headers.get("content-type");
			boolean bSupportedType = false;
			if (mimeType!=null && mimeType.length()>0){
				int iCount = supportedMimeTypes.length;
				for (int i=0; i<iCount; ++i){
					if (mimeType.toLowerCase().contains(supportedMimeTypes[i])){
						headers.put("mimetype", supportedMimeTypes[i]);
						bSupportedType = true;
						break;
					}
				}
			}
			if (mimeType != null && !bSupportedType){ 
				Logger4.debug("NativeWebView", "unsupport minitype:"+mimeType);
				msg.what=-400;
				msg.obj=headers.get("url");
				handler.sendMessage(msg);
			} else {
				// Image bodies are base64-encoded only when the raw content-type equals one of the
				// three image types, ignoring case.
				if (mimeType != null
					&& (mimeType.equalsIgnoreCase("image/gif")
					|| mimeType.equalsIgnoreCase("image/jpeg")
					|| mimeType.equalsIgnoreCase("image/png")))
				{
					byte[] buffer=Base64Encoder.encode(data);
					headers.put("base64_data", new String(buffer));
				}
				// Stored under currentUrl, and only when the cookie manager accepts cookies.
				String cookies=headers.get("set-cookie");
				if(cookies!=null)
				{
					CookieManager manager=CookieManager.getInstance();
					if(manager.acceptCookie())
					{
						manager.setCookie(currentUrl, cookies);
						CookieSyncManager.getInstance().sync();
					}
				}
				msg.what=200;
				msg.obj=headers;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * loading is cleared for -400 and 200 even when the token is stale, but the user client is
	 * called only for the current token. Returns true for the SSL cases and redirects, and false
	 * otherwise.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case -601: //证书错误
				if(sslErrorListener!=null){
					int errorCode = msg.what;
					sslErrorListener.onSslError(errorCode);
				}

				return true;
			case -602: //证书错误
				if(sslErrorListener!=null){
					// Both SSL codes reach the listener as -601.
					int errorCode = -601;
					sslErrorListener.onSslError(errorCode);
				}

				return true;

			case -400:
				loading = false;
				if(this.loadToken==msg.arg1&&userClient!=null&&alive)userClient.onReceivedError(this, -400, "unsupported mini type", (String)msg.obj);
				if(loader!=null) loader.clearHeaders();
				break;
			
			case 200:
				loading = false;
				if(this.loadToken==msg.arg1&&alive)
				{
					@SuppressWarnings("unchecked")
					Map<String, String> headers=(Map<String, String>)msg.obj;
					String url=headers.get("url");
					int code=-1;
					if(headers.containsKey("response-code"))code=Integer.parseInt(headers.get("response-code"));
					Logger4.info("NativeWebView", "html_code:"+code);
					if(code>=300&&code<400&&headers.containsKey("location"))
					{
						Logger4.info("NativeWebView", "redirect:"+code);
						internalClient.shouldOverrideUrlLoading(this, headers.get("location"));
						return true; //重定向，不再处理返回内容。
					}

					String data=headers.get("html_content");
					// A missing body or response-code is reported as error 400 with the original
					// URL.
					if(data == null || code == -1)
					{
						if(userClient!=null&&alive)userClient.onReceivedError(this, 400, "HTML下载失败", url);
					}
					else
					{
						String mtype=headers.get("mimetype");
						if(mtype!=null)mtype=mtype.toLowerCase();
						if (syncCookies)
						{
							String cook=headers.get("set-cookie");
							if(cook!=null) CookieManager.getInstance().setCookie(url, cook);
						}
						Uri uri=Uri.parse(url);
						Uri.Builder builder=uri.buildUpon();
						String path=uri.getPath(); // 通过Uri当前path取值，不需要自己进行特殊字符转换。
						if(path==null||path.length()==0)
						{
							builder.appendPath("");
						}
						builder.appendQueryParameter("pagestart", "true");
						url=builder.toString();
						// HTML first passes through the ResLocalizer. The finish hook is injected,
						// and onPageFinished sent at once, only when no CSS or JS resource URLs
						// are found in the markup.
						if(mtype!=null&&mtype.equalsIgnoreCase("text/html"))
						{
							if(htmlProcessor!=null)
							{
								data=htmlProcessor.localize(data, 0, appContext);
							}
							String[] urls=ResUtil.extractResUrls(data, ResUtil.CSS_FILTER|ResUtil.JS_FILTER);
							if (injectFinishScript && (urls==null||urls.length==0)) data=injectFinishScript(data);
							// super is called directly, skipping this class's alive check and
							// context swap. The charset passed is the JVM's file.encoding
							// property.
							super.loadDataWithBaseURL(url, data, headers.get("mimetype"), System.getProperty("file.encoding"), url);
							if((urls==null||urls.length==0) && userClient!=null&&alive) userClient.onPageFinished(this, url);

						}
						else if(mtype!=null&&(mtype.equalsIgnoreCase("image/gif")||mtype.equalsIgnoreCase("image/jpeg")||mtype.equalsIgnoreCase("image/png")))
						{
							String buf= headers.get("base64_data");
							if(buf==null)
							{
								if(userClient!=null&&alive)userClient.onReceivedError(this, 400, "HTML下载失败", url);
							}
							else
							{
								// An image is shown by wrapping its base64 body in an img tag with
								// a data URI, loaded as text/html.
								StringBuffer tbuf=new StringBuffer();
								tbuf.append("<img src=\"data:");
								tbuf.append(mtype);
								tbuf.append(";base64,");
								tbuf.append(new String(buf));
								tbuf.append("\"/>");
								super.loadDataWithBaseURL(url, tbuf.toString(), "text/html", System.getProperty("file.encoding"), url);
							}
						}
						else
						{
							super.loadDataWithBaseURL(url, data, headers.get("mimetype"), System.getProperty("file.encoding"), url);
						}
						Logger4.info("NativeWebView", "dom downloaded time:"+(System.currentTimeMillis()-loadStartTime));
					}
				}
				 if(loader!=null) loader.clearHeaders();
				break;
				
			// Posted by htmlFinsh. The user client receives the fixed string "htmlfinsh:" as the
			// URL.
			case 1016:
				if(userClient!=null&&alive)userClient.onPageFinished(this, "htmlfinsh:");
				break;
		}
		return false;
	}
}
