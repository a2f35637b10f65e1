/*
 * Caches emotion packages per user in a repository built for EmotionPackageBean, turning each row
 * into an EmoiPackageModel with toModel and each model back into ContentValues with
 * toContentValues. Every query binds user_id plus other positional arguments and runs through
 * queryWithOrder, which by default orders by _pckordusr and then _pckord. The merge methods look a
 * row up by user_id and data_id, then update it if it exists or insert it if not. toContentValues
 * leaves out _pckordusr, _new and _pckstatus when the model holds -1, -1 or 0, so those values
 * never overwrite the stored ones on update.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.android.babylon.dao.db.bean.EmotionPackageBean;
import com.alibaba.android.babylon.model.EmoiPackageModel;

import java.util.List;

public class EmotionPackageDao extends CacheRepositoryBase {

	/**
	 * Default order for list queries: the _pckordusr value first, with _pckord breaking ties.
	 */
	private static final String SORT_ORDER = "_pckordusr ASC , _pckord ASC";

	public final static String getSortOrder() {
		return SORT_ORDER;
	}

	private static String selectionByTypeAndDataId() {
		return "user_id=? AND _pcktype = ? AND data_id= ?";
	}
	
	private static String selectionByUserAndDataId() {
		return "user_id=? AND data_id= ?";
	}


	/**
	 * Builds one OR-ed _pckstatus term per status inside parentheses, after a user_id term. For
	 * example, statusLen 2 gives "user_id=? AND (  _pckstatus= ?  OR _pckstatus= ?  ) ". It
	 * expects statusLen of at least 1 so the group holds a term.
	 */
	private static String buildStatusSelection(int statusLen) {
		String andS = " ";
		StringBuilder sBuilder = new StringBuilder("user_id=? AND ( ");
		for (int i = 0; i < statusLen; i++) {
			sBuilder.append(andS);
			sBuilder.append("_pckstatus").append("= ? ");
			andS = " OR ";
		}
		sBuilder.append(" ) ");
		return sBuilder.toString();
	}

	/**
	 * Builds the arguments in the same order as the placeholders from buildStatusSelection: the
	 * user id first, then each status as a string. For example, "u" with {1, 2} gives ["u", "1",
	 * "2"]. Both builders must get the same status array.
	 */
	private static String[] buildSelectionArgs(String userId, int[] status) {
		String[] ss = new String[status.length + 1];
		ss[0] = userId;
		for (int i = 0; i < status.length; i++) {
			ss[i + 1] = String.valueOf(status[i]);
		}
		return ss;
	}
	
	private static List<EmoiPackageModel> queryByWhere(String selection,
			String[] selectionArgs) {
		return queryWithOrder(selection, selectionArgs, getSortOrder());
	}

	/**
	 * Runs query3 and maps each bean to a model. A null sortOrder, as queryPackage passes, leaves
	 * the row order to the query.
	 */
	private static List<EmoiPackageModel> queryWithOrder(String selection,
			String[] selectionArgs, String sortOrder) {
		return createRepository(EmotionPackageBean.class)
				.query3(selection, selectionArgs, sortOrder,null)
				.map(new Converter2<EmotionPackageBean, EmoiPackageModel>() {
					@Override
					public EmoiPackageModel convert(EmotionPackageBean object) {
						// A desc_type of 3 is rewritten to 0 on the bean before conversion, so
						// returned models never carry 3. Only the in-memory bean changes, not the
						// stored row.
						if (object.desc_type == 3) {
							object.desc_type = 0;
						}
						return toModel(object);
					}
				});
	}


	public static List<EmoiPackageModel> queryByStatus(Context context,
			String userId, int[] status) {
		String selection = buildStatusSelection(status.length);
		String[] selectionArgs = buildSelectionArgs(userId, status);
		return queryByWhere(selection, selectionArgs);
	}

	public static List<EmoiPackageModel> queryByStatusNewestFirst(
			Context context, String userId, int[] status) {
		// Replaces the default ordering with _addedtime alone, newest first.
		String sortOrder = "_addedtime" + " DESC  ";
		String selection = buildStatusSelection(status.length);
		String[] selectionArgs = buildSelectionArgs(userId, status);
		return queryWithOrder(selection, selectionArgs, sortOrder);
	}

	public static List<EmoiPackageModel> queryDefaultPackages(Context context,
			String userId) {
		String sortOrder = "_addedtime" + " DESC  ";
		String selection = "user_id= ? AND _pcktype = ? AND data_id !=1 AND data_id !=4  ";
		// The type is bound as the string "3" against _pcktype. The data_id exclusions are written
		// into the SQL rather than bound.
		String[] selectionArgs = new String[] { userId, "3" };
		return queryWithOrder(selection, selectionArgs, sortOrder);
	}

	public static EmoiPackageModel queryPackage(Context context, String userId,
			int packType, String cid) {
		String selection = selectionByTypeAndDataId();
		// packType is turned into a string by concatenation so it can be bound as an argument.
		String[] selectionArgs = new String[] { userId, packType + "", cid };
		List<EmoiPackageModel> list = queryWithOrder(selection, selectionArgs,
				null);
		// Returns only the first match, or null when nothing matches. No sort order is given, so
		// if several rows match, the query decides which comes first.
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	public static boolean mergePackage(Context context, String userId,
			EmoiPackageModel emoiPackage) {
		// Delegates with notification turned off.
		return mergePackage(context, userId, emoiPackage, false);
	}

	public static boolean mergePackage(Context context, String userId,
			EmoiPackageModel emoiPackage, @Deprecated boolean isNotifychange) {
		boolean isSucces = false;
		try {
			String selection = selectionByUserAndDataId();
			// The existence check uses the model's own user id and data id.
			String[] selectionArgs = new String[] { emoiPackage.getUserId(),
					emoiPackage.getDataId() };
			DbRepository dbRepository = createRepository(EmotionPackageBean.class);
			boolean isExist=dbRepository.exists(selection, selectionArgs);
			if (isExist) {
				//同个表情包数据合并，newFlag 为-1不更新，值不为-1，怎更新
				emoiPackage.setNewFlag(-1);
				// Setting the new flag to -1 just above makes toContentValues leave out "_new".
				// The caller's model keeps -1 after the call.
				dbRepository.update2(toContentValues(emoiPackage), selection, selectionArgs);
			} else {
				dbRepository.insert2(toContentValues(emoiPackage));
			}
			// Observers of this class are notified only when the flag is set, and only after a
			// successful write.
			if(isNotifychange){
				notifyChange(EmotionPackageDao.class);
			}
			isSucces = true;
		} catch (Throwable tr) {
            // Any failure is logged and ends in false, including a null model, which throws inside
            // the try.
            logError("merge emotion package  error",tr);
		}
		return isSucces;
	}

	/**
	 * 合并，不包含newflag,status,pckordusr,pcktype 等状态信息
	 */
	public static boolean mergeExcludingFlags(Context context, String userId, EmoiPackageModel emoiPackage){
		boolean isSucces = false;
		// A null context returns false before any database access; mergePackage has no such check.
		if (null == context) {
			return isSucces;
		}
		try {
			String selection = selectionByUserAndDataId();
			String[] selectionArgs = new String[] { emoiPackage.getUserId(), emoiPackage.getDataId() };
			DbRepository dbRepository = createRepository(EmotionPackageBean.class);
			boolean isExist=dbRepository.exists(selection, selectionArgs);
			if (isExist) {
				// On update, the four state columns are removed so the stored values survive. The
				// insert path keeps them, subject to toContentValues leaving out sentinel values.
				ContentValues values = toContentValues(emoiPackage);
				values.remove("_new");
				values.remove("_pckstatus");
				values.remove("_pckordusr");
				values.remove("_pcktype");
				dbRepository.update2(values, selection, selectionArgs);
			} else {
				dbRepository.insert2(toContentValues(emoiPackage));
			}
			isSucces = true;
		} catch (Throwable tr) {
            logError("mergeExcludeFlagOrder emotion package  error",tr);
		}
		return isSucces;
	}

	/**
	 * Rewrites the three key columns with the values they already match, plus _new. It always
	 * returns true; there is no try, so a repository exception reaches the caller.
	 */
	public static boolean updateNewFlag(Context context, String userId,
			int packType, String cid, int newFlag) {
		String selection = selectionByTypeAndDataId();
		String[] selectionArgs = new String[] { userId, packType + "", cid };
		ContentValues values = new ContentValues();
		DbRepository dbRepository = createRepository(EmotionPackageBean.class);
		values.put("user_id", userId);
		values.put("_pcktype", packType);
		values.put("data_id", cid);
		values.put("_new", newFlag);
		dbRepository.update2(values, selection, selectionArgs);

		return true;
	}

	/**
	 * Same pattern as updateNewFlag, but for _pckstatus. It returns false only when context is
	 * null.
	 */
	public static boolean updateStatus(Context context, String userId,
			int packType, String cid, int status) {
		boolean result = false;
		if (context == null) {
			return false;
		}
		String selection = selectionByTypeAndDataId();
		String[] selectionArgs = new String[] { userId, packType + "", cid };
		DbRepository dbRepository = createRepository(EmotionPackageBean.class);
		ContentValues values = new ContentValues();
		values.put("user_id",userId);
		values.put("_pcktype",packType);
		values.put("data_id",cid);
		values.put("_pckstatus", status);
		dbRepository.update2(values,selection, selectionArgs);
		result = true;
		return result;
	}
	
	/**
	 * Merges one model at a time with no shared transaction. mergePackage swallows each failure,
	 * so one bad item does not stop the rest. The list must be non-null.
	 */
	public static void mergePackages(Context context, String userId,
			List<EmoiPackageModel> emoiList) {
		for (EmoiPackageModel emoiPackage : emoiList) {
			mergePackage(context, userId, emoiPackage);
		}
	}

	/**
	 * Only inserts, with no existence check. All conversions happen before the transaction begins.
	 * If an insert throws, setTransactionSuccessful2 is skipped while endTransaction2 still runs
	 * in finally.
	 */
	public static void saveAllPackages(Context context, List<EmoiPackageModel> list){
		if (null == list || list.size() == 0) {
			return;
		}
		DbRepository dbRepository = createRepository(EmotionPackageBean.class);
		ContentValues[] values = new ContentValues[list.size()];
		int i = 0;
		for (EmoiPackageModel packageModel : list) {
			values[i] = toContentValues(packageModel);
			i++;
		}
		try {
			dbRepository.beginTransaction2();
			for (ContentValues contentValues : values) {
				dbRepository.insert2(contentValues);
			}
			dbRepository.setTransactionSuccessful2();
		} finally {
			dbRepository.endTransaction2();
		}
	}

	/**
	 * Copies every bean field into a new model one to one. It is the reverse of toContentValues
	 * and must be kept in step with it when columns are added.
	 */
	private static EmoiPackageModel toModel(EmotionPackageBean localEmoiBean) {
		EmoiPackageModel emoiPackage = new EmoiPackageModel();

		emoiPackage.setId(localEmoiBean._id);
		emoiPackage.setUserId(localEmoiBean.userId);
		emoiPackage.setDataId(localEmoiBean.dataId);
		emoiPackage.setLstModify(localEmoiBean.lstModify);
		emoiPackage.setName(localEmoiBean.name);
		emoiPackage.setType(localEmoiBean.type);
		emoiPackage.setDesc(localEmoiBean.desc);
		emoiPackage.setIcon(localEmoiBean.icon);
		emoiPackage.setResUrl(localEmoiBean.resurl);
		emoiPackage.setAutoGet(localEmoiBean.autoget);
		emoiPackage.setOrder(localEmoiBean.order);
		emoiPackage.setOrdusr(localEmoiBean.ordusr);
		emoiPackage.setStatus(localEmoiBean.status);
		emoiPackage.setNewFlag(localEmoiBean.flagnew);

		emoiPackage.setPackageSize(localEmoiBean.package_size);
		emoiPackage.setAddedTime(localEmoiBean.added_time);

		emoiPackage.setPreviewEmotionUrls(localEmoiBean.preview_emotion_urls);
		emoiPackage.setAuthorName(localEmoiBean.author_name);
		emoiPackage.setAuthorAvatar(localEmoiBean.author_avatar);
		emoiPackage.setAuthorDesc(localEmoiBean.author_desc);
		emoiPackage.setAuthorPubId(localEmoiBean.author_pubid);
		emoiPackage.setHasFeed(localEmoiBean.has_feed);
		emoiPackage.setDescType(localEmoiBean.desc_type);

		return emoiPackage;
	}

	private static ContentValues toContentValues(EmoiPackageModel emoiPckModel) {
		ContentValues values = new ContentValues();
		values.put("user_id", emoiPckModel.getUserId());
		values.put("data_id", emoiPckModel.getDataId());
		values.put("lstmodify", emoiPckModel.getLstModify());
		values.put("_name", emoiPckModel.getName());
		values.put("_pcktype", emoiPckModel.getType());
		values.put("_desc", emoiPckModel.getDesc());
		values.put("_icon", emoiPckModel.getIcon());
		values.put("_resUrl", emoiPckModel.getResUrl());
		values.put("_autoGet", emoiPckModel.isAutoGet());
		values.put("_pckord", emoiPckModel.getOrder());
		int ordusr =emoiPckModel.getOrdusr();
		// -1 in ordusr means "leave the stored value". For example, a model with ordusr -1,
		// newFlag 2 and status 0 produces _new=2 but no _pckordusr and no _pckstatus.
		if (ordusr != -1) {
			values.put("_pckordusr", emoiPckModel.getOrdusr());
		}
		if (emoiPckModel.getNewFlag() != -1) {
			values.put("_new", emoiPckModel.getNewFlag());
		}
		// Status 0 is left out, so a model with no status never clears a stored one on update.
		if (emoiPckModel.getStatus() != 0) {
			values.put("_pckstatus", emoiPckModel.getStatus());
		}

		values.put("_size", emoiPckModel.getPackageSize());
		values.put("_addedtime", emoiPckModel.getAddedTime());

		values.put("_preemoiurls", emoiPckModel.getPreviewEmotionUrls());
		values.put("_authorname", emoiPckModel.getAuthorName());
		values.put("_authoravatar", emoiPckModel.getAuthorAvatar());
		values.put("_authoredsc", emoiPckModel.getAuthorDesc());
		values.put("_authorpubid", emoiPckModel.getAuthorPubId());
		values.put("_hasfeed", emoiPckModel.isHasFeed());
		values.put("_desctype", emoiPckModel.getDescType());
		return values;

	}

}
