package com.alibaba.android.babylon.biz.friend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.PhoneContactModel;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.FriendsCache;
import unnamed.PhoneContactUploader;
import unnamed.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsActivityTest {

    /** The phone's contacts: Bob's number and one of someone not on the app. */
    public static class PhoneBook extends ContentProvider {
        /** True while the phone book gives no cursor, as with the contacts permission taken back. */
        static boolean none;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            if (none) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[][] rows = {{"1", "Bobby Harbor", "13800000002", 0L}, {"2", "Carol Lane", "13900000009", 0L}};
            for (Object[] row : rows) {
                MatrixCursor.RowBuilder built = cursor.newRow();
                for (String column : columns) {
                    built.add(column.equals(ContactsContract.CommonDataKinds.Phone._ID) ? row[0]
                            : column.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? row[1]
                            : column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? row[2] : row[3]);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        AppTests.servers();
        PhoneBook.none = false;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(AppTests.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        AppTests.waitFor("the friends synced", () -> FriendsCache.getCachedFriendIds().contains("10002"));
        // the privacy setting that lets the app read the phone book, as PrivacyActivity stores it
        PreferenceUtils.getInstance().putString2("10001load_contacts_permission", "Y");
    }

    /** The phone book is uploaded and matched: Bob's number shows him as a friend, Carol as not on the app. */
    @Test
    public void phoneContactsAreMatchedAgainstTheServer() {
        AddFriendActivity.start(AppTests.caller());
        AddFriendActivity add = AppTests.follow(AddFriendActivity.class);
        AppTests.click(add, R.id.gp);
        PhoneContactsActivity contacts = AppTests.follow(PhoneContactsActivity.class);
        AppTests.waitFor("Bob matched", () -> AppTests.shownTexts(contacts).contains("Bobby Harbor(Bob)\n13800000002\nFriend"));
        assertTrue(AppTests.shownTexts(contacts).contains("Carol Lane\n13900000009\nNot on the app yet"));
    }

    /** A sync that gets no cursor from the phone book keeps the contacts already stored. */
    @Test
    public void syncWithoutAPhoneBookKeepsTheStoredContacts() {
        phoneContactsAreMatchedAgainstTheServer();
        PhoneBook.none = true;
        PhoneContactUploader.uploadIfNeeded(AppTests.app());
        AddFriendActivity.start(AppTests.caller());
        AppTests.click(AppTests.follow(AddFriendActivity.class), R.id.gp);
        PhoneContactsActivity contacts = AppTests.follow(PhoneContactsActivity.class);
        AppTests.waitFor("Bob still listed", () -> AppTests.shownTexts(contacts).contains("Bobby Harbor(Bob)\n13800000002\nFriend"));
    }

    /** The contact picker lists the friend's number first, marked, and returns the contacts ticked. */
    @Test
    public void contactPickerPutsFriendsFirstAndReturnsThePicked() {
        Activity caller = AppTests.caller();
        ContactFriendActivity.start(caller, 7, null);
        ContactFriendActivity picker = AppTests.follow(ContactFriendActivity.class);
        AppTests.waitFor("the friend first", () -> AppTests.shownTexts(picker).startsWith("Bobby Harbor\n13800000002\nCarol Lane"));
        assertTrue(picker.findViewById(R.id.sn).isShown());
        ((ListView) picker.findViewById(R.id.gz)).getChildAt(1).findViewById(R.id.so).performClick();
        shadowOf(picker).clickMenuItem(11);
        ArrayList<?> picked = (ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("friends");
        assertEquals("Carol Lane", ((PhoneContactModel) picked.get(0)).getName());
    }
}
