/*
 * Handles a group-mapping push in two parts. handlerBiz saves the mappings under "values" on the
 * database-write pool and posts update_group_mapping_status. notify resolves the non-deleted
 * mappings to friend names through FriendsCache. It builds alert text listing as many short names
 * as fit a length cap, plus the total count, and shows it as a notification that opens the chat
 * tab.
 */
package com.alibaba.android.babylon.push.cmns;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.home.ActionBarTabCategory;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.alibaba.android.babylon.push.handler.PushHandler;
import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.GroupMappingVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UserSession;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.FriendContactDao;
import unnamed.FriendsCache;
import unnamed.Logger2;
import unnamed.ThreadPools;
import unnamed.CommandRequest;

public class FriendsGroupMappingHandler extends PushHandler {

	public FriendsGroupMappingHandler(Context context) {
		super(context);
	}
	
    private static final String TAG = "FriendsGroupMappingHandler";
	private static final Intent FriendIntent = new Intent("com.alibaba.android.selrovel.newmaintab");
    static {
    	FriendIntent.putExtra("menu_category",
    			ActionBarTabCategory.CHAT.getId());
    }

	@Override
	public String getTickerTitle() {
		return "";
	}

	/**
	 * The cap counts the characters of the joined names, plus one per separator. GLUE_CONTACT_TMPL
	 * takes the joined names and the full count; the single template takes one name.
	 */
	public static final String GLUED_NAME_LIST_SEP = "，";
	public static final int GLUED_NAME_LIST_LEN = 10;
	public static final String GLUE_CONTACT_TMPL = "%s等%d个好友已经加入了点点虫";
	public static final String GLUE_CONTACT_SINGLE_TMPL = "你的好友%s已经加入点点虫。";
	
	@Override
	public void notify(Map<String, Object> notify) {
        try {
            PendingIntent intent = PendingIntent.getActivity(context,
            		NotificationType.AUTO_ADDED_FRIEND_NOTIFICATION_ID, FriendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // headline is read with optString, so a missing key gives an empty string and the
            // default title is used.
            JSONObject jsonInfo = (JSONObject)notify.get("object");
            //noinspection ConstantConditions
            String headline = jsonInfo.optString("headline");

            List<String> nameList = findNameList(jsonInfo);
            // When no name resolves, nothing is shown and notifyLpn is skipped as well.
            if (nameList == null || nameList.size() == 0) {
            	Logger2.debug(TAG, "findNameList size is 0");
            	return;
            }
            String subTitle = composeGlueContactAlert(UserSession.getInstance().getUid(), nameList);
            notify(intent, 
            		NotificationType.AUTO_ADDED_FRIEND_NOTIFICATION_ID
            		, TextUtils.isEmpty(headline) ? "点点虫" : headline
            		, subTitle
            		, true
            		, ""
            		, null);
            
            notifyLpn(jsonInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Collects friend ids from each mapping under "values" that is not deleted and looks them up
	 * in FriendsCache. For each friend it keeps the alias when set and the plain name otherwise,
	 * and drops friends with neither. Returns null on a JSONException, which notify treats like an
	 * empty list.
	 */
	private List<String> findNameList(JSONObject jsonInfo) {
		try {
			List<String> nameList = new ArrayList<>();
			List<String> userIds = new ArrayList<>();
            JSONArray jsonArray = jsonInfo.getJSONArray("values");
            for (int i = 0; i < jsonArray.length(); ++i) {
            	GroupMappingVO dbmo = JSON.parseObject(
            			jsonArray.getJSONObject(i).toString(), GroupMappingVO.class);
            	if (!dbmo.isDeleted())
            		userIds.add(dbmo.getFriendId());
            }
            List<ConnectionVO> friends = FriendsCache.getFriendsByUids(userIds);
			for (int i = 0; i < friends.size(); ++i) {
				ConnectionVO cvo = friends.get(i);
				String name = null;
				if (!TextUtils.isEmpty(cvo.getAliasName())) {
					name = cvo.getAliasName();
				} else {
					name = cvo.getName();
				}
				if (!TextUtils.isEmpty(name)) {
					nameList.add(name);
				}
			}
			return nameList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
	}
	
	/**
	 * Orders strings by ascending length only. Names of equal length keep their input order
	 * because Collections.sort is stable.
	 */
	public static class StringLengthComparator 
		implements Comparator<String> {
		
		@Override
		public int compare(String lhs, String rhs) {
			return lhs.length() - rhs.length();
		}
	}
	
	/**
	 * Shared comparator that puts the shortest names first, so more of them fit within the length
	 * cap.
	 */
	public static StringLengthComparator comparator = new StringLengthComparator();

	@Override
	public void handlerBiz(Map<String, Object> biz) {
        try {
            final JSONObject jsonInfo = (JSONObject)biz.get("object");
            // FriendsCache.initHitCount runs before the save, and the status command is sent only
            // if the save succeeds; errors are logged. This path does not call notifyLpn; notify
            // does that.
            ThreadPools.getDbWritePool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
						FriendsCache.initHitCount();
                        FriendContactDao.saveGroupMappings(UserSession.getInstance().getUid(),
                                com.alibaba.fastjson.JSONArray.parseObject(jsonInfo.toString()).getJSONArray("values"));
						MessageSender.send(MainHandler.getInstance(), new CommandRequest("update_group_mapping_status", null));
                    } catch (Exception e) {
                        Logger2.warn(TAG, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger2.warn(TAG, e.getMessage());
        }
	}
	
	private String composeGlueContactAlert(String uid, String name) {
		return String.format(GLUE_CONTACT_SINGLE_TMPL, name);
	}
	
	/**
	 * With two or more names it always keeps the shortest one, then appends names while the
	 * running length stays within 10. Example: names of 3, 4 and 5 characters give 3, then 3+4+1=8
	 * (kept), then 8+5+1=14 (over), so two names appear with the count 3. Exactly one name uses
	 * the single template. An empty list would throw at get(0), but notify returns before calling
	 * it with one.
	 */
	private String composeGlueContactAlert(String uid, List<String> nameList) {
		if (nameList.size() != 1) {
			// The copy is sorted, so the caller's list stays intact. The count in the text uses
			// nameList's full size, including names left out.
			List<String> nameListCopy = new ArrayList<String>(nameList);
			Collections.sort(nameListCopy, comparator);
			StringBuilder s = new StringBuilder();
			String firstName = nameListCopy.get(0);
			int totalLen = firstName.length();
			s.append(firstName);
			for (int i = 1; i < nameListCopy.size(); i++) {
				String name = nameListCopy.get(i);
				totalLen += name.length() + 1;
				if (totalLen > GLUED_NAME_LIST_LEN) {
					break;
				}
				s.append(GLUED_NAME_LIST_SEP).append(name);
			}
			
			return String.format(GLUE_CONTACT_TMPL, s.toString(), nameList.size());
		}
		
		return composeGlueContactAlert(uid, nameList.get(0));
	}
}
