package com.selrovel.knock.constants;

/**
 * Three distinct int codes, 0 to 2, for history user types.
 */
public interface KnockingHistoryConstants {

    int ALL_HISTORY_USER_TYPE = 0;

    int KNOCKING_HISTORY_USER_TYPE = 1;

    int KNOCKED_HISTORY_USER_TYPE = 2;

}
