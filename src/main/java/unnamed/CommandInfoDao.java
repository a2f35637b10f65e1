/*
 * Writes command records, keyed by user id, command and command type, into the CommandInfoBean
 * repository. It uses saveOrUpdate from the base class and can optionally send a change
 * notification for this class.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.android.babylon.dao.db.bean.CommandInfoBean;

@Deprecated
public class CommandInfoDao extends CacheRepositoryBase
{
    private static final String TAG = CommandInfoDao.class.getSimpleName();

    private static String commandSelection()
    {
        return "user_id = ? AND cmd =? AND cmd_type = ?";
    }

    /**
     * Returns true only when the model is non-null and the save finished without throwing; a null
     * model gives false without touching the repository, and any Throwable is logged and also
     * gives false.
     */
    public static boolean mergeCommandInfo(Context context, CommandInfoModel commandInfoModel, @Deprecated boolean isNotifychange)
    {
        boolean isSuccess = false;
        try
        {
            DbRepository<CommandInfoBean> commandInfoRepository = createRepository(CommandInfoBean.class);

            if (commandInfoModel != null)
            {
                String _selection = commandSelection();
                // The argument order must follow the placeholders in commandSelection: user_id,
                // cmd, cmd_type.
                String[] _selectionArgs = {commandInfoModel.getUserId(), commandInfoModel.getCmd(), commandInfoModel.getCmdType()};

                ContentValues _contentValues = toContentValues(commandInfoModel);
                saveOrUpdate(commandInfoRepository, _selection, _selectionArgs, _contentValues);

                if (isNotifychange)
                {
                    notifyChange(CommandInfoDao.class);
                }
                isSuccess = true;
            }
        }
        catch (Throwable t)
        {
            logError(t.getMessage(), t);
        }
        return isSuccess;
    }

    /**
     * The content column is written but is not part of the lookup key, so a second merge with the
     * same key replaces the content of the existing row.
     */
    public static ContentValues toContentValues(CommandInfoModel model)
    {
        ContentValues values = new ContentValues();
        values.put("user_id", model.getUserId());
        values.put("cmd", model.getCmd());
        values.put("cmd_type", model.getCmdType());
        values.put("content", model.getContent());
        return values;
    }
}
