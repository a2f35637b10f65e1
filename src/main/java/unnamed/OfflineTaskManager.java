/*
 * Stores per-user offline tasks in a local table through the repository helpers inherited from
 * CacheRepositoryBase, converting between OfflineTaskModel and OfflineTaskBean. A task is keyed by
 * task type, data id and user id, and saving, lookup, deletion and send-count updates all reuse
 * that key clause. Listing builds a dynamic clause and its argument array in two passes that must
 * agree on placeholder order, then sorts by last-modified time.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.android.babylon.dao.db.bean.OfflineTaskBean;
import com.alibaba.android.babylon.model.OfflineTaskModel;

import java.util.List;

/**
 * 离线任务处理
 */
public class OfflineTaskManager extends CacheRepositoryBase {
	
	/**
	 * Every caller supplies its arguments as {taskType, dataId, userId}, matching this column
	 * order, so reordering the columns means reordering all those arrays.
	 */
	private static String buildKeySelection() {
		return buildColumns("task_type", "data_id", "user_id") ;
	}
	
	/**
	 * Writes the listing clause into sb and returns its placeholder count, which sizes the
	 * argument array: 1 for user_id, 1 more when sendCount is positive, plus one per task type.
	 * For sendCount 3 and types {a, b} the clause gains sdcount < ? AND (task_type = ? OR
	 * task_type = ?) and 4 is returned.
	 */
	private static int appendSelection(StringBuilder sb, int sendCount, String[] taskTypes) {
		int c = 1 ;
		sb.append(buildColumns("user_id")) ;
		
		if(sendCount > 0) {
			sb.append(" AND ").append("sdcount").append(" < ?") ;
			++c ;
		}
		
		if(taskTypes != null && taskTypes.length > 0) {
			c += taskTypes.length ;
			sb.append(" AND (") ;
			boolean isFirst = true ;
			for(int i=0;i<taskTypes.length;++i) {
				if(isFirst) {
					isFirst = false ;
				} else {
					sb.append(" OR ") ;
				}
				sb.append("task_type").append(" = ?") ;
			}
			sb.append(")") ;
		}
		return c ;
	}
	
	/**
	 * Fills values in the placeholder order appendSelection wrote; the example above yields
	 * {userId, "3", "a", "b"}. count must come from appendSelection for the same inputs.
	 */
	private static String []buildSelectionArgs(int count, String userId, int sendCount, String []taskTypes) {
		String []selectionArgs = new String[count] ;
		selectionArgs[0] = userId ;
		int index = 1 ;
		if(sendCount > 0) {
			selectionArgs[1] = String.valueOf(sendCount) ;
			++index ;
		}
		
		if(taskTypes != null) {
			for(int i=0;i<taskTypes.length;++i) {
				selectionArgs[i+index] = taskTypes[i] ;
			}
		}
		
		return selectionArgs ;
	}
	
	public static void saveTask(Context context, String userId, OfflineTaskModel task, @Deprecated boolean isNotifyChanged){
		if(task == null) return ;
		
		// Set before toContentValues so the stored user_id equals the key used to find an existing
		// row.
		task.setUserId(userId) ;
		String selection = buildKeySelection() ;
		String[] selectionArgs = {task.getTaskType(), task.getDataId(), userId};
		DbRepository<OfflineTaskBean> repository = createRepository(OfflineTaskBean.class) ;
		saveOrUpdate(repository, selection, selectionArgs, toContentValues(task)) ;
		
		if(isNotifyChanged) {
			notifyChange(OfflineTaskManager.class) ;
		}
	}
	
	public static List<OfflineTaskModel> getTasks(Context context, String userId, int sendCount) {
		// No task types means an empty varargs array and no type filter; a sendCount of 0 or less
		// also drops the send-count limit.
		return getTasksByTypes(context, userId, sendCount) ;
	}
	
	public static List<OfflineTaskModel> getTasksByTypes(Context context, String userId, int sendCount,
			String ...taskTypes) {
		StringBuilder sb = new StringBuilder() ;
		int c = appendSelection(sb, sendCount, taskTypes) ;
		String []selectionArgs = buildSelectionArgs(c, userId, sendCount, taskTypes) ;
		String orderBy =  getDefaultOrder() ;
		
		DbRepository<OfflineTaskBean> repository = createRepository(OfflineTaskBean.class) ;
		return repository.query4(sb.toString(), selectionArgs, orderBy).map(new Converter2<OfflineTaskBean, OfflineTaskModel>() {
			@Override
			public OfflineTaskModel convert(OfflineTaskBean object) {
				return toModel(object);
			}});
	}
	
	public static OfflineTaskModel getTask(Context context, String userId, String taskType,  String dataId) {
		String selection = buildKeySelection() ;
		String[] selectionArgs = {taskType, dataId, userId};
		DbRepository<OfflineTaskBean> repository = createRepository(OfflineTaskBean.class) ;
		// toModel maps a missing row to null, so no match returns null.
		return toModel(repository.queryFirst(selection, selectionArgs)) ;
	}
	
	public static void deleteTask(Context context, String userId, String taskType,  String dataId) {
		String selction = buildKeySelection();
		String []selectionArgs = {taskType, dataId, userId} ;
		DbRepository<OfflineTaskBean> repository = createRepository(OfflineTaskBean.class) ;
		repository.delete2(selction, selectionArgs) ;
	}

	public static void deleteTaskByRefId(Context context, String userId, String taskType,  String refId) {
		// Same as deleteTask but matches the reference id column rfcid instead of data_id.
		String selction = "task_type = ? AND rfcid = ? AND user_id = ?";
		String []selectionArgs = {taskType, refId, userId} ;
		DbRepository<OfflineTaskBean> repository = createRepository(OfflineTaskBean.class) ;
		repository.delete2(selction, selectionArgs) ;
	}
	
	public static void updateSendCount(Context context, String userId, String taskType, 
			String dataId, int count) {
		ContentValues values = new ContentValues();
		values.put("sdcount", count) ;
		String selction = buildKeySelection();
		String []selectionArgs = {taskType, dataId, userId} ;
		DbRepository<OfflineTaskBean> repository = createRepository(OfflineTaskBean.class) ;
		repository.update2(values, selction, selectionArgs) ;
	}
	
	/**
	 * get default order
	 */
	public final static String getDefaultOrder() {
		// Ascending last-modified time, so the oldest tasks come first.
		return "lstmodify ASC " ;
	}
	
	private static ContentValues toContentValues(OfflineTaskModel model) {
		ContentValues values = new ContentValues();
		values.put("user_id", model.getUserId());
		values.put("data_id", model.getDataId()) ;
		values.put("rfcid", model.getReferenceId()) ;
		values.put("task_type", model.getTaskType()) ;
		values.put("task_content", model.getContentBytes()) ;
		values.put("sdcount", model.getSdcount()) ;
		values.put("priority", model.getPriority()) ;
		values.put("lstmodify", model.getLstModify()) ;
		return values ;
	}

	private static OfflineTaskModel toModel(OfflineTaskBean bean) {
		if(bean == null) return null ;
		OfflineTaskModel model = new OfflineTaskModel(bean.dataId) ;
		model.setId(bean._id) ;
		model.setUserId(bean.userId);
		model.setDataId(bean.dataId) ;
		model.setReferenceId(bean.referenceId);
		model.setTaskType( bean.taskType);
		model.setContent(bean.content) ;
		model.setSdcount(bean.sendCount) ;
		model.setPriority(bean.priority) ;
		return model ;
	}
}
