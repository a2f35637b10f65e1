/*
 * A single shared, stateless Converter2 that casts each input to PhoneContactModel and returns
 * whatever PhoneContactsActivity.copyContact gives for it; any other input type fails the cast.
 */
package unnamed;

import com.alibaba.android.babylon.biz.friend.activity.PhoneContactsActivity;
import com.alibaba.android.babylon.model.PhoneContactModel;

public final class ContactMapper implements Converter2 {
    private static final ContactMapper INSTANCE = new ContactMapper();

    private ContactMapper() {}
    public static Converter2 getInstance() {

        return INSTANCE;
    }

    @Override
    public Object convert(Object contact) {
        return PhoneContactsActivity.copyContact((PhoneContactModel) contact);
    }
}
