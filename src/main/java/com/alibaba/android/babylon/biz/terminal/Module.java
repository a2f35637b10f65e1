/*
 * Gives each feature a long value built from bit shifts, read back through getValue. Most values
 * are a single bit, but some OR several bits together, such as MENU_ADD_CHAT_MODE. The whole type
 * is marked deprecated.
 */
package com.alibaba.android.babylon.biz.terminal;

@Deprecated
public enum Module {


    DEBUG(1),
    BACK_KILL(2),
    DB_RESTORE(4),
    EMOTION_CLICKABLE(8),
    VIP(1L << 11),
    BIAO_QING(1L << 12),
    CAMERA(1L << 13),
    ALBUM(1L << 14),
    TUYA(1L << 15),
    MAP(1L << 16),
    REPEAT_CARD(1L << 17),
    QUPAI(1L << 17 | 1L << 1L),
    BURN(1L << 18),
    MENU_ADD_CHAT_MODE(1L << 19 | 1L << 16 | 1L << 13 | 1L << 12 | 1L << 7 | 1L << 6 | 1L << 5 | 1L << 3 | 1L),
    MENU_VOICE_MODE(1L << 19),
    MENU_LOGON_PC(1L << 20),
    MENU_ICON_SCAN(1L << 21),
    OFFLINE_JOB(1L << 22),
    DB_CONTACT_UP(1L << 23),
    VOICE_INPUT(1L << 24),
    LAI_CARD(1L << 25),
    XIAMI(1L << 26),
    EVENT_CARD(1L << 27),
    AVATAR(1L << 28);

    private final long value;

    Module(long value) { this.value = value; }

    public long getValue() {
        return value;
    }
}
