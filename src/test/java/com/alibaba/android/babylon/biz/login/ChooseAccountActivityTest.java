package com.alibaba.android.babylon.biz.login;

import static com.alibaba.android.babylon.AppTests.click;
import static com.alibaba.android.babylon.AppTests.follow;
import static com.alibaba.android.babylon.AppTests.nextStarted;
import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.type;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.UserSession;

/**
 * A phone number that several accounts share signs in by the code sent to it; the server then lists
 * the accounts and the person picks one.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseAccountActivityTest {

    @Before
    public void setUp() {
        servers().reset();
        // Bob binds Ann's number to his account too, as his own client would
        servers().ask("10002", "/account/send_code_for_bind_mobile", "mobilePhone", "13800000001");
        servers().ask("10002", "/account/bind_mobilePhone", "mobilePhone", "13800000001",
                "smsCode", servers().sentCode("13800000001"));
    }

    @After
    public void tearDown() {
        servers().reset();
    }

    @Test
    public void theAccountPickedIsSignedIn() {
        PhoneLoginActivity.start(AppTests.caller());
        PhoneLoginActivity phone = follow(PhoneLoginActivity.class);
        type(phone, R.id.s8, "13800000001");
        click(phone, R.id.kh);
        ValidateCodeActivity validate = follow(ValidateCodeActivity.class);
        type(validate, R.id.ah2, servers().sentCode("13800000001"));
        click(validate, R.id.ah4);

        ChooseAccountActivity choose = follow(ChooseAccountActivity.class);
        ListView accounts = choose.findViewById(R.id.gx);
        assertEquals(2, accounts.getAdapter().getCount());
        String shown = AppTests.shownTexts(choose);
        assertTrue(shown, shown.contains("Ann") && shown.contains("Bob"));
        int bob = ((unnamed.AccountInfo) accounts.getAdapter().getItem(0)).getName().equals("Bob") ? 0 : 1;
        shadowOf(accounts).performItemClick(bob);
        nextStarted(MainActionBarActivity.class);
        assertEquals("10002", UserSession.getInstance().getUid());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }
}
