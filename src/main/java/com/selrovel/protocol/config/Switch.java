/*
 * A named set of bit flags whose value is a long read from configuration under the switch's name.
 * Construction checks the name prefix and registers the switch with SwitchFactory. getDefaultFalse
 * tests one bit, and restore computes a new value from set and clear masks without storing it.
 */
package com.selrovel.protocol.config;

import android.text.TextUtils;

public class Switch {
    private String name;

    public Switch(String name) {
        // The name must start with "app.switch." or "user.switch."; a null name throws
        // NullPointerException here.
        if (!name.startsWith("app.switch.") && !name.startsWith("user.switch."))
            throw new RuntimeException("switch name must be switch.xxx");
        this.name = name;
        SwitchFactory.addSwitch(this);
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        // Missing, unparsable or negative stored values all read as 0, so every bit reads false.
        long v = ConfigFactory.getLong(name, 0);
        if (v < 0)
            v = 0;
        return v;
    }

    public boolean getDefaultFalse(int position) {
        // The shift is on an int, so only positions 0 to 31 are meaningful and position 32 tests
        // bit 0 again. Example: value 6, position 2 gives 6 & 4 = 4, shifted right by 2 to 1, so
        // true.
        return ((getValue() & (1 << position)) >>> position) != 0;
    }

    //以逗号分隔的形式传递，正数置位，负数(-x)清除对应的位
    public String restore(String value) {
        Long v = getValue();
        if (v < 0) {
            v = 0L;
        }
        String[] vv = value.split(",");
        for (String b : vv) {
            if (!TextUtils.isEmpty(b)) {
                try {
                    Long newValue = Long.valueOf(b);
                    // Entries are masks, not bit positions: starting from 5, "2,-1" gives 5 | 2 =
                    // 7, then (7 ^ 1) & 7 = 6, so "6" is returned.
                    if (newValue < 0)
                        v = ((v ^ Math.abs(newValue.longValue())) & v);
                    else
                        v = (v | newValue);
                } catch (NumberFormatException e) {
                    // An entry that is not a number is logged and skipped; the others still apply.
                    e.printStackTrace();
                }
            }
        }
        return v.toString();
    }
}
