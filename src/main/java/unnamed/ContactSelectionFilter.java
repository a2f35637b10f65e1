/*
 * A Predicate bound to one PhoneContactsActivity: test casts its input to PhoneContactModel and
 * returns PhoneContactsActivity.canInviteContact for that activity and contact. Instances come
 * only from create, because the constructor is private.
 */
package unnamed;

import com.alibaba.android.babylon.biz.friend.activity.PhoneContactsActivity;
import com.alibaba.android.babylon.model.PhoneContactModel;

public final class ContactSelectionFilter implements Predicate {
    private final PhoneContactsActivity activity;

    private ContactSelectionFilter(PhoneContactsActivity activity) {

        this.activity = activity;
    }

    public static Predicate create(PhoneContactsActivity activity) {

        return new ContactSelectionFilter(activity);
    }

    @Override
    public boolean test(Object contact) {
        return PhoneContactsActivity.canInviteContact(this.activity, (PhoneContactModel) contact);
    }
}
