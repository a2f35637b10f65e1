/*
 * Keeps a per-user copy of the device phone book in a local table and tracks which entries were
 * uploaded. syncContacts loads stored rows for the current user, scans the device contacts,
 * returns new and changed entries and deletes stored rows whose cid no longer appears on the
 * device; the returned changes are not written here. mergeContact and bulkInsertContacts store
 * rows and set a per-user flag that needLoadContacts reads. Several methods take the user id from
 * AppContextHolder rather than a parameter.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alibaba.android.babylon.dao.db.bean.PhoneContactBean;
import com.alibaba.android.babylon.model.PhoneContactModel;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneContactManager extends CacheRepositoryBase {
	private final static String TAG = PhoneContactManager.class.getSimpleName() ;
	/**
	 * Built once when the class loads; mergeContact passes arguments as {userId, cid} to match it.
	 */
	private final static String keySelection = buildColumns("user_id", "cid") ;

	
	public static boolean needLoadContacts(Context ctx) {
		SelrovelCacheHelper helper = SelrovelCacheHelper.getInstance()  ;
		// The flag defaults to false, so this returns true until mergeContact or
		// bulkInsertContacts has saved it for the current user.
		return !helper.getBooleanStatus(AppContextHolder.getInstance().getUserId(), "has_load_phone_contact", false) ;
	}
	
	/**
	 * update relation by pointedUserId
	 */
	public static boolean updateRelationByFid(Context context, String userId, String uid, String relation) {
		// Rows are matched by the linked uid, not by cid, so every stored contact carrying that
		// uid is updated. Errors are logged and true is returned either way.
		String selection = buildColumns("user_id", "uid") ;
		String []selectionArgs = {userId, uid} ;
		try{
			ContentValues values = new ContentValues() ;
			values.put("relation", relation) ;
			values.put("lstModify", System.currentTimeMillis()) ;
			DbRepository<PhoneContactBean> repository = createRepository(PhoneContactBean.class) ;
			repository.update2(values, selection, selectionArgs) ;
		}catch(Exception e){
			logError("updateRelationByFid error", e) ;
		}
		return true ;
	}
	
	public static boolean deleteByCid(Context context, String cid) {
		String selection = buildColumns("user_id", "cid") ;
		String []selectionArgs = {AppContextHolder.getInstance().getUserId(), cid} ;
		
		try{
			DbRepository<PhoneContactBean> repository = createRepository(PhoneContactBean.class) ;
			repository.delete2(selection, selectionArgs) ;
		}catch(Exception e){
			logError("deleteByCid", e) ;
		}
		return true ;
	}
	
	public static boolean updateUploadStatus(Context context, String status, String cids) {
		// The user id and cids are placed straight into the clause with no arguments, so cids must
		// already be a comma-separated SQL list such as 12,15.
		String where = "user_id = " + AppContextHolder.getInstance().getUserId() +
				" AND cid in  (" + cids + ")" ;
		try{
			ContentValues values = new ContentValues() ;
			values.put("is_upload", status) ;
			values.put("lstModify", System.currentTimeMillis()) ;
			DbRepository<PhoneContactBean> repository = createRepository(PhoneContactBean.class) ;
			repository.update2(values, where, null) ;
		}catch(Exception e){
			logError(TAG + " updateUploadStatus", e) ;
		}
		return true ;
	}

	public static boolean mergeContact(Context context, PhoneContactModel model, String userId, 
			@Deprecated boolean isNotifychange) {
		boolean result = false ;
		if(model != null) {
			String []selectionArgs = {userId, model.getCid()} ;
			try{
				DbRepository<PhoneContactBean> repository = createRepository(PhoneContactBean.class) ;
				ContentValues values = toContentValues(userId, model) ;
				saveOrUpdate(repository, keySelection, selectionArgs, values) ;
			}catch(Exception e) {
				logError(TAG + " merge", e) ;
			}
			// Set whenever model is non-null, even if the write above threw and was only logged.
			result = true ;
			if(isNotifychange) {
				notifyChange(PhoneContactManager.class) ;
			}
			SelrovelCacheHelper helper = SelrovelCacheHelper.getInstance() ;
			helper.saveBooleanStatusAsync(userId, "has_load_phone_contact", true) ;
		}
		return result ;
	}
	
	public static boolean bulkInsertContacts(Context context, List<PhoneContactModel> contacts, 
			String userId, @Deprecated boolean isNotifychange) {	
		boolean result = false ;
		if(contacts != null && contacts.size() != 0) {
			DbRepository<PhoneContactBean> repository = createRepository(PhoneContactBean.class) ;
			// All ContentValues are built before the transaction opens, so a failing conversion
			// leaves the table untouched.
			ContentValues []valuesArr = new ContentValues[contacts.size()] ;
			int index = 0 ;
			for(PhoneContactModel model : contacts) {
				valuesArr[index] = toContentValues(userId, model);
				++index ;
			}

			try {
				repository.beginTransaction2() ;
				int count = 0 ;
				for(ContentValues value: valuesArr) {
					// Each insert's return value is summed so the notification fires only when at
					// least one insert counted.
					count += repository.insert2(value) ;
				}
				if(count > 0 && isNotifychange) {
					notifyChange(PhoneContactManager.class) ;
				}
				repository.setTransactionSuccessful2() ;
			} catch(IllegalArgumentException e) {
				logError(TAG + " buikInsert", e) ;
				return result ;
			} finally {
				repository.endTransaction2() ;
			}
			if(contacts != null && contacts.size() > 0) {
				SelrovelCacheHelper helper = SelrovelCacheHelper.getInstance() ;
				helper.saveBooleanStatusAsync(userId, "has_load_phone_contact", true) ;
			}
			result = true ;
		}
		return result ;
	}
	
    public static ContentValues toContentValues(String userId, PhoneContactModel model) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("cid", model.getCid());
        values.put("name", model.getName());
        values.put("phone_number", model.getPhoneNumber());
        values.put("photo_id", model.getPhotoId());
        values.put("pinyin", model.getPinyin());
        values.put("relation", model.relation);
        values.put("phone_code", model.getPhoneCode()) ;
        values.put("is_upload", model.getIsUpload()) ;
        // Every write stamps the current time, so lstModify records the last local save rather
        // than a device-side change.
        values.put("lstModify", System.currentTimeMillis()) ;
        values.put("uid", model.uid) ;
        values.put("lw_name", model.getLwName()) ;
        values.put("lw_avatar", model.getLwAvatar()) ;
        return values;
    }
	
	public static List<PhoneContactModel> getNotUploadedContacts(){
		// Entries whose is_upload is 'N', the value getIncrementContacts also treats as needing a
		// re-send.
		String closeAuthoSql = "user_id = " + AppContextHolder.getInstance().getUserId() +
				" AND is_upload = 'N'" ;
		return queryContacts(closeAuthoSql) ;
	}
	

	public static List<PhoneContactModel> getAllContacts() {
		String sql = "user_id = " + AppContextHolder.getInstance().getUserId() ;
		return queryContacts(sql) ;
	}
	
	public static List<PhoneContactModel> queryContacts(String selection) {
		final String columns[] = new String[] {
				"cid",
	            "name",
	            "phone_number",
	            "photo_id",
	            "pinyin",
	            "uid",
	            "relation", 
	            "phone_code",
	            "is_upload", 
	            "lw_name",
	            "lw_avatar"
	    } ;
	    
		DbRepository<PhoneContactBean> repository = createRepository(PhoneContactBean.class) ;
		// The selection is used raw with no arguments and results are sorted by pinyin ascending.
		return repository.query2(columns, selection, null, 
				"pinyin asc", null).map(new Converter2<PhoneContactBean, PhoneContactModel>() {

					@Override
					public PhoneContactModel convert(PhoneContactBean object) {
						return toModel(object);
					}});
	}
	
	private static PhoneContactModel toModel(PhoneContactBean bean) {
		if(bean == null) return null ;
		PhoneContactModel model = new PhoneContactModel() ;
		
		model.setCid(bean.cid) ;
		model.setName(bean.name);
		model.setPhoneNumber(bean.phone_number);
		model.setPhotoId(bean.photo_id);
		model.setPinyin(bean.pinyin);
		model.setUserId(bean.userId);
		model.relation = bean.relation ;
		model.setPhoneCode(bean.phone_code);
		model.setIsUpload(bean.is_upload);
		model.setLstModify(bean.lstModify) ;
		model.uid = bean.uid ;
		model.setLwName(bean.lw_name);
		model.setLwAvatar(bean.lw_avatar) ;
		return model ;
	}
	
	/**
	 * get incremental change contacts
	 */
	private static List<PhoneContactModel>  getIncrementContacts(Map<String, PhoneContactModel> exists, 
			Converter2<String, String> pinyinConverter) {
		// Consumes exists: each cid found on the device is removed from it, so afterwards it holds
		// only stored contacts missing from the device, or nothing when the scan gets no cursor or
		// fails. Returns new contacts plus stored ones that need re-sending.
		Context ctx = AppContextHolder.getInstance().getContext() ;
	    ContentResolver cr = ctx.getContentResolver() ;
	    Cursor cursor = null ;
	    final String []columns = new String[]{ContactsContract.CommonDataKinds.Phone._ID, 
	    		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
	    		ContactsContract.CommonDataKinds.Phone.NUMBER, 
	    		ContactsContract.CommonDataKinds.Phone.PHOTO_ID} ;
	    
	    List<PhoneContactModel> contacts = new ArrayList<PhoneContactModel>(4) ;
	    try {
	    	int index = 0 ;
		    String phoneNumber ;
		    String phoneName ;
		    Long photoId ;
		    String cid ;
		    // Phone rows are data rows, so _ID identifies one number; a person with two numbers
		    // yields two rows with different cids.
		    cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, null) ;
		    // Without a cursor nothing can be compared, so the map is emptied to stop syncContacts
		    // from deleting every stored contact.
		    if(cursor == null) exists.clear() ;
		    if (cursor != null && cursor.getCount() > 0) {
		    	photoId = 0l ;
				while (cursor.moveToNext()) {
					index = 0 ;
					// Values are read by position, which must follow the order of the columns
					// array above.
					cid = cursor.getString(index++) ;
					phoneName = cursor.getString(index++) ;
					phoneNumber = cursor.getString(index++) ;
					photoId = cursor.getLong(index++) ;
				
					// Removing the match is what leaves only vanished contacts in the map once the
					// scan ends.
					PhoneContactModel contact = exists.remove(cid) ;
					if(contact == null) {
						contact = new PhoneContactModel() ;
						contact.setCid(cid) ;
						contact.setName(phoneName) ;
						contact.setPhoneNumber(phoneNumber) ;
						// The phone code is the CRC-64 hex of the number and is recomputed
						// whenever the number is set.
						contact.setPhoneCode(Crc64.crc64Hex(phoneNumber)) ;
						contact.setPinyin(pinyinConverter.convert(phoneName));
						contact.setPhotoId(photoId) ;
						contacts.add(contact) ;
					} else {
						// A stored contact is sent again when it was never uploaded or its name or
						// number changed on the device.
						if("N".equals(contact.getIsUpload()) || !TextUtils.equals(contact.getName(), phoneName) 
						|| !TextUtils.equals(contact.getPhoneNumber(), phoneNumber)) {
							contact.setName(phoneName) ;
							if(!TextUtils.equals(contact.getPhoneNumber(), phoneNumber)) {
								// A new number invalidates the user link made for the old one, so
								// uid and relation are cleared.
								contact.uid = "" ;
								contact.relation = "" ;
							}
							contact.setPhoneNumber(phoneNumber);
							contact.setPinyin(pinyinConverter.convert(phoneName));
							contact.setPhoneCode(Crc64.crc64Hex(phoneNumber)) ;
							contacts.add(contact) ;
						}
					}
				}
		    }
	    } catch(Throwable e) {
	    	logError(TAG + " getIncrementContacts", e) ;
	    	exists.clear() ;
	    } finally {
	    	if (cursor != null) {
		        cursor.close();
		        cursor = null ;
		    }
	    }
	    
	    return contacts ;
	}
	
	public static Map<String, Object> syncContacts(Context context, Converter2<String, String> pinyinConverter) {
		Map<String, Object> result = new HashMap<String, Object>(2) ;
		// A null result skips the whole sync and returns an empty map.
		List<PhoneContactModel> olds = getAllContacts() ;
		if(olds != null) {
			Map<String, PhoneContactModel> map = new HashMap<String, PhoneContactModel>(olds.size()) ;
			for(PhoneContactModel con : olds) {
				map.put(con.getCid(), con) ;
			}
		
			List<PhoneContactModel> changeList = getIncrementContacts(map, pinyinConverter);
			result.put("changeContactList", changeList) ;
			// Entries left in the map were not seen on the device and are deleted locally. If the
			// device scan fails or returns no cursor, the map is emptied and nothing is deleted.
			if(map != null && map.values().size() > 0) {
				for(PhoneContactModel model : map.values()){
					deleteByCid(context, model.getCid()) ;
				}
			}
		}
		
		return result ;
	}
	
	
	/**
	 * update all phones pinyin
	 */
	public static void updatePinyin(Converter2<String, String> pinyinConverter) {
		// Loads only _id and name for the current user, then rewrites each row's pinyin with one
		// compiled statement inside a single transaction.
		DbRepository<PhoneContactBean> repository = createRepository(PhoneContactBean.class) ;
		String []columns = {"_id", "name"} ;
		String where = "user_id = " + AppContextHolder.getInstance().getUserId() ;
		java.util.List<PhoneContactBean> exists = repository.query2(columns, where, null, null, null) ;
		if(exists != null && exists.size() > 0) {
			StringBuilder sb = new StringBuilder() ;
			TableInfo<?> ti = DatabaseUtils.getTableInfo(PhoneContactBean.class);
			sb.append("update ").append(ti.getTableName());
			// The target column is picked by position in the table's column list, so reordering
			// the table's columns changes which column receives the pinyin.
			sb.append(" set ").append(ti.getColumnNames()[4]).append("=?");
			sb.append(" where _id=?");
			SQLiteStatement stmt = repository.compileStatement2(sb.toString()) ;
			try {
				repository.beginTransaction2();
				String pinying ;
				for(PhoneContactBean bean : exists) {
					pinying = pinyinConverter.convert(bean.name) ;
					stmt.bindString(1, pinying);
					stmt.bindLong(2, bean._id);
					stmt.execute();
					// Clearing the bindings after each execute lets the same statement be reused
					// for the next row.
					stmt.clearBindings();
				}
				repository.setTransactionSuccessful2();
			} catch(Throwable e) {
				// Any failure is logged and the finally block still ends the transaction and
				// closes the statement.
				Logger2.errorOrFile(TAG, e.getMessage(), e, true) ;
			} finally {
				repository.endTransaction2();
				if(stmt != null) stmt.close() ;
			}
		}
	}
}
