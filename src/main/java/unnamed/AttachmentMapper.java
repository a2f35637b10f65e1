package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.biz.bigpic.common.PicType;

import java.util.Map;

public class AttachmentMapper {

	/**
	 * A non-empty link makes the model SelrovelGIF and becomes the media URL. Otherwise a picture
	 * ending in "gif" in any case, e.g. "a.GIF", is Gif, and anything else is Image. The thumbnail
	 * is always copied as given.
	 */
	public static BigPicMediaModel toPicModel(Map<String, Object> attachment) {
		String thumbnail = (String) attachment.get("thumbnail");
		String picture = (String) attachment.get("picture");
		String link = (String) attachment.get("link");
		PicType type = PicType.Image;
		if (!TextUtils.isEmpty(link)) {
			type = PicType.SelrovelGIF;
		} else if (null != picture && picture.toLowerCase().endsWith("gif")) {
			type = PicType.Gif;
		}
		BigPicMediaModel model = new BigPicMediaModel(type);
		if(!TextUtils.isEmpty(link)){
			model.setMediaUrl(link);
		}else{
			model.setMediaUrl(picture);
		}
		model.setThumbnailUrl(thumbnail);
		return model;
	}
}
