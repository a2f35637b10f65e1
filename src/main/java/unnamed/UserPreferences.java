/*
 * Static wrappers over PreferenceUtils' SharedPreferences that scope every key to the current
 * user: buildKey appends "_" and the user id from AppContextHolder when one is set. Each write
 * uses its own editor and swallows any Throwable, so a failed write is silent. needCheckIn
 * combines two stored values to decide whether a check-in is still pending today.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class UserPreferences {
	
	public static boolean getBoolean(String key, boolean defaultValue) {
        return PreferenceUtils.getInstance().getBoolean(buildKey(key), defaultValue);
    }
    
    public static String getString(String key, String defaultValue) {
        return PreferenceUtils.getInstance().getStringWithDefault(buildKey(key), defaultValue);
    }

    /**
     * @param key
     *            缓存标识
     * @param value
     *            保存值
     */
    public static void putBoolean(String key, boolean value) {
        try {
            SharedPreferences.Editor edit = PreferenceUtils.getInstance().getPreferences().edit();
            edit.remove(buildKey(key));
            edit.putBoolean(buildKey(key), value);
			// apply writes to disk asynchronously and returns at once, while commit writes
			// synchronously.
			if(DisplayUtils.isAtLeast(9)) {
				edit.apply();
			} else {
				edit.commit();
			}
        } catch (Throwable t) {
        }
    }
    
    /**
     * @param key
     *            缓存标识
     * @param value
     *            保存值
     */
    public static void putString(String key, String value) {
        try {
            SharedPreferences.Editor edit = PreferenceUtils.getInstance().getPreferences().edit();
            edit.remove(buildKey(key));
            edit.putString(buildKey(key), value);
			if(DisplayUtils.isAtLeast(9)) {
				edit.apply();
			} else {
				edit.commit();
			}
        } catch (Throwable t) {
        }
    }
    
    public static void remove(String key) {
        try {
            SharedPreferences.Editor edit = PreferenceUtils.getInstance().getPreferences().edit();
            edit.remove(buildKey(key));
			if(DisplayUtils.isAtLeast(9)) {
				edit.apply();
			} else {
				edit.commit();
			}
        } catch (Throwable t) {
        }
    }
    
    /**
     * 是否需要签到
     */
    public static boolean needCheckIn(){
    	
    	boolean notifyStatus = false;
    	
    	// Returns false unless the "check_in" flag has been stored as true for this user.
    	notifyStatus = UserPreferences.getBoolean("check_in", false);
    	if(notifyStatus){
			String checkInDate = UserPreferences.getString("check_in_date", "");
			// Today's date in yyyy-MM-dd form, in the default time zone, is compared with the
			// stored "check_in_date"; an empty stored date never matches, so an enabled user with
			// no recorded check-in gets true.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String currentDate = df.format(new Date());
			
			//判断是否已签到
			if(checkInDate.equals(currentDate)){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}

    }
        
    /**
     * Example: key "check_in" with user id "42" becomes "check_in_42". With no user id the key is
     * used unchanged, so values saved before a user id is set are not seen once one is.
     */
    private static String buildKey(String key) {
    	if (!TextUtils.isEmpty(AppContextHolder.getInstance().getUserId())) {
    		return key + "_" + AppContextHolder.getInstance().getUserId();
		}
    	return key;
    }

}
