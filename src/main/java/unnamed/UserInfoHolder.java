/*
 * Keeps references to the name, time, avatar, content and picture views of a user info row. The
 * references are looked up by id from the root view when the holder is built.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

public class UserInfoHolder{
    
    public View rootView;
    
    public TextView nameView;
    public TextView timeView;
    public LWUserAvatarImage avatarView;
    
    public TextView contentView;
    public ImageView picView;
    
    /**
     * rootView must be set before findViews runs, because every lookup goes through it.
     */
    public UserInfoHolder(View contentView) {
        super();
        rootView = contentView;
        findViews();
    }

    /**
     * Can be called again to refresh the references. A view whose type does not match its cast
     * fails with a ClassCastException.
     */
    public void findViews(){
        nameView = (TextView) rootView.findViewById(R.id.ab);
        timeView = (TextView) rootView.findViewById(R.id.aa);
        avatarView = (LWUserAvatarImage) rootView.findViewById(R.id.afn);
        contentView = (TextView) rootView.findViewById(R.id.afo);
        picView = (ImageView) rootView.findViewById(R.id.afp);
    }
}
