/*
 * Stores promotion records in the EggBean repository and reads them back as PromotionInfo models.
 * Lists that the table keeps as single text columns are flattened into comma-joined strings when
 * written: image URLs go to imageResList and keywords to keywordList. Reading splits those strings
 * on commas again. Reads go through query4 with a bean-to-model converter, and writes build
 * ContentValues whose column names must match the bean's columns.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.android.babylon.dao.db.bean.EggBean;

import java.util.ArrayList;
import java.util.List;

public class EggDao extends CacheRepositoryBase
{

    /**
     * Ascending id order makes loadEggs return a stable order across calls.
     */
    public final static String getOrderBy()
    {
        return "id ASC";
    }

    private static String getIdSelection()
    {
        return "id= ?";
    }

    /**
     * The rows are mapped one by one through beanToEgg and returned in id order. Errors from the
     * query are not caught here.
     */
    public static List<PromotionInfo> loadEggs()
    {
        String _selection = "";
        String[] _selectionArgs = {};

        DbRepository<EggBean> eggInfoRepository = createRepository(EggBean.class);
        return eggInfoRepository.query4(_selection, _selectionArgs, getOrderBy()).map(new Converter2<EggBean, PromotionInfo>()
        {
            @Override
            public PromotionInfo convert(EggBean cursor)
            {
                return EggDao.beanToEgg(cursor);
            }
        });
    }

    /**
     * Inserts only when no row has this id, and never updates an existing row. It returns true
     * when the row already existed as well, and false only when something throws.
     */
    public static boolean insertEgg(Context context, PromotionInfo model)
    {
        boolean isSuccess = false;
        try
        {
            String _selection = getIdSelection();
            String[] _selectionArgs = {model.getId()};

            DbRepository<EggBean> eggInfoRepository = createRepository(EggBean.class);
            boolean isExist = eggInfoRepository.exists(_selection, _selectionArgs);
            if(!isExist){
                eggInfoRepository.insert2(toContentValues(model));
            }

            isSuccess = true;
        }
        catch (Throwable t)
        {
            logError("insert Egg error", t);
        }
        return isSuccess;
    }

    /**
     * Rewrites only the imageResList column of the row with the model's id. It returns false
     * without writing when the context is null, and errors from the update are not caught.
     */
    public static boolean updateEggImages(Context context, PromotionInfo model)
    {
        boolean isSuccess = false;
        if (context != null)
        {
            String _selection = getIdSelection();
            String[] _selectionArgs = {model.getId()};

            DbRepository<EggBean> eggRepository = createRepository(EggBean.class);
            ContentValues contentValues = new ContentValues();
            contentValues.put("imageResList", joinImageResources(model.getImageList()));
            eggRepository.update2(contentValues, _selection, _selectionArgs);

            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Turns a null bean into a null model. A null keyword column becomes an empty array, but the
     * image column is passed straight to splitImageResources.
     */
    private static PromotionInfo beanToEgg(EggBean bean)
    {
        if (bean == null)
        {
            return null;
        }

        PromotionInfo model = new PromotionInfo();

        model.setId(bean.id);
        model.setTitle(bean.title);
        model.setImageList(splitImageResources(bean.imageResList));
        // Splitting on commas reverses joinStrings; for example the string "a,b" gives the
        // keywords ["a", "b"].
        model.setKeywords(bean.keywordList == null ? new String[0] : bean.keywordList.split(","));
        model.setAnimationPath(bean.animationPath);
        model.setStartTime(bean.startTime);
        model.setEndTime(bean.endTime);

        return model;

    }

    /**
     * Joins with commas and no trailing separator: ["a", "b", "c"] gives "a,b,c". A null or empty
     * array gives null, not an empty string.
     */
    public static String joinStrings(String[] strs) {
		StringBuffer result = new StringBuffer("");
		if (strs != null && strs.length > 0) {
			for (int i = 0; i < strs.length; i++) {
				result.append(strs[i]);
				if (i != (strs.length - 1)) {
					result.append(",");
				}
			}
			return result.toString();
		}
		return null;
	}

    private static ContentValues toContentValues(PromotionInfo model)
    {
        ContentValues values = new ContentValues();
        values.put("id", model.getId());
        values.put("title", model.getTitle());
        values.put("imageResList", joinImageResources(model.getImageList()));
        values.put("keywordList", joinStrings(model.getKeywords()));
        values.put("animationPath", model.getAnimationPath());
        values.put("startTime", model.getStartTime());
        values.put("endTime", model.getEndTime());
        return values;
    }

    /**
     * Stores only each resource's URL, so other ImageResource fields are not kept. Two resources
     * with URLs u1 and u2 give "u1,u2", and an empty list gives an empty string.
     */
    public static String joinImageResources(List<PromotionInfo.ImageResource> imageResourceList) {
		StringBuffer result = new StringBuffer("");
		int length = imageResourceList.size();
		for (int i = 0; i < length; i++) {
			result.append(imageResourceList.get(i).getUrl());
			if (i != (length - 1)) {
				result.append(",");
			}
		}
		return result.toString();
	}

    /**
     * Builds one ImageResource per comma-separated piece, setting only its URL, so "u1,u2" gives
     * two resources. A null string throws.
     */
    public static List<PromotionInfo.ImageResource> splitImageResources(String str) {
		String[] strs = str.split(",");
		List<PromotionInfo.ImageResource> imageResourceList = new ArrayList<PromotionInfo.ImageResource>();
		for (int i = 0; i < strs.length; i++) {
			PromotionInfo.ImageResource res = new PromotionInfo.ImageResource();
			res.setUrl(strs[i]);
			imageResourceList.add(res);
		}
		return imageResourceList;
	}
}
