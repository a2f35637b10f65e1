/*
 * Builds rows of reaction entries, each showing the reacting user's avatar and an icon picked by
 * reaction type from a default quick-action menu's items. Rows are recycled through a holder kept
 * in the row's tag. When a null entry appears at index 2 or later, the avatar at position 0 is not
 * loaded when it is bound. Instead its view and URL are remembered in two fields and loaded when
 * position 1 is bound, and the remembered view is dropped if it gets recycled for another
 * position.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.EmotionVO;
import com.selrovel.openapi.model.UserVO;

public class EmotionListAdapter extends ListItemAdapter<EmotionVO> {

    static class EmotionViewHolder {
        LWUserAvatarImage avatar;
        ImageView rankIcon;
    }
    
    /**
     * URL of the deferred position-0 avatar, loaded when position 1 binds.
     */
    private String lastAvatarUrl;
    private LWUserAvatarImage lastAvatar;
    /**
     * Field initializers run after the superclass constructor, so this sees whatever activity the
     * base class set from the constructor argument.
     */
    private final QuickAction rankIcons = QuickActionFactory.createDefaultQuickAction(activity);
    
    public EmotionListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        EmotionViewHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.f_, null);
            holder = new EmotionViewHolder();
            holder.avatar = (LWUserAvatarImage) rowView
                    .findViewById(R.id.vu);
            holder.rankIcon =  (ImageView) rowView.findViewById(R.id.vv);
            rowView.setTag(holder);
        } else {
            holder = (EmotionViewHolder) rowView.getTag();
        }
        // A holder that once showed position 0 may be reused for another row; forgetting it keeps
        // the deferred load from landing on that reused view.
        if (position != 0 && holder.avatar == lastAvatar) {
            lastAvatar = null;
        }

        if (items.get(position) != null) {
            EmotionVO emotionVO = items.get(position);
            holder.avatar.setVisibility(View.VISIBLE);
            UserVO userVO = emotionVO.getUser();
            // With no user or an empty avatar URL, the row gets a default image and no type icon.
            if(userVO==null || TextUtils.isEmpty(userVO.getAvatar())) {
                holder.avatar
                .setImageResource(R.drawable.l5);
                holder.rankIcon.setVisibility(View.GONE);
            } else {
                try{
                    // True only when the first null entry sits at index 2 or later. For items [a,
                    // b, null], binding position 0 only remembers its avatar, binding position 1
                    // loads position 0's avatar and then its own, and later positions load
                    // directly.
                    if(items.indexOf(null)>1){
                        if(position==0){
                            lastAvatar = holder.avatar;
                            lastAvatarUrl = userVO.getAvatar();
                        } else if(1==position){
                            if(lastAvatar!=null) lastAvatar.loadAvatar(lastAvatarUrl);
                        }
                        
                        if(position>0){
                            holder.avatar.loadAvatar(userVO.getAvatar());
                        }
                        
                    }else{
                        holder.avatar.loadAvatar(userVO.getAvatar());
                    }
                    // A non-numeric type throws, and the catch hides the icon. Types
                    // outside 1 to 6 fall back to 1, giving item indices 0 to 5.
                    int type = Integer.valueOf(emotionVO.getType());
                    if(type<=0||type>6){
                        type = 1;
                    }
                    // Reaction types 1 to 6 map to menu items 0 to 5.
                    holder.rankIcon.setImageDrawable(rankIcons.getItem(type-1).getIcon());
                    holder.rankIcon.setVisibility(View.VISIBLE);
                }catch(Throwable e){
                    holder.rankIcon.setVisibility(View.GONE);
                }
            }
        } else {
            holder.avatar
                    .setImageResource(R.drawable.l5);
            holder.rankIcon.setVisibility(View.GONE);
        }
        return rowView;
    }
}
