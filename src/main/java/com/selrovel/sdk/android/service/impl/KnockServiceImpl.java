/*
 * Client for the knock endpoints: people lists around a location or an event, name cards, question
 * sets, answers, history, statistics, reports and notifications. Every method follows one pattern:
 * build a parameter map from key/value pairs with the inherited buildParam, construct a
 * ServiceClientProxy for a URL resolved by key through APIUrls.getURL, then call doGet or doPost
 * with the caller's Callback and return the ServiceTicket. Model objects such as settings,
 * questions and answers are converted with fastjson's JSONObject.toJSON before being placed in the
 * map. No fields are held here; the OAuthProvider lives in BaseService.
 */
package com.selrovel.sdk.android.service.impl;

import com.alibaba.fastjson.JSONObject;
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
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.KnockService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.List;
import java.util.Map;

public class KnockServiceImpl extends BaseService implements KnockService {
    public KnockServiceImpl(OAuthProvider authProvider) {
        super(authProvider);
    }

    @Override
    public ServiceTicket getKnockPeopleList(double latitude, double longtitude, String version, String deviceType, int offset, int size, int sexualPrefer, String geoType, Callback<List<BaseUserProfile>> callback) {
        // Coordinates are sent as lat and long and paging as offset and size, and ptype is always
        // the fixed string "1" whatever the arguments. getNearbyUser sends the same nine keys but
        // to knock.21 and expects DetailUserProfile items.
        return new ServiceClientProxy(APIUrls.getURL("knock.1"))
                .doGet(buildParam(new Object[]{"offset", offset},
                                new Object[]{"size", size},
                                new Object[]{"lat", latitude},
                                new Object[]{"long", longtitude},
                                new Object[]{"sexualPrefer", sexualPrefer},
                                new Object[]{"ptype", "1"},
                                new Object[]{"version", version},
                                new Object[]{"deviceType", deviceType},
                                new Object[]{"geoType", geoType}
                        )
                        , callback);
    }

    @Override
    public ServiceTicket getKnockPeopleInfo(String uid, String limit, Callback<KnockingNameCard> callback) {
        // Delegates to the four-argument overload with isDecrypt set to false, so both overloads
        // hit knock.2.
        return getKnockPeopleInfo(uid, limit, false, callback);
    }

    @Override
    public ServiceTicket getKnockPeopleInfo(String uid, String limit, Boolean isDecrypt, Callback<KnockingNameCard> callback) {
        // isDecrypt is a Boolean object, so a caller of this overload can pass null and it goes
        // into the map as null rather than false.
        return new ServiceClientProxy(APIUrls.getURL("knock.2"))
                .doGet(buildParam(
                                new Object[]{"uid", uid},
                                new Object[]{"limit", limit},
                                new Object[]{"isDecrypt", isDecrypt}
                        ), callback);
    }

    @Override
    public ServiceTicket getUserSetting(Callback<BaseKnockingSettings> callback) {
        // new Object[0][] is an empty array of pairs, so the request carries no caller-supplied
        // parameters.
        return new ServiceClientProxy(APIUrls.getURL("knock.3"))
                .doGet(buildParam(new Object[0][]), callback);
    }

    @Override
    public ServiceTicket updateUserSetting(BaseKnockingSettings settings, Callback<Callback.Void> callback) {
        // The whole settings object is converted with JSONObject.toJSON and put under the single
        // key settings, so its fields travel as one JSON structure rather than as separate
        // parameters.
        return new ServiceClientProxy(APIUrls.getURL("knock.4"))
                .doPost(buildParam(new Object[]{"settings", JSONObject.toJSON(settings)}), callback);
    }

    @Override
    public ServiceTicket getDefaultKnockingQuestions(int size, Callback<List<KnockingQuestion>> callback) {
        // Always sends type 0, so calling the three-argument overload with type 0 produces the
        // identical request to knock.5.
        return new ServiceClientProxy(APIUrls.getURL("knock.5"))
                .doGet(buildParam(new Object[]{"size", size}, new Object[]{"type", 0}), callback);
    }


    @Override
    public ServiceTicket getDefaultKnockingQuestions(int size, int type, Callback<List<KnockingQuestion>> callback) {
        return new ServiceClientProxy(APIUrls.getURL("knock.5"))
                .doGet(buildParam(new Object[]{"size", size}, new Object[]{"type", type})
                        , callback);
    }

    @Override
    public ServiceTicket getUserKnockQuestions(String uid, Callback<DetailKnockingSettings> callback) {
        // Fetches the question set for the given uid; updateKnockingQuestions posts the same
        // DetailKnockingSettings type back to a different key, knock.8.
        return new ServiceClientProxy(APIUrls.getURL("knock.6"))
                .doGet(buildParam(new Object[]{"uid", uid}), callback);
    }

    @Override
    public ServiceTicket updateKnockingQuestions(DetailKnockingSettings question, Callback<Callback.Void> callback) {
        return new ServiceClientProxy(APIUrls.getURL("knock.8"))
                .doPost(buildParam(new Object[]{"questions", JSONObject.toJSON(question)}), callback);
    }

    @Override
    public ServiceTicket submitAnswer(String uid, Map<Integer, KnockingAnswer> answer, Callback<KnockingResult> callback) {
        // The Integer-keyed answer map is converted with toJSON as a whole and sent under answers.
        // makeFriend is always the string "0", whatever the caller passes.
        return new ServiceClientProxy(APIUrls.getURL("knock.9"))
                .doPost(buildParam(
                                new Object[]{"uid", uid},
                                new Object[]{"answers", JSONObject.toJSON(answer)},
                                new Object[]{"makeFriend", "0"}
                        ), callback);
    }

    @Override
    public ServiceTicket getKnockHistory(int start, int size,int type, Callback<List<KnockingHistoryUser>> callback) {
        // The start argument is sent under the key offset, matching the paging keys of the other
        // list calls.
        return new ServiceClientProxy(APIUrls.getURL("knock.10"))
                .doGet(buildParam(new Object[]{"offset", start},
                                new Object[]{"size", size},
                                new Object[]{"type",type}
                        )
                        , callback);
    }


    @Override
    public ServiceTicket getKnockingOtherHistory(int start, int size, final int type,Callback<List<DetailKnockingUserStatistics>> callback) {
        // Sends the same offset, size and type keys as getKnockHistory, but to knock.13, and
        // returns per-user statistics; the final modifier on type has no effect on the request.
        return new ServiceClientProxy(APIUrls.getURL("knock.13"))
        		.doGet(buildParam(new Object[]{"offset", start},
    				new Object[]{"size", size},
    				new Object[]{"type",type}
                    ), callback);
    }
    
    @Override
    public ServiceTicket getKnockingUserStatics(Callback<KnockingUserStatistics> callback) {
        return new ServiceClientProxy(APIUrls.getURL("knock.11"))
                .doGet(buildParam(new Object[0][]), callback);
    }

    @Override
    public ServiceTicket reportSensitiveContent(String reportee, String reason, Callback<Callback.Void> callback) {
        // A POST with the reportee identifier and a free-text reason; neither value is checked
        // here for null or empty.
        return new ServiceClientProxy(APIUrls.getURL("knock.12"))
                .doPost(buildParam(new Object[]{"reportee", reportee}, new Object[]{"reason", reason}),
                        callback);
    }

    @Override
    public ServiceTicket getRandomNameCard(int sexualPrefer, String limit, Callback<KnockingNameCard> callback) {
        // sexualPrefer and limit are sent unchanged, and the result is a single name card rather
        // than a list.
        return new ServiceClientProxy(APIUrls.getURL("knock.14"))
                .doGet(buildParam(
                                new Object[]{"sexualPrefer", sexualPrefer},
                                new Object[]{"limit", limit}
                        ), callback);
    }

    @Override
    public ServiceTicket sendMessageToStranger(String encodedStrangerId, String message, Callback<Callback.Void> callback) {
        // The encoded stranger id is sent under the key receiverUid, not under the argument's own
        // name.
        return new ServiceClientProxy(APIUrls.getURL("knock.15"))
                .doPost(buildParam(
                                new Object[]{"receiverUid", encodedStrangerId},
                                new Object[]{"message", message}
                        )
                        , callback);
    }
    
    @Override
    public ServiceTicket getConversationId(String receiverId,
    		Callback<Map<String, Object>> callback) {
    	// Resolves a message key rather than a knock key, through the same getURL lookup as the
    	// other calls.
    	return new ServiceClientProxy(APIUrls.getURL("message.72"))
                .doGet(buildParam(
                                new Object[]{"receiverId", receiverId}
                        )
                        , callback);
    }
    
    @Override
    public ServiceTicket sendKnockNotify(String receiverId,String src,
    		Callback<Callback.Void> callback) {
    	// This call uses GET, and the receiver id is sent under the key uid.
    	return new ServiceClientProxy(APIUrls.getURL("knock.18"))
    		.doGet(buildParam(
                        new Object[]{"uid", receiverId},
                        new Object[]{"src",src}
                )
                , callback);
    }
    
    @Override
    public ServiceTicket getEventKnockList(String eventId,
    		String device, double latitude, double longtitude,
    		int sexualPrefer, int offset, int size,
    		Callback<List<KnockingUserProfile>> callback) {
    	// The device argument is sent as deviceType and paging uses offset and size as in
    	// getKnockPeopleList, but no ptype, version or geoType is sent.
    	return new ServiceClientProxy(APIUrls.getURL("knock.16"))
    		.doGet(buildParam(
                    new Object[]{"eventId", eventId},
                    new Object[]{"deviceType", device},
                    new Object[]{"long", longtitude},
                    new Object[]{"lat", latitude},
                    new Object[]{"sexualPrefer", sexualPrefer},
                    new Object[]{"offset", offset},
                    new Object[]{"size", size}
                    )
            , callback);
    }
    
    @Override
    public ServiceTicket getEventKnockListNew(String eventId,
    		String device, double latitude, double longtitude,
    		int sexualPrefer, int size,  int cursor,String sessionId,
    		Callback<KnockingUserProfilesListResult> callback) {
    	// The cursor value is sent under the offset key, and sessionId is passed through as an
    	// extra key; the result comes back as KnockingUserProfilesListResult rather than a bare
    	// list.
    	return new ServiceClientProxy(APIUrls.getURL("knock.19"))
    		.doGet(buildParam(
                    new Object[]{"eventId", eventId},
                    new Object[]{"deviceType", device},
                    new Object[]{"long", longtitude},
                    new Object[]{"lat", latitude},
                    new Object[]{"sexualPrefer", sexualPrefer},
                    new Object[]{"offset", cursor},
                    new Object[]{"size", size},
                    new Object[]{"sessionId", sessionId}
                    )
            , callback);
    }
    
    @Override
    public ServiceTicket getEventNotifyKnockList(Integer offset, Integer size,
    		Integer requestType,Callback<KnockNotifyProfiles> callback) {
    	// offset, size and requestType are boxed Integers, so a caller may pass null; requestType
    	// is sent under the key type.
    	return new ServiceClientProxy(APIUrls.getURL("knock.17"))
    		.doGet(buildParam(
                    new Object[]{"offset", offset},
                    new Object[]{"size", size},
                    new Object[]{"type", requestType}
                    )
            , callback);
    }

	@Override
	public ServiceTicket getQuestionsType(
			Callback<List<DefaultKnockingQuestionType>> callback) {
		// Sends no caller parameters and expects a list of DefaultKnockingQuestionType.
		return new ServiceClientProxy(APIUrls.getURL("knock.20"))
    		.doGet(buildParam(new Object[0][]), callback);
	}

    @Override
    public ServiceTicket getNearbyUser(double latitude, double longtitude, String version, String deviceType, int start, int size, int sexualPrefer, String geoType, Callback<List<DetailUserProfile>> callback) {
        return new ServiceClientProxy(APIUrls.getURL("knock.21"))
                .doGet(buildParam(new Object[]{"offset", start},
                                new Object[]{"size", size},
                                new Object[]{"lat", latitude},
                                new Object[]{"long", longtitude},
                                new Object[]{"sexualPrefer", sexualPrefer},
                                new Object[]{"ptype", "1"},
                                new Object[]{"version", version},
                                new Object[]{"deviceType", deviceType},
                                new Object[]{"geoType", geoType}
                        )
                        , callback);
    }

	@Override
	public ServiceTicket clearHistory(Callback<Callback.Void> callback) {
		// Clears the history with a POST that carries no caller parameters, whereas the
		// parameterless reads such as getUserSetting use GET.
		return new ServiceClientProxy(APIUrls.getURL("knock.22"))
				.doPost(buildParam(new Object[0][]), callback);
	}
}
