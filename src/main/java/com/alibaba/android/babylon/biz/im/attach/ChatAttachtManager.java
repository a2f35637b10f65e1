/*
 * Builds a table from each chat group's id to its list of attachment panel meters when the class
 * loads, then sorts each list by its order value. Each meter is created once, and the same
 * instance goes into every group listed for it, so the lists share objects. Callers get a fresh
 * filtered copy of a group's list. The video call and gift entries can be dropped by device and
 * flag checks, caller exclusions drop more, and the rest keep their sorted order.
 */
package com.alibaba.android.babylon.biz.im.attach;

import android.util.SparseArray;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.web.bridge.AlipayGiftHelper;

import org.webrtc.voipengine.MediaEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import unnamed.FluentList;
import unnamed.IntentConsumer;

/**
 * 聊天面板上的功能管理
 */
public class ChatAttachtManager {

    /**
     * Keyed by ChatAttachGroup.groupId. It is filled only by the static block below and only read
     * afterwards.
     */
    private static final SparseArray<ArrayList<DashBoardLayout.DashBoardMeter>> sDashBoardGroups = new SparseArray<ArrayList<DashBoardLayout.DashBoardMeter>>();

    static {

        /** 照片 */
        initDashBoardMeterGroup(
                0, MeterId.ALBUM, R.drawable.comp_icon_album
                , "\u7167\u7247"
                , ChatAttachGroup.BATCH
                , ChatAttachGroup.OTOCHAT
                , ChatAttachGroup.MTMCHAT
                , ChatAttachGroup.PUB
                , ChatAttachGroup.BURNCHAT);

        /** 拍照 */
        initDashBoardMeterGroup(
                1, MeterId.CAMERA, R.drawable.comp_icon_camera
                , "\u62cd\u7167"
                , ChatAttachGroup.BATCH
                , ChatAttachGroup.OTOCHAT
                , ChatAttachGroup.MTMCHAT
                , ChatAttachGroup.PUB
                , ChatAttachGroup.BURNCHAT);

        /** 语音通话 */
        initDashBoardMeterGroup(
                2, MeterId.AUDIO_CALL, R.drawable.comp_icon_voice_call
                , "\u8bed\u97f3\u901a\u8bdd"
                , ChatAttachGroup.OTOCHAT);

        /** 视频通话 */
        initDashBoardMeterGroup(
                3, MeterId.VIDEO_CALL, R.drawable.comp_icon_video_call
                , "\u89c6\u9891\u901a\u8bdd"
                , ChatAttachGroup.OTOCHAT);

        /** 短片 */
        initDashBoardMeterGroup(
                4, MeterId.QUPAI, R.drawable.comp_icon_qupai
                , "\u77ed\u7247"
                , ChatAttachGroup.BATCH
                , ChatAttachGroup.OTOCHAT
                , ChatAttachGroup.MTMCHAT
                , ChatAttachGroup.PUB
                , ChatAttachGroup.BURNCHAT);

        /** 红包 */
        initDashBoardMeterGroup(
                5, MeterId.ALIPAY_GIFT, R.drawable.comp_alipay_git_icon
                , "\u7ea2\u5305"
                , ChatAttachGroup.OTOCHAT
                , ChatAttachGroup.MTMCHAT);

        /** 涂鸦 */
        initDashBoardMeterGroup(
                6, MeterId.TUYA, R.drawable.comp_icon_scrawl
                , "\u6d82\u9e26"
                , ChatAttachGroup.BATCH
                , ChatAttachGroup.OTOCHAT
                , ChatAttachGroup.MTMCHAT
                , ChatAttachGroup.BURNCHAT);

        /** 位置信息 */
        initDashBoardMeterGroup(
                8, MeterId.MAP, R.drawable.comp_icon_location
                , "\u4f4d\u7f6e"
                , ChatAttachGroup.OTOCHAT
                , ChatAttachGroup.MTMCHAT
                , ChatAttachGroup.PUB
                , ChatAttachGroup.BURNCHAT);

        /** 名片 */
        initDashBoardMeterGroup(
                9, MeterId.REPEAT_CARD, R.drawable.comp_icon_card
                , "\u540d\u7247"
                , ChatAttachGroup.OTOCHAT
                , ChatAttachGroup.BURNCHAT);

        /** 名片 */
        initDashBoardMeterGroup(
                7, MeterId.REPEAT_CARD, R.drawable.comp_icon_card
                , "\u540d\u7247"
                , ChatAttachGroup.MTMCHAT);

        /** 对各个组内容排序 */
        int mapSize = sDashBoardGroups.size();
        // Sorting runs per group after all registrations because call order differs from order
        // values. MTMCHAT receives orders 0,1,4,5,6,8,7 in call order, and the sort moves the card
        // (7) ahead of the location (8).
        if (mapSize > 0) {
            ChatAttachGroup[] groups = ChatAttachGroup.values();
            Comparator<DashBoardLayout.DashBoardMeter> cp = getComparator();
            for (ChatAttachGroup group : groups) {
                // Each enum group has at least one registration above, so this get finds a list.
                // Any group added to the enum needs a registration too, since SparseArray.get
                // returns null for an absent key.
                ArrayList<DashBoardLayout.DashBoardMeter> metersList = sDashBoardGroups.get(group.groupId);
                Collections.sort(metersList, cp);
            }
        }
    }

    /**
     * Returns a new list on each call, but its elements are the shared static meters, so changing
     * one meter changes it in every group. A null group yields an empty list, and null or empty
     * excludes means no exclusion filter.
     */
    public static List<DashBoardLayout.DashBoardMeter> getDashBoardMetersByGroup(ChatAttachGroup group, MeterId... excludes) {
        List<DashBoardLayout.DashBoardMeter> meters = new ArrayList<DashBoardLayout.DashBoardMeter>();
        if (group != null) {
            HashMap<MeterId, Boolean> mapExlcudes = null;
            // Duplicate ids in excludes just overwrite the same key.
            if (excludes != null && excludes.length > 0) {
                mapExlcudes = new HashMap<MeterId, Boolean>();
                for (MeterId ex : excludes) {
                    mapExlcudes.put(ex, true);
                }
            }

            ArrayList<DashBoardLayout.DashBoardMeter> originalMeters = new ArrayList<DashBoardLayout.DashBoardMeter>();
            originalMeters.clear();
            // Copying keeps the removals below from touching the static group list.
            originalMeters.addAll(sDashBoardGroups.get(group.groupId));

            DashBoardLayout.DashBoardMeter tempMeter;
            if(originalMeters != null && originalMeters.size() > 0){
                // The support checks run at call time, so the result follows the current device
                // and gift-flag state rather than the state at class load.
                for(int i = 0; i < originalMeters.size(); i++){
                    tempMeter = originalMeters.get(i);
                    //不支持视频通话时，移除视频通话功能
                    if(!MediaEngine.isPhoneSupport()){
                        if(MeterId.VIDEO_CALL.equals(tempMeter.getId())){
                            originalMeters.remove(i);
                        }
                    }
                    //不显示发红包时，过滤掉红包功能
                    if(!AlipayGiftHelper.isShowSendGift()){
                        if(MeterId.ALIPAY_GIFT.equals(tempMeter.getId())){
                            originalMeters.remove(i);
                        }
                    }
                }
            }

            // Matching is by MeterId, so excluding REPEAT_CARD drops the card whatever its order
            // value.
            if (mapExlcudes != null && mapExlcudes.size() > 0) {
                for (DashBoardLayout.DashBoardMeter meter : originalMeters) {
                    if (!mapExlcudes.containsKey(meter.getId())) {
                        meters.add(meter);
                    }
                }
            } else {
                meters.addAll(originalMeters);
            }
        }

        return meters;
    }

    /**
     * Registers one meter under each given group, in argument order. Passing the same group twice
     * adds the meter to that list twice. The order value only sets the meter's position after the
     * static sort.
     */
    private static DashBoardLayout.DashBoardMeter initDashBoardMeterGroup(final int order, MeterId meterId, int drawableId, String label, ChatAttachGroup... groups) {
        final DashBoardLayout.DashBoardMeter meter = new DashBoardLayout.DashBoardMeter(
                meterId, drawableId, label);
        meter.order = order;
        FluentList.forEachItem(Arrays.asList(groups), new IntentConsumer() {
            @Override
            public void accept(Object group) {
                ChatAttachGroup chatGroup = (ChatAttachGroup) group;
                // A group's list is created the first time its id is seen.
                ArrayList<DashBoardLayout.DashBoardMeter> meters = sDashBoardGroups.get(chatGroup.groupId);
                if (meters == null) {
                    meters = new ArrayList<DashBoardLayout.DashBoardMeter>();
                    sDashBoardGroups.put(chatGroup.groupId, meters);
                }
                meters.add(meter);
            }
        });
        return meter;
    }

    static Comparator<DashBoardLayout.DashBoardMeter> getComparator() {
        Comparator<DashBoardLayout.DashBoardMeter> cp = new Comparator<DashBoardLayout.DashBoardMeter>() {
            @Override
            public int compare(DashBoardLayout.DashBoardMeter lhs, DashBoardLayout.DashBoardMeter rhs) {
                // Ascending by order, using comparisons rather than subtraction, so no int
                // overflow can occur. Equal orders return 0, and Collections.sort, being stable,
                // keeps their insertion order.
                return lhs.order > rhs.order ? 1 : (lhs.order < rhs.order ? -1 : 0);
            }
        };
        return cp;
    }

}
