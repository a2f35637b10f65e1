/*
 * Caches emotion detail records in the EmotionDetailBean repository and converts them to and from
 * EmoiDetailModel. A record is identified by user id, the _cid group and data id. Lists within a
 * group come back ordered by the _dtlorder column. Writes either upsert on that key through
 * saveOrUpdate from the base class or insert only when the key is missing. Each model field is
 * mapped to a table column in toContentValues and mapped back in beanToModel, so the two methods
 * must be changed together. The write methods catch every Throwable and report it as false, while
 * the read methods let errors propagate.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.android.babylon.dao.db.bean.EmotionDetailBean;
import com.alibaba.android.babylon.model.EmoiDetailModel;

import java.util.List;

public class EmotionDetailDao extends CacheRepositoryBase
{

    /**
     * Ascending _dtlorder, the column written from the model's order, keeps the details of one
     * group in their display order.
     */
    public final static String getOrderBy()
    {
        return "_dtlorder ASC";
    }

    /**
     * This three-column key decides whether merge updates a row and whether insert skips one.
     */
    private static String getUniqueSelection()
    {
        return "user_id= ? AND _cid = ? AND data_id= ?";
    }

    /**
     * Returns every detail of one group for one user, mapped through beanToModel. Query errors are
     * not caught.
     */
    public static List<EmoiDetailModel> loadEmotionDetails(Context context, String userId, String cid)
    {
        String _selection = "user_id= ? AND _cid = ?";
        String[] _selectionArgs = {userId, cid};

        DbRepository<EmotionDetailBean> emotionDetailRepository = createRepository(EmotionDetailBean.class);
        return emotionDetailRepository.query4(_selection, _selectionArgs, getOrderBy()).map(new Converter2<EmotionDetailBean, EmoiDetailModel>()
        {
            @Override
            public EmoiDetailModel convert(EmotionDetailBean cursor)
            {
                return EmotionDetailDao.beanToModel(cursor);
            }
        });

    }

    /**
     * Matches on _cid and data_id only, with no user id. When several users have the same detail,
     * whichever row queryFirst returns is used. When nothing matches, beanToModel returns null.
     */
    public static EmoiDetailModel loadEmotionDetail(Context context, String cid, String dataId)
    {

        String _selction = "_cid= ? AND data_id = ?";
        String[] _selectionArgs = {cid, dataId};

        DbRepository<EmotionDetailBean> detailRepository = createRepository(EmotionDetailBean.class);
        EmotionDetailBean bean = detailRepository.queryFirst(_selction, _selectionArgs);
        return beanToModel(bean);
    }

    /**
     * Inserts the row, or updates it when the key already exists. The change notification is sent
     * only when asked for and only after the write succeeds. Any Throwable is logged and gives
     * false.
     */
    public static boolean mergeEmotionDetail(Context context, EmoiDetailModel model, @Deprecated boolean isNotifychange)
    {
        boolean isSucces = false;
        try
        {
            String _selection = getUniqueSelection();
            String[] _selectionArgs = {model.getUserId(), model.getCid(), model.getDataId()};

            DbRepository<EmotionDetailBean> emotionDetailRepository = createRepository(EmotionDetailBean.class);
            saveOrUpdate(emotionDetailRepository, _selection, _selectionArgs, toContentValues(model));

            if (isNotifychange)
            {
                notifyChange(EmotionDetailDao.class);
            }
            isSucces = true;

        }
        catch (Throwable t)
        {
            logError("merge Emoition detail error", t);
        }
        return isSucces;
    }

    /**
     * Unlike mergeEmotionDetail, an existing row is left untouched and true is still returned, so
     * true does not mean the values were written.
     */
    public static boolean insertEmotionDetail(Context context, EmoiDetailModel model)
    {
        boolean isSuccess = false;
        try
        {

            String _selection = getUniqueSelection();
            String[] _selectionArgs = {model.getUserId(), model.getCid(), model.getDataId()};
            DbRepository<EmotionDetailBean> emotionDetailRepository = createRepository(EmotionDetailBean.class);
            boolean isExist = emotionDetailRepository.exists(_selection, _selectionArgs);

            if(!isExist){
                emotionDetailRepository.insert2(toContentValues(model));
            }
            isSuccess = true;

        }
        catch (Throwable t)
        {
            logError("insert Emoition detail error", t);
        }
        return isSuccess;
    }

    /**
     * A null bean, such as a failed lookup, becomes a null model.
     */
    private static EmoiDetailModel beanToModel(EmotionDetailBean bean)
    {
        if (bean == null)
        {
            return null;
        }
        EmoiDetailModel model = new EmoiDetailModel();
        // The id comes from the row's _id, which toContentValues never writes.
        model.setId(bean._id);
        model.setUserId(bean.userId);
        model.setDataId(bean.dataId);
        model.setLstModify(bean.lstModify);
        model.setCid(bean.cid);
        // A Throwable from setting the face type is swallowed, so the model is still built with
        // the rest of its fields copied.
        try{
            model.setFaceType(bean.faceType);
        }catch(Throwable t){

        }
        model.setType(bean.type);
        model.setImgBaseUrl(bean.imgBaseUrl);
        model.setImgExt(bean.imgExt);
        model.setImgS(bean.imgS);
        model.setImgB(bean.imgB);
        model.setImgGif(bean.imgGif);
        model.setSound(bean.sound);
        model.setWidth(bean.width);
        model.setHeight(bean.height);
        model.setHasGif(bean.hasGif);
        model.setHasSound(bean.hasSound);
        model.setStatus(bean.status);
        model.setOrder(bean.order);

        return model;
    }

    /**
     * The column names differ from the model's names; _cid, data_id, user_id and _dtlorder must
     * match the selections and the order used above.
     */
    private static ContentValues toContentValues(EmoiDetailModel model)
    {
        ContentValues values = new ContentValues();
        values.put("user_id", model.getUserId());
        values.put("data_id", model.getDataId());
        values.put("lstmodify", model.getLstModify());
        values.put("_cid", model.getCid());
        values.put("_dtltype", model.getType());
        values.put("_ftype", model.getFaceType());
        values.put("_imgbaseurl", model.getImgBaseUrl());
        values.put("_imgExt", model.getImgExt());
        values.put("_imgs", model.getImgS());
        values.put("_imgb", model.getImgB());
        values.put("_imggif", model.getImgGif());
        values.put("_sound", model.getSound());
        values.put("_width", model.getWidth());
        values.put("_height", model.getHeight());
        values.put("_hasGif", model.isHasGif());
        values.put("_hasSound", model.isHasSound());
        values.put("_dtlstatus", model.getStatus());
        values.put("_dtlorder", model.getOrder());
        return values;

    }

}
