/*
 * One post hit for event search, with public fields filled by the long constructor or set
 * directly, rendered with the DETAIL view type. SearchEventPostView reads type as bit flags, hides
 * comments when commentsCount is negative, highlights with keyWords, and shows createTime only
 * when scene is 3.
 */
package unnamed;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.ESearchViewType;

public class SearchEventPostItem implements SearchItem {

    public String description;
    public String avatar;       //头像URL
    public String posterName;   //发帖人名称
    public String eventName;   //圈子名称
    public int commentsCount;   //评论数目
    public String keyWords;   //搜索关键词
    public String coverPic; //封面图片
    public String postId;
    public String eventId;
    public String authorId;
    /**
     * These are bit flags: bit 0 selects the description title, and 2, 8, 16 and 128 pick icons
     * and labels.
     */
    public int type;
    public long createTime;
    public int scene;


    public SearchEventPostItem(String desc, String avatar, String posterName, String eventName, int commentsCount, String keyWords, String coverPic, String id, String eventId, String authorId, int type, long createTime) {
        this.description = desc;
        this.avatar = avatar;
        this.posterName = posterName;
        this.eventName = eventName;
        this.commentsCount = commentsCount;
        this.keyWords = keyWords;
        this.coverPic = coverPic;
        this.postId = id;
        this.eventId = eventId;
        this.authorId = authorId;
        this.type = type;
        this.createTime = createTime;
    }

    public SearchEventPostItem(){

    }

    @Override
    public ESearchViewType getViewType() {
        return ESearchViewType.DETAIL;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ik;
    }

    /**
     * Neither constructor sets scene, so it stays 0 until this is called.
     */
    public void setScene(int scene) {
        this.scene = scene;
    }
}
