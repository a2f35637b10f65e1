package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.model.UserPageInfo;

/**
 * user page manager
 */
public class UserPageManager {

	/**
	 * get user page model via userId and dataId
	 * 
	 * @return user page model
	 */
	public static UserPageInfo getUserPage(Context ctx, String userId, String dataId) {
		// A cache miss returns a placeholder marked with page status -1 instead of null.
		UserPageInfo pageModel = UserPageCache.find(ctx, userId, dataId) ;
		if(pageModel == null){
			pageModel = UserPageInfo.createEmptyUserPageModel() ;
			pageModel.setUserId(userId) ;
			pageModel.setDataId(dataId) ;
			pageModel.setPageStatus(-1) ;
		}
		return pageModel ;
	}
	
	/**
	 * merge user page
	 * 
	 * @return true if successful; otherwise false
	 */
	public static boolean mergeUserPage(Context ctx, String dataId, UserPageInfo userPageModel){
		// userPageModel must be non-null. The given dataId overrides any dataId already on it.
		userPageModel.setDataId(dataId) ;
		// A placeholder status of -1 becomes 1 once the page is stored.
		if(userPageModel.getPageStatus() == -1)	{
			userPageModel.setPageStatus(1) ;
		}
		boolean result = false ;
		try{
			result = UserPageCache.merge(ctx, userPageModel) ;
		}catch(Throwable t){
			Logger2.debug(UserPageManager.class.getName(), "merge privacy page info error--->>>", t) ;
		}
		return result ;
	}
}
