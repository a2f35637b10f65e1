package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Phone number field of the sign-in and registration screens. For a Chinese number (country code
 * 86, the default) the digits are shown in groups of 3, 4 and 4 ("138 0000 0000"); for other
 * countries they are shown as typed. The number is read back without the spaces, alone or with
 * the country code as the server takes it ("+86-13800000000").
 */
public class PhoneEditText extends EditText {

    private boolean chinaCode = true;
    private boolean formatting;

    public PhoneEditText(Context context) {
        super(context);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String shown = s.toString();
                String wanted = group(shown);
                if (!wanted.equals(shown)) {
                    formatting = true;
                    s.replace(0, s.length(), wanted);
                    formatting = false;
                }
            }
        });
    }

    /**
     * Whether the country code picked is 86; the shown number is grouped again.
     */
    public void setChinaCode(boolean chinaCode) {
        this.chinaCode = chinaCode;
        setText(getText().toString());
    }

    public boolean isChinaCode() {
        return chinaCode;
    }

    /**
     * The number typed, without spaces or dashes.
     */
    public String getPhoneNumber() {
        return getText().toString().replaceAll("[\\s-]", "");
    }

    /**
     * The number with the country code as shown beside the field ("+86" or "86"): "+86-13800000000".
     * Empty when no number is typed.
     */
    public String formatPhone(String countryCode) {
        String number = getPhoneNumber();
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        String code = countryCode == null ? "" : countryCode.trim();
        if (TextUtils.isEmpty(code)) {
            return number;
        }
        if (!code.startsWith("+")) {
            code = "+" + code;
        }
        return code + "-" + number;
    }

    public String getNumberWithCode(String countryCode) {
        return formatPhone(countryCode);
    }

    /** The digits grouped 3-4-4 for a Chinese number; other numbers without spaces. */
    private String group(String text) {
        String digits = text.replaceAll("\\s", "");
        if (!chinaCode) {
            return digits;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }
}
