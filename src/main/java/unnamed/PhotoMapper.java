package unnamed;

import com.selrovel.openapi.model.PhotoVO;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.openapi.model.PostVO;
import com.selrovel.protocol.media.MediaIdManager;

import java.util.List;

public class PhotoMapper {

    public static PhotoVO toPhoto(PostVO post, PostImageVO mPostImage) {
        PhotoVO mPhoto = new PhotoVO();

        mPhoto.setStoryId(post != null ? post.getId() : "");
        mPhoto.setCommentCount(post != null ? post.getCommentCount() : 0);
        mPhoto.setOwnerId(post != null ? (post.getPublisher() != null ? post.getPublisher().getId() : "") : "");
        mPhoto.setDesc(post != null ? post.getContent() : "");

        // The post may be null, but the image and both of its paths must not be.
        String thumbnail = mPostImage.getThumbnail();
        String picture = mPostImage.getPicture();

        if(!thumbnail.startsWith("http://")
                && !thumbnail.startsWith("https://")
                && !thumbnail.startsWith("file://")
                && !MediaIdManager.isMediaIdUri(thumbnail)){
            thumbnail = "file://" + thumbnail;
        }
        mPhoto.setThumbUrl(thumbnail);
        if(!picture.startsWith("http://")
                && !picture.startsWith("https://")
                && !picture.startsWith("file://")
                && !MediaIdManager.isMediaIdUri(picture)){
            picture = "file://" + picture;
        }
        mPhoto.setOrigUrl(picture);

        return mPhoto;
    }

    /**
     * The array keeps the list order and length, so an empty list gives an empty array.
     */
    public static PhotoVO[] toPhotos(PostVO post, List<PostImageVO> pPostImages) {
        PhotoVO[] photos = new PhotoVO[pPostImages.size()];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = toPhoto(post, pPostImages.get(i));
        }
        return photos;
    }

}
