/*
 * Static entry point to the SDK. init builds a DefaultOAuthProvider and a
 * DefaultServiceFactoryImpl around it, the sign-in methods forward to that provider, and each
 * service getter asks the factory for one implementation class. All state lives in static fields
 * shared across the process, so init must run before any service or sign-in call. The class also
 * builds a user agent string from the host app's version and device data, and holds an optional
 * Application, ETagProvider and ServiceClientFactory.
 */
package com.selrovel.sdk.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.lwut.LWSdkCustomUT;
import com.selrovel.sdk.android.service.AlbumService;
import com.selrovel.sdk.android.service.CloudAlbumService;
import com.selrovel.sdk.android.service.ContactService;
import com.selrovel.sdk.android.service.EventService;
import com.selrovel.sdk.android.service.ExternalSharingService;
import com.selrovel.sdk.android.service.FeedService;
import com.selrovel.sdk.android.service.FodderService;
import com.selrovel.sdk.android.service.ForwardService;
import com.selrovel.sdk.android.service.InternalService;
import com.selrovel.sdk.android.service.KnockService;
import com.selrovel.sdk.android.service.LocationService;
import com.selrovel.sdk.android.service.LotteryService;
import com.selrovel.sdk.android.service.MessageService;
import com.selrovel.sdk.android.service.NotificationService;
import com.selrovel.sdk.android.service.PaymentService;
import com.selrovel.sdk.android.service.PostService;
import com.selrovel.sdk.android.service.PublicPlatformService;
import com.selrovel.sdk.android.service.RelationshipService;
import com.selrovel.sdk.android.service.RemindService;
import com.selrovel.sdk.android.service.SearchService;
import com.selrovel.sdk.android.service.SliceUploadService;
import com.selrovel.sdk.android.service.StoryService;
import com.selrovel.sdk.android.service.UploadService;
import com.selrovel.sdk.android.service.UserService;
import com.selrovel.sdk.android.service.UserSettingService;
import com.selrovel.sdk.android.service.VoipMessageService;
import com.selrovel.sdk.android.service.WhiteListCheckService;
import com.selrovel.sdk.android.service.WhiteListService;
import com.selrovel.sdk.android.service.impl.AlbumServiceImpl;
import com.selrovel.sdk.android.service.impl.BatchMessageService;
import com.selrovel.sdk.android.service.impl.CloudAlbumServiceImpl;
import com.selrovel.sdk.android.service.impl.ContactServiceImpl;
import com.selrovel.sdk.android.service.impl.EventServiceImpl;
import com.selrovel.sdk.android.service.impl.ExternalSharingServiceImpl;
import com.selrovel.sdk.android.service.impl.FeedServiceImpl;
import com.selrovel.sdk.android.service.impl.FodderServiceImpl;
import com.selrovel.sdk.android.service.impl.ForwardServiceImpl;
import com.selrovel.sdk.android.service.impl.InternalServiceImpl;
import com.selrovel.sdk.android.service.impl.KnockServiceImpl;
import com.selrovel.sdk.android.service.impl.LbsMapServiceImpl;
import com.selrovel.sdk.android.service.impl.LocationServiceImpl;
import com.selrovel.sdk.android.service.impl.LotteryServiceImpl;
import com.selrovel.sdk.android.service.impl.MessageServiceImpl;
import com.selrovel.sdk.android.service.impl.NotificationServiceImpl;
import com.selrovel.sdk.android.service.impl.PaymentServiceImpl;
import com.selrovel.sdk.android.service.impl.PostServiceImpl;
import com.selrovel.sdk.android.service.impl.PublicPlatformServiceImpl;
import com.selrovel.sdk.android.service.impl.RelationshipServiceImpl;
import com.selrovel.sdk.android.service.impl.RemindServiceImpl;
import com.selrovel.sdk.android.service.impl.SearchServiceImpl;
import com.selrovel.sdk.android.service.impl.SliceUploadServiceImpl;
import com.selrovel.sdk.android.service.impl.StoryServiceImpl;
import com.selrovel.sdk.android.service.impl.UploadServiceImpl;
import com.selrovel.sdk.android.service.impl.UserServiceImpl;
import com.selrovel.sdk.android.service.impl.UserSettingServiceImpl;
import com.selrovel.sdk.android.service.impl.VoipMessageServiceImpl;
import com.selrovel.sdk.android.service.impl.WhiteListCheckServiceImpl;
import com.selrovel.sdk.android.service.impl.WhiteListServiceImpl;
import com.selrovel.sdk.android.spi.ServiceClientFactory;
import com.selrovel.sdk.android.spi.ServiceFactory;
import com.selrovel.sdk.android.spi.etag.DefaultETagProvider;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.impl.DefaultServiceFactoryImpl;
import com.selrovel.sdk.android.spi.oauth.DefaultOAuthProvider;
import com.selrovel.sdk.android.spi.oauth.OAuthToken;
import com.selrovel.sdk.android.spi.oauth.UserOAuthInfo;

import java.util.Locale;

public class Selrovel {
	
	public static final String VERSION = "5.0.4.9";

	/**
	 * Set only by the six-argument init and null otherwise; in that case getVersion receives null
	 * and buildUserAgent uses VERSION.
	 */
	private static Application application;

	/**
	 * Created together with factory in the first init and written only inside the synchronized
	 * init.
	 */
	private static OAuthProvider authProvider;

	/**
	 * Volatile so that isInit and the service getters on other threads see the factory once init
	 * has published it; null means not initialised.
	 */
	private static volatile ServiceFactory factory;

	/**
	 * Independent of init: null until setServiceClientFactory is called, and it can be replaced at
	 * any time.
	 */
	private static volatile ServiceClientFactory serviceClientFactory;

	/**
	 * Set by the four- and six-argument init, or filled lazily with a DefaultETagProvider by
	 * currentETagProvider.
	 */
	private static ETagProvider etagProvider;

	/**
	 * Passed to OAuthLifcycleListener.onAccessTokenExpired; it has a single redo method with no
	 * arguments and no result.
	 */
	public interface RedoTask {
		void redo();
	}

	/**
	 * Only the first call has any effect: once factory is non-null, later calls are ignored, so
	 * the provider keeps the first token store and listener. synchronized ensures that two racing
	 * first calls build only one provider.
	 */
	public static synchronized void init(UserOAuthInfo userOAuthInfo, OAuthProvider.OAuthTokenStore tokenStore,
			final OAuthProvider.OAuthLifcycleListener oauthLifcycleListener) {
		if (factory == null) {
			authProvider = new DefaultOAuthProvider(userOAuthInfo, tokenStore, oauthLifcycleListener);
			factory = new DefaultServiceFactoryImpl(authProvider);
		}
	}
    /*
	 * ETagProvider 用于存取外部定制的Etag
     */
    public static synchronized void init(UserOAuthInfo userOAuthInfo, OAuthProvider.OAuthTokenStore tokenStore,
                                         final OAuthProvider.OAuthLifcycleListener oauthLifcycleListener, ETagProvider tagProvider) {
        // Unlike the base init, this replaces the ETag provider on every call, even when the
        // factory already exists; passing null leaves currentETagProvider to create the default.
        init(userOAuthInfo, tokenStore, oauthLifcycleListener);
        etagProvider = tagProvider;
    }

	/*
	 * 初始化，并传入Application对象和自定义统计。
	 */
	public static synchronized void init(UserOAuthInfo userOAuthInfo, OAuthProvider.OAuthTokenStore tokenStore,
			final OAuthProvider.OAuthLifcycleListener oauthLifcycleListener, ETagProvider tagProvider,
			LWSdkCustomUT lwut, Application application) {
		// Runs the ETag overload first, so the three init levels chain; the application and the
		// custom statistics hook are also set on every call, not just the first.
		init(userOAuthInfo, tokenStore, oauthLifcycleListener, tagProvider);
		Selrovel.application = application;
		LWSdkCustomUT.init(lwut);
	}

	public static boolean isInit(){
		return factory != null;
	}

	/**
	 * Each sign-in method below forwards to currentOAuthProvider, so all of them throw
	 * RuntimeException before init.
	 */
	public static void authorize(Context context) {
		currentOAuthProvider().authorize(context);
	}

	public static void authorize(Context context, OAuthProvider.AuthorizeCallback authorizeCallback) {
		currentOAuthProvider().authorize(context, authorizeCallback);
	}

    public static void mobileRegister(final String mobile, final String token, final String passwd, final String name, final String avatarBig, final String utdid,
				final String security_token, final String gender
				, final Callback<OAuthToken>callback){
        currentOAuthProvider().mobileRegister(mobile,token,passwd,name,avatarBig,utdid,security_token,gender,callback);

    }

	public static void login(final String loginType, final String username, final String password,
							 final String token, final String uid, final String utdid,
							 final String security_token, final String smsCode, final String name,
							 final String avatar, final String session_id, final String auth_img_code
			, final String gender, final Callback<OAuthToken> callback) {
		// Arguments keep the same order as OAuthProvider.login; because all are strings,
		// reordering one side without the other swaps values without any compile error.
		currentOAuthProvider().login(loginType, username, password, token, uid, utdid, security_token, smsCode, name, avatar,
				session_id, auth_img_code, gender, callback);
	}

	public static void resetPassword(final String token, final String newPassword,
									 final String utdid,
									 final String security_token, final Callback<OAuthToken> callback) {
		currentOAuthProvider().resetPassword(token, newPassword, utdid, security_token, callback);
	}

	public static void logout() {
		currentOAuthProvider().logout();
	}

	public static void refreshAccessToken(final Callback<OAuthToken> callback) {
		currentOAuthProvider().refreshAccessToken(callback);
	}
	
	/**
	 * Blocks the caller and throws on failure, unlike the callback overload above.
	 */
	public static void refreshAccessToken() throws ServiceException, NetworkException {
		currentOAuthProvider().refreshAccessToken();
	}
	
	/**
	 * Fails fast with a RuntimeException when init has not run, rather than returning null.
	 */
	public static OAuthProvider currentOAuthProvider() {
		if (authProvider == null) {
			throw new RuntimeException("Please init LWAPI first . Usage : LWAPI.init(yourOAuthProvider).");
		}
		return authProvider;
	}
	
	/**
	 * On the first call with no provider set by init, this creates a DefaultETagProvider and keeps
	 * it for later calls.
	 */
	public static ETagProvider currentETagProvider() {
		if (etagProvider == null) {
            etagProvider = new DefaultETagProvider();
		}
		return etagProvider;
	}

	/**
	 * Each service getter looks up an implementation class in factory; before init factory is null
	 * and the call throws NullPointerException.
	 */
	public static UserService getUserService() {
		return factory.getService(UserServiceImpl.class);
	}
	
	public static NotificationService getNotificationService() {
		return factory.getService(NotificationServiceImpl.class);
	}
	
	public static RelationshipService getRelationshipService() {
		return factory.getService(RelationshipServiceImpl.class);
	}
	
	public static MessageService getMessageService() {
		return factory.getService(MessageServiceImpl.class);
	}
	
	public static FeedService getFeedService() {
		return factory.getService(FeedServiceImpl.class);
	}
	
	public static UserSettingService getUserSettingService() {
		return factory.getService(UserSettingServiceImpl.class);
	}

	public static PostService getPostService() {
		return factory.getService(PostServiceImpl.class);
	}
	
    public static AlbumService getAlbumService() {
        return factory.getService(AlbumServiceImpl.class);
    }
    
	public static EventService getEventService() {
		return factory.getService(EventServiceImpl.class);
	}
	
	public static SearchService getSearchService() {
		return factory.getService(SearchServiceImpl.class);
	}

	public static ForwardService getForwardService() {
		return factory.getService(ForwardServiceImpl.class);
	}
	
	public static InternalService getInternalService() {
		return factory.getService(InternalServiceImpl.class);
	}
	
	public static UploadService getUploadService() {
		return factory.getService(UploadServiceImpl.class);
	}
	
	public static RemindService getRemindService() {
		return factory.getService(RemindServiceImpl.class);
	}
	
	public static VoipMessageService getVoipMessageService() {
		return factory.getService(VoipMessageServiceImpl.class);
	}

	public static ContactService getContactService() {
		return factory.getService(ContactServiceImpl.class);
	}

	public static CloudAlbumService getCloudAPIAlbumService() {
		return factory.getService(CloudAlbumServiceImpl.class);
	}
	
	public static ExternalSharingService getExternalSharingService() {
		return factory.getService(ExternalSharingServiceImpl.class);
	}
	
	public static WhiteListService getWhiteListService() {
		return factory.getService(WhiteListServiceImpl.class);
	}
	
	public static SliceUploadService getSliceUploadService() {
		return factory.getService(SliceUploadServiceImpl.class);
	}
	
	public static PublicPlatformService getPublicPlatformService() {
		return factory.getService(PublicPlatformServiceImpl.class);
	}
	
	public static LotteryService getLotteryService() {
		return factory.getService(LotteryServiceImpl.class);
	}

	
	public static KnockService getKnockService() {
		return factory.getService(KnockServiceImpl.class);
	}

	public static LocationService getLocService() {
		return factory.getService(LocationServiceImpl.class);
	}
	
	/**
	 * This getter returns the implementation type itself rather than a service interface.
	 */
	public static LbsMapServiceImpl getLbsMapService() {
		return factory.getService(LbsMapServiceImpl.class);
	}
	public static WhiteListCheckService getWhiteListUrlService() {
		return factory.getService(WhiteListCheckServiceImpl.class);
	}
	
	public static StoryService getStoryService() {
		return factory.getService(StoryServiceImpl.class);
	}
	
	public static FodderService getFodderService() {
		return factory.getService(FodderServiceImpl.class);
	}
	
	/**
	 * Keyed by BatchMessageService, the one class looked up here whose name has no Impl suffix.
	 */
	public static BatchMessageService getBatchMessageService() {
		return factory.getService(BatchMessageService.class);
	}
	
	public static PaymentService getPaymentService(){
		return factory.getService(PaymentServiceImpl.class);
	}

	/**
	 * Returns null until setServiceClientFactory has been called.
	 */
	public static ServiceClientFactory getServiceClientFactory() {
		return serviceClientFactory;
	}

	public static void setServiceClientFactory(ServiceClientFactory scFactory) {
		serviceClientFactory = scFactory;
	}

	public static Application getApplication() {
		return application;
	}

	/**
	 * Format is "android <version> (<model>;<release>;<locale>)"; for example app version 2.3,
	 * model M1, release 12 and locale en_US give "android 2.3 (M1;12;en_US)". The char literals
	 * append as characters because the string on the left makes + concatenate.
	 */
	public static String buildUserAgent(){
		return "android" + ' ' + getVersion(application) + ' ' + '(' + Build.MODEL + ';' +
				Build.VERSION.RELEASE + ';' + Locale.getDefault().toString() + ')';
	}
	
	/**
	 * Returns the host app's versionName from its package info. It falls back to VERSION when
	 * context is null or the lookup throws NameNotFoundException, in which case the stack trace is
	 * printed.
	 */
	public static String getVersion(Context context)
	{
		String versionName = VERSION;
		if (context != null){
            try
            {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				versionName = pi.versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        return versionName;
	}
}
