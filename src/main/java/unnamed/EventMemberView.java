/*
 * Binds an EventMemberItem into a reused row. It loads the member's avatar, shows the name with
 * the nickname in parentheses when one exists, and sets a role badge at the right of the name.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.widget.EventIconView;

public class EventMemberView extends SearchViewHolder {
    private EventIconView eventIconView;

    private TextView nameView;

    public EventMemberView(Activity ctx) {
        super(ctx);
    }

    @Override
    public void init(View convertView) {
        super.init(convertView);
        eventIconView = (EventIconView) convertView.findViewById(R.id.a5t);
        nameView = (TextView) convertView.findViewById(R.id.a11);
    }

    @Override
    public void bind(Context ctx, View convertView, SearchItem item, int pos, int size) {
        super.bind(ctx, convertView, item, pos, size);
        if(null != item && item instanceof EventMemberItem){
            EventMemberItem member = (EventMemberItem) item;
            eventIconView.loadAvatar(member.getAvatarUrl());
            String text = member.getName();
            String nick = member.getNickname();
            // A null or empty nickname leaves the plain name; for example, name Ann and nick A1
            // give Ann(A1).
            if(!TextUtils.isEmpty(nick)){
                text+="("+nick+")";
            }
            nameView.setText(text);
            updateRoleIcon(member.getRole());
        }
    }

    /**
     * Roles 0 and 10 each get their own drawable at the right of the name, and any other role
     * clears it. The clearing matters because a reused row could still carry the badge of the
     * member bound before.
     */
    private void updateRoleIcon(int roleId){
        int role = roleId;
        if(0 == role){
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.a7b);
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }else if(10 == role){
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.a7c);
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }else{
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
