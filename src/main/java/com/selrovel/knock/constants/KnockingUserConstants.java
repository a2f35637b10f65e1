package com.selrovel.knock.constants;

/**
 * Groups of int, long and string constants. Values repeat across groups, such as 0 and 1, so a
 * bare number does not say which group it belongs to.
 */
public interface KnockingUserConstants {

    int RECOMMEND_TYPE = 1;

    int GENERAL_TYPE = 0;

    int HOTTEST_STATISTICS_TYPE = 0;

    int FRIEND_STATISTICS_TYPE = 1;

    int ALL_PREFER = 0;

    int MALE_PREFER = 1;

    int FEMALE_PREFER = 2;

    long INIT_LONG_VALUE = -1;

    String GENDER_MALE = "男";

    String GENDER_FEMALE = "女";

    String GENDER_UNKNOWN = "unknown";
}
