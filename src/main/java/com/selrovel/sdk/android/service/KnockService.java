package com.selrovel.sdk.android.service;

import com.selrovel.knock.models.BaseKnockingSettings;
import com.selrovel.knock.models.BaseUserProfile;
import com.selrovel.knock.models.DefaultKnockingQuestionType;
import com.selrovel.knock.models.DetailKnockingSettings;
import com.selrovel.knock.models.DetailKnockingUserStatistics;
import com.selrovel.knock.models.DetailUserProfile;
import com.selrovel.knock.models.KnockNotifyProfiles;
import com.selrovel.knock.models.KnockingAnswer;
import com.selrovel.knock.models.KnockingHistoryUser;
import com.selrovel.knock.models.KnockingNameCard;
import com.selrovel.knock.models.KnockingQuestion;
import com.selrovel.knock.models.KnockingResult;
import com.selrovel.knock.models.KnockingUserProfile;
import com.selrovel.knock.models.KnockingUserProfilesListResult;
import com.selrovel.knock.models.KnockingUserStatistics;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;
import java.util.Map;

/**
 * 搭讪接口
 */
public interface KnockService {

    /**
     * 获取附近人基本信息
     * @param latitude
     * @param longitude
     * @param k
     * @param ck
     * @param page
     * @param pageSize
     * @param cb
     * @return
     */
    ServiceTicket getKnockPeopleList(
            double latitude, double longitude,
            String k, String ck,
            int page, int pageSize, int gender, String source,
            Callback<List<BaseUserProfile>> cb);


    /**
     * 获取附近人详情
     * @param latitude
     * @param longitude
     * @param k
     * @param ck
     * @param page
     * @param pageSize
     * @param cb
     * @return
     */
    ServiceTicket getNearbyUser(
            double latitude, double longitude,
            String k, String ck,
            int page, int pageSize, int gender, String source,
            Callback<List<DetailUserProfile>> cb);


    /**
     * 获取已问好友列表
     * @param latitude
     * @param longitude
     * @param device
     * @param offset
     * @param size
     * @param cb
     * @return
     */
    ServiceTicket getEventKnockList(
            String eventId,
            String device, double latitude, double longitude,
            int sexualPrefer, int offset, int size,
            Callback<List<KnockingUserProfile>> cb);
    /**
     * Like getEventKnockList, paged by an int cursor within a session id. The result is wrapped in
     * KnockingUserProfilesListResult instead of a bare List.
     */
    ServiceTicket getEventKnockListNew(
            String eventId,
            String device, double latitude, double longitude,
            int sexualPrefer, int size, int cursor, String sessionId,
            Callback<KnockingUserProfilesListResult> cb);

    /**
     * 获取当前用户的所有已问列表
     * @param page
     * @param pageSize
     * @param networkChoice
     * @param cb
     * @return
     */
    ServiceTicket getKnockHistory(
            int page, int pageSize,
            int networkChoice,
            Callback<List<KnockingHistoryUser>> cb);


    /**
     * 获取其他用户的已问列表
     * @param page
     * @param pageSize
     * @param networkChoice
     * @param cb
     * @return
     */
    ServiceTicket getKnockingOtherHistory(
            int page, int pageSize,
            int networkChoice,
            Callback<List<DetailKnockingUserStatistics>> cb);


    /**
     * 获取搭讪相关信息
     * @param cb
     * @return
     */
    ServiceTicket getUserSetting(Callback<BaseKnockingSettings> cb);


    /**
     * 清除历史
     * @param cb
     * @return
     */
    ServiceTicket clearHistory( Callback<Callback.Void> cb);


    /**
     * 获取搭讪题目类型
     * @param cb
     * @return
     */
    ServiceTicket getQuestionsType(Callback<List<DefaultKnockingQuestionType>> cb);


    /**
     * 获取默认的搭讪题目
     * @param count
     * @param cb
     * @return
     */
    ServiceTicket getDefaultKnockingQuestions(int count,Callback<List<KnockingQuestion>> cb);

    /**
     * 获取默认的搭讪题目
     * @param count
     * @param cb
     * @return
     */
    ServiceTicket getDefaultKnockingQuestions(int count,int typeId,Callback<List<KnockingQuestion>> cb);


    /**
     * 获取默认名片
     * @param gender
     * @param cb
     * @return
     */
    ServiceTicket getRandomNameCard(int gender ,String nickName,Callback<KnockingNameCard> cb);


    /**
     * 获取用户的搭讪问题
     * @param uid
     * @param cb
     * @return
     */
    ServiceTicket getUserKnockQuestions(String uid,Callback<DetailKnockingSettings> cb);

    /**
     * 获取会话id
     * @param cb
     * @return
     */
    ServiceTicket getConversationId(String uid,Callback<Map<String,Object>> cb);
    /**
     * 获取用户详情，包含名片，点赞个数
     * @param targetId
     * @param cb
     * @return
     */
    ServiceTicket getKnockPeopleInfo(String uid,String targetId,Callback<KnockingNameCard> cb);

    /**
     * Overload of getKnockPeopleInfo with an extra reget flag. reget is a boxed Boolean, so null
     * is a legal argument. Because the arity differs from the three-argument form, a null literal
     * still resolves to this overload without ambiguity. The interface does not say which reget
     * behaviour applies when the shorter form is used.
     */
    ServiceTicket getKnockPeopleInfo(String uid,String targetId, Boolean reget,Callback<KnockingNameCard> cb);

    /**
     * 提交答案
     * @param uid
     * @param answers
     * @param cb
     * @return
     */
    ServiceTicket submitAnswer(String uid,Map<Integer, KnockingAnswer> answers,Callback<KnockingResult> cb);


    /**
     * 更新搭讪配置
     * @param detailKnockingSettings
     * @param cb
     * @return
     */
    ServiceTicket updateUserSetting(BaseKnockingSettings detailKnockingSettings,Callback<Callback.Void> cb);



    /**
     * 更新自定义问题
     * @param customQuestions
     * @param cb
     * @return
     */
    ServiceTicket updateKnockingQuestions(DetailKnockingSettings customQuestions,Callback<Callback.Void> cb);


    /**
     * 获取我搭讪多少人在线，具体多少人聊完过活跃，被多少人搭讪，搭讪成功率
     * @param cb
     * @return
     */
    ServiceTicket getKnockingUserStatics(Callback<KnockingUserStatistics> cb);


    /**
     * 发送搭讪通知
     * @param localPhoneContacts 发送短信的号码
     * @param cb
     * @return
     */
    ServiceTicket sendKnockNotify(String localPhoneContacts,String content, Callback<Callback.Void> cb);


    /**
     * 获取要通知用户的大家都问的key
     * @param page
     * @param pageSize
     * @param times
     * @param cb
     * @return
     */
    ServiceTicket getEventNotifyKnockList(Integer page,Integer pageSize,Integer times ,Callback<KnockNotifyProfiles> cb);

    /**
     * 举报敏感信息
     * @param msgContent
     * @param badGuyId
     * @param cb
     * @return
     */
    ServiceTicket reportSensitiveContent(String msgContent, String badGuyId, Callback<Callback.Void> cb);


    /**
     * 发送一句话给不认识的人
     * @param targetUid
     * @param cb
     * @return
     */
    ServiceTicket sendMessageToStranger(String message, String targetUid, Callback<Callback.Void> cb);

}
