/*
 * Row for notice-style feeds whose text comes from the extension entry content. bindData reads its
 * type and data object and builds one line for name changes, avatar changes, registrations and two
 * kinds of friend joins, falling back to the feed's own content for any other type. initViews
 * finds the avatar and the text view, and the avatar is returned to FeedHolder so that bindRow
 * loads it and attaches the click listener.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.moment.utils.PheromoneTypeEnum;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.FeedVO;

public class StreamNameHolder extends FeedHolder{

    private LWUserAvatarImage avatar;
    private TextView contentText;

    public StreamNameHolder(String holderType, String holderFrom) {
        super(holderType, holderFrom);
    }

    @Override
    protected void initViews(Activity activity, View streamView) {
        avatar =  (LWUserAvatarImage) streamView.findViewById(R.id.xj);
        contentText = (TextView) streamView.findViewById(R.id.afj);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.n4;
    }

    @Override
    protected LWUserAvatarImage getAvatarView(View streamView) {
        return avatar;
    }

    @Override
    protected void bindData(Activity activity, int position, View streamView, FeedVO feedVO) {
        // Expects extension to hold a fastjson JSONObject under content, with a type string and a
        // data object. The name-change branch reads oldName and newName from data, and the
        // address-book branch reads fname.
        JSONObject contentMap = (JSONObject)feedVO.getExtension().get("content");
        String type = (String) contentMap.get("type");
        JSONObject jsonObject = contentMap.getJSONObject("data");
        if (PheromoneTypeEnum.user_modify_name.toString().equals(type)){
            contentText.setText(jsonObject.get("oldName") +" 将名字改成了  "+ jsonObject.get("newName"));
        }else if(PheromoneTypeEnum.user_modify_avatar.toString().equals(type)){
            contentText.setText(feedVO.getPublisher().getName() +" 修改了头像  ");
        }else if(PheromoneTypeEnum.user_registe.toString().equals(type)){
            contentText.setText(feedVO.getContent());
        }else if(PheromoneTypeEnum.friend_addressbook.toString().equals(type)){
            contentText.setText(feedVO.getPublisher().getName() + "加入了点点虫, 通讯录好友：" + jsonObject.get("fname"));
        }else if(PheromoneTypeEnum.friend_taobao.toString().equals(type)){
            contentText.setText(feedVO.getPublisher().getName() + "加入了点点虫, 淘宝好友");
        }else {
            contentText.setText(feedVO.getContent());
        }
    }
}
