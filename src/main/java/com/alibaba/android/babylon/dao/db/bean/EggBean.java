/*
 * Maps the eggTB table, one row per id, with a title, image and keyword lists, an animation value
 * and start and end times stored as strings.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name = "eggTB")
public class EggBean extends TableEntryBinder {

    /**
     * ID is declared further down. Java lets an annotation use a static final constant before its
     * declaration, so the order in the file does not matter. id is required and unique through
     * idx_egg_table_id.
     */
    @DBColumn(sort = 1, nullable = false, uniqueIndexName = "idx_egg_table_id", name = ID)
    public String id;

    @DBColumn(sort = 2, name = TITLE)
    public String title;

    public static final String TITLE = "title";

    @DBColumn(sort = 3, name = IMAGE_RES_LIST)
    public String imageResList;

    @DBColumn(sort = 4, name = KEYWORD_LIST)
    public String keywordList;

    public static final String KEYWORD_LIST = "keywordList";

    @DBColumn(sort = 5, name = ANIMATION_PATH)
    public int animationPath;

    public static final String ANIMATION_PATH = "animationPath";

    @DBColumn(sort = 6, name = START_TIME)
    public String startTime;

    public static final String START_TIME = "startTime";

    @DBColumn(sort = 7, name = END_TIME)
    public String endTime;

    public static final String END_TIME = "endTime";

    public static final String ID="id";

    public static final String IMAGE_RES_LIST = "imageResList";
}
