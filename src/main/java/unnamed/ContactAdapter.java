/*
 * Shows phone contacts as rows with name, number, friend badge, avatar and a checkbox, and reports
 * checkbox taps to an optional ContactSelectListener that may veto them. Each row view keeps its
 * widgets in a ContactViewHolder stored as the view's tag, and each checkbox carries its row
 * position as a string tag so the click listener created for that row can find the contact.
 * setContacts should be called before rows are requested, as getItem and getView read the list
 * directly.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.PhoneContactModel;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private ContactPhotoLoader avatarLoader;
    private List<PhoneContactModel> contacts;
    private ContactSelectListener selectListener;

    /**
     * canSelect decides the checkbox's checked state when a row is bound; onSelectionChanged
     * returns false to reject a tap, which reverts the box.
     */
    public interface ContactSelectListener {
        public boolean canSelect(PhoneContactModel contact);
        public boolean onSelectionChanged(PhoneContactModel contact, boolean isSelected);
    }

    public ContactAdapter(Activity context) {
        inflater = LayoutInflater.from(context.getApplicationContext());
        avatarLoader = new ContactPhotoLoader(context, R.drawable.l5);
    }

    public void setContacts(List<PhoneContactModel> data) {
        contacts = data;
    }

    public void setSelectListener(ContactSelectListener delegate) {
        selectListener = delegate;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before contacts arrive.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ContactViewHolder vh;
        if (view == null) {
            view = inflater.inflate(R.layout.ed, null);
            vh = new ContactViewHolder(view);
            view.setTag(vh);
        } else {
            vh = (ContactViewHolder) view.getTag();
        }
        final PhoneContactModel model = contacts.get(i);
        vh.nameText.setText(model.getName());
        vh.phoneText.setText(model.getPhoneNumber());
        // Rewritten on every bind because a recycled view may have shown another position.
        vh.checkBox.setTag(String.valueOf(i));

        // 好友标记
        boolean isFriend = "friend".equals(model.relation);
        vh.friendBadge.setVisibility(isFriend ? View.VISIBLE : View.GONE);

        if (selectListener != null) {
            vh.checkBox.setChecked(selectListener.canSelect(model));
        }

        // 优先展示：1. LW账号头像 2. 本地头像 3. 默认头像
        // 3
        vh.avatarView.loadAvatar("");

        // The default reset just above keeps a recycled row from showing the previous contact's
        // picture when this contact has neither an account avatar nor a local photo id.
        if (!TextUtils.isEmpty(model.getLwAvatar())) {
            // 1
            vh.avatarView.loadAvatar(model.getLwAvatar());
        } else if (model.getPhotoId() != 0) {
            // 2
            avatarLoader.loadPhoto(vh.avatarView, model.getPhotoId());
        }

        return view;
    }

    private View.OnClickListener createCheckListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                String idx = (String) checkBox.getTag();
                int position = Integer.parseInt(idx);
                boolean isChecked = checkBox.isChecked();

                boolean can = selectListener == null
                        || selectListener.onSelectionChanged(contacts.get(position), isChecked);
                // Undo the tap when the listener rejects it; with no listener every tap stands.
                if (!can) {
                    checkBox.setChecked(!isChecked);
                }
            }
        };
    }

    class ContactViewHolder {
        LWUserAvatarImage avatarView;
        CheckBox checkBox;
        ImageView friendBadge;
        TextView nameText;
        TextView phoneText;

        public ContactViewHolder(View view) {
            avatarView = (LWUserAvatarImage) view.findViewById(R.id.sl);
            friendBadge = (ImageView) view.findViewById(R.id.sn);
            nameText = (TextView) view.findViewById(R.id.hb);
            phoneText = (TextView) view.findViewById(R.id.sm);
            checkBox = (CheckBox) view.findViewById(R.id.so);
            // One listener per row view, created once with the holder; it reads the position from
            // the tag at click time rather than capturing it.
            checkBox.setOnClickListener(createCheckListener());
            // set default avatar directly
            avatarView.setBackgroundResource(R.drawable.l5);
        }
    }
}
