/*
 * Collects a phone number for registration, the first of four steps. The user picks a country,
 * enters a number and must tick the agreement box before the next button asks the server to send a
 * verification code. The country picker returns through onActivityResult under request code 10039
 * and rewrites the code label, and onNextClicked later reads that label back as the prefix for the
 * number. The agreement text gets two clickable, colored ranges that open the profile and privacy
 * pages. A successful code request hands the country code and the bare phone number to the
 * validation screen.
 */
package com.alibaba.android.babylon.biz.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.PhoneEditText;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import unnamed.SelrovelApiCallback;
import unnamed.UriRouter;
import unnamed.StatsTracker;

public class RegisterPhoneActivity extends BaseActionbarActivity implements View.OnClickListener {
    
    private Button nextButton;
    private PhoneEditText phoneEditText;
    private CheckBox protocolCheckBox;
    private TextView protocolText;
    private View taobaoLoginView;
    
    private TextView countryCodeText;
    private TextView countryNameText;
    private View countryView;
    
    /**
     * Plain launcher with no extras, so the screen starts with whatever country code and name the
     * layout shows.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterPhoneActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m5);
        
        phoneEditText = (PhoneEditText) findViewById(R.id.s8);
        
        nextButton = (Button) findViewById(R.id.kh);
        nextButton.setOnClickListener(this);
        
        taobaoLoginView = findViewById(R.id.ad8);
        taobaoLoginView.setOnClickListener(this);
        
        protocolCheckBox = (CheckBox) findViewById(R.id.ad6);
        protocolText = (TextView) findViewById(R.id.ad7);
        // The spans below sit at fixed character positions in this string, and end indices are
        // exclusive: 2..7 covers characters 2 to 6 and 9..14 covers characters 9 to 13. Changing
        // the string's wording without moving these offsets shifts the links onto other
        // characters.
        SpannableString sp = new SpannableString(getString(R.string.a6w));
        final ClickableSpan protocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolActivity.launch(RegisterPhoneActivity.this, "http://m.social.example/market/social/ddc/profile.php",
                        getString(R.string.zc));
            }
        };
        sp.setSpan(protocolSpan, 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.rgb(76, 151, 221)), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolActivity.launch(RegisterPhoneActivity.this, "http://m.social.example/market/social/ddc/privacy.php",
                        getString(R.string.yt));
            }
        };
        sp.setSpan(privacySpan, 9, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.rgb(76, 151, 221)), 9, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans are drawn, but taps on them are not
        // dispatched to onClick.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setText(sp);
        
        countryCodeText = (TextView) findViewById(R.id.s6);
        countryNameText = (TextView) findViewById(R.id.s7);
        countryView = findViewById(R.id.s5);
        countryView.setOnClickListener(this);

        // The (1/4) suffix marks the first step; the profile screen shows (4/4) when it is reached
        // for registration.
        setTitle(getString(R.string.qt) + "(1/4)");
        
        StatsTracker.clickButton("register_phone");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result from the country picker opened in onClick is handled; a
        // cancelled picker keeps the current country.
        if (requestCode == 10039 && resultCode == Activity.RESULT_OK) {
            String code = intent.getStringExtra("code");
            if (!TextUtils.isEmpty(code)) {
                // Digits typed under the previous country are dropped before the field's mode
                // changes. setChinaCode is true only for code 86, so picking 86 turns it on and
                // picking 1 turns it off.
                phoneEditText.setText("");
                if ("86".equals(code)) {
                    phoneEditText.setChinaCode(true);
                } else phoneEditText.setChinaCode(false);
                // Stored with a leading '+': code 852 shows '+852'. onNextClicked passes this
                // exact text, plus sign included, to getNumberWithCode.
                countryCodeText.setText("+" + code);
                
                // The name label changes only when a name came back; otherwise the old country's
                // name stays beside the new code.
                String name = intent.getStringExtra("name");
                if (!TextUtils.isEmpty(name)) {
                    countryNameText.setText(name);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 单击事件
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.kh :
                onNextClicked();
                break;
            case R.id.s5 :
                // Opens the country picker for a result; 10039 must match the check in
                // onActivityResult.
                UriRouter.openPathForResultNoAction(this, R.string.uz, 10039);
                break;
            case R.id.ad8 :
                TaobaoLoginActivity.start(this);
                break;
        }
    }
    
    private void onNextClicked() {
        // The agreement must be ticked before the number is even read or anything is sent.
        if (!protocolCheckBox.isChecked()) {
            Toast.makeText(this, getResources().getString(R.string.d2), Toast.LENGTH_SHORT).show();
            return;
        }
        
        final String countryCode = countryCodeText.getText().toString();
        // An empty result from getNumberWithCode counts as no number entered.
        final String number = phoneEditText.getNumberWithCode(countryCode);
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The code request runs asynchronously. Only onSuccess is overridden here, so success is
        // the only case that moves on to the next screen.
        Selrovel.getInternalService().sendRegisterPhoneCode(number,
                new SelrovelApiCallback<Callback.Void>(RegisterPhoneActivity.this) {
            @Override
            public void onSuccess(Callback.Void result) {
                handleRegisterResult(result);
            }
            public void handleRegisterResult(Callback.Void result) {
                // This passes the country label text and the bare number from getPhoneNumber, not
                // the combined number that was sent to the server. The 2 and true arguments are
                // forwarded as given.
                ValidateCodeActivity.startForResultFromRegister(RegisterPhoneActivity.this, countryCode, phoneEditText.getPhoneNumber(), 2, true);
            }
        });
    }
}
