/*
 * Wraps the messaging and conversation HTTP API as one method per operation, each returning the
 * ServiceTicket produced by its request while the outcome goes to the caller's Callback. Every
 * method follows the same path: it resolves an endpoint address from APIUrls by key, packs its
 * arguments into name/value pairs with the inherited buildParam, creates a fresh
 * ServiceClientProxy for that address and calls one of doGet, doPost, doHttpsPost or
 * doPostWithFile. The class keeps no per-instance state of its own; the OAuthProvider goes to the
 * base class, and the only shared value is the MSG_RETRY constant. Arguments are not checked here,
 * so a null argument is passed on to buildParam or the proxy as it is.
 */
package com.selrovel.sdk.android.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.lwsession.models.SessionUpdatesVO;
import com.selrovel.openapi.model.ConversationResultList;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.MessageMagicFacePackageVO;
import com.selrovel.openapi.model.MessageMagicFaceVO;
import com.selrovel.openapi.model.MessageResultCursorList;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.MessageVoipVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.openapi.model.internal.LWSessionVO;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.common.SessionSettingType;
import com.selrovel.sdk.android.service.MessageService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MessageServiceImpl extends BaseService implements
		MessageService {

	/**
	 * Passed, with value 3, as the second ServiceClientProxy constructor argument on the send,
	 * batch and share-URL calls and on createOtoConversation, removeMomo and createMomo; all other
	 * calls, including shareImageMessage and shareMiniImageMessage, use the one-argument
	 * constructor.
	 */
	private static final int MSG_RETRY = 3;

	/**
	 * The OAuthProvider is handed to BaseService; this class keeps no reference of its own.
	 */
	public MessageServiceImpl(OAuthProvider oauthProvider) {
		super(oauthProvider);
	}

	/**
	 * Paging values are sent as decimal strings, so offset 20 and size 10 go out as "20" and "10";
	 * no bounds are checked, so negative or zero values reach the server unchanged.
	 */
	@Override
	public ServiceTicket getConversations(int offset, int size,
			Callback<ConversationResultList<ConversationVO>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.1")).doGet(
				buildParam(new Object[][] {
						{ "offset", String.valueOf(offset) },
						{ "size", String.valueOf(size) }, }), callback);
	}

	/**
	 * Same offset/size paging as getConversations but on a different endpoint key, with a plain
	 * ResultList rather than a ConversationResultList in the callback.
	 */
	@Override
	public ServiceTicket getUnreadConversations(int offset, int size,
			Callback<ResultList<ConversationVO>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.2")).doGet(
				buildParam(new Object[][] {
						{ "offset", String.valueOf(offset) },
						{ "size", String.valueOf(size) }, }), callback);
	}

	/**
	 * messageId is the only query parameter; a null id is handed to buildParam unchanged.
	 */
	@Override
	public ServiceTicket getMessage(String messageId,
			Callback<MessageVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.3")).doGet(
				buildParam(new Object[][] { { "messageId", messageId }, }),
				callback);
	}

	/**
	 * Uses the two-argument buildParam form for a single pair instead of the array form;
	 * quitConversation, leaveConversation and comebackConversation follow the same pattern with
	 * their own endpoint keys.
	 */
	@Override
	public ServiceTicket removeConversation(String conversationId,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.4")).doPost(
				buildParam("conversationId", conversationId), callback);
	}

	/**
	 * The receiver list is passed as the List object itself under the singular name receiverId,
	 * leaving how several ids become request parameters to buildParam.
	 */
	@Override
	public ServiceTicket getConversation(String conversationId,
			List<String> receiverIds, Callback<ConversationVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.6")).doGet(
				buildParam(new Object[][] {
						{ "conversationId", conversationId },
						{ "receiverId", receiverIds } }), callback);
	}

	/**
	 * isRemoteDelete is sent under the name isRemote as a boxed Boolean, not as a string the way
	 * clearConversation sends its flag.
	 */
	@Override
	public ServiceTicket removeMessage(String conversationId, String messageId,
			boolean isRemoteDelete, Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.7")).doPost(
				buildParam(new Object[][] {
						{ "conversationId", conversationId },
						{ "messageId", messageId },
						{ "isRemote", isRemoteDelete } }), callback);
	}

	/**
	 * A POST carrying only messageId; the callback receives the MessageVO the server returns.
	 */
	@Override
	public ServiceTicket readMessage(String messageId,
			Callback<MessageVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.8")).doPost(
				buildParam(new Object[][] { { "messageId", messageId }, }),
				callback);
	}

	/**
	 * Cursor paging with every value stringified: forward=true, cursor=1500, size=20 become
	 * "true", "1500" and "20". listUnreadMessages sends the identical parameter set to another
	 * key.
	 */
	@Override
	public ServiceTicket listMessages(String conversationId,
			List<String> receiverIds, boolean forward, long cursor, int size,
			Callback<MessageResultCursorList<MessageVO>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.9")).doGet(
				buildParam(new Object[][] {
						{ "conversationId", conversationId },
						{ "receiverId", receiverIds },
						{ "forward", String.valueOf(forward) },
						{ "cursor", String.valueOf(cursor) },
						{ "size", String.valueOf(size) }, }), callback);
	}

	/**
	 * The endpoint depends on whether a picture file is given: with pic non-null the call is a
	 * file-upload POST to the message.10 address with the file under part name "pic"; with pic
	 * null the same five parameters go as a plain POST to the message.5 address, which
	 * sendAudioMessage also uses for its no-file case. Both branches pass MSG_RETRY.
	 */
	@Override
	public ServiceTicket sendImageMessage(String conversationId,
			List<String> receiverId, String uuid, String content, String flag,
			File pic, Callback<ConversationVO> callback) {
		return pic != null ? new ServiceClientProxy(APIUrls
				.getIMURL("message.10"),
				MSG_RETRY).doPostWithFile(buildParam(new Object[][] {
				{ "receiverId", receiverId }, { "uuid", uuid },
				{ "content", content }, { "conversationId", conversationId },
				{ "flag", flag } }), pic, "pic", callback) : new ServiceClientProxy(
				APIUrls.getIMURL("message.5"),
				MSG_RETRY)
				.doPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "content", content },
						{ "conversationId", conversationId }, { "flag", flag } }),
						callback);
	}

	/**
	 * A non-null audio file is uploaded under part name "audio" to message.11 with duration added
	 * as a string; when audio is null the call falls back to the message.5 plain POST and duration
	 * is not sent, so a duration of 4200 is dropped in that branch.
	 */
	@Override
	public ServiceTicket sendAudioMessage(String conversationId,
			List<String> receiverId, String uuid, String content, String flag,
			File audio, long duration, Callback<ConversationVO> callback) {
		return audio != null ? new ServiceClientProxy(APIUrls
				.getIMURL("message.11"),
				MSG_RETRY).doPostWithFile(buildParam(new Object[][] {
				{ "receiverId", receiverId }, { "uuid", uuid },
				{ "content", content }, { "conversationId", conversationId },
				{ "flag", flag }, { "duration", String.valueOf(duration) } }),
				audio, "audio", callback) : new ServiceClientProxy(APIUrls
				.getIMURL("message.5"),
				MSG_RETRY).doPost(buildParam(new Object[][] {
				{ "receiverId", receiverId }, { "uuid", uuid },
				{ "content", content }, { "conversationId", conversationId },
				{ "flag", flag } }), callback);
	}

	/**
	 * participantIds is sent as one List value under participantId, the same way receiver lists
	 * are passed elsewhere.
	 */
	@Override
	public ServiceTicket addConversationParticipant(String conversationId,
			List<String> participantIds, Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.12")).doPost(
				buildParam(new Object[][] {
						{ "conversationId", conversationId },
						{ "participantId", participantIds } }), callback);
	}

	@Override
	public ServiceTicket quitConversation(String conversationId,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.13")).doPost(
				buildParam("conversationId", conversationId), callback);
	}

	/**
	 * title is sent unchanged; an empty or null title is not rejected here.
	 */
	@Override
	public ServiceTicket updateConversationTitle(String conversationId,
			String title, Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.14")).doPost(
				buildParam(new Object[][] {
						{ "conversationId", conversationId },
						{ "title", title } }), callback);
	}

	@Override
	public ServiceTicket leaveConversation(String conversationId,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.15")).doPost(
				buildParam("conversationId", conversationId), callback);
	}

	/**
	 * Counterpart to leaveConversation with the same single conversationId parameter but its own
	 * endpoint key.
	 */
	@Override
	public ServiceTicket comebackConversation(String conversationId,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.16")).doPost(
				buildParam("conversationId", conversationId), callback);
	}

	/**
	 * Unlike sendImageMessage there is no null branch: pic is always passed to doPostWithFile
	 * under part name "pic", so a null file reaches the proxy's upload call.
	 */
	@Override
	public ServiceTicket sendDoobleMessage(String conversationId,
			List<String> receiverId, String uuid, String content, String flag,
			File pic, Callback<ConversationVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.17"),
				MSG_RETRY)
				.doPostWithFile(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "content", content },
						{ "conversationId", conversationId }, { "flag", flag } }),
						pic, "pic", callback);
	}

	/**
	 * validTime is an Integer and goes into the parameters boxed, so a null validTime is handed to
	 * buildParam as null rather than converted to a string.
	 */
	@Override
	public ServiceTicket sendMagicFaceMessage(String conversationId,
			List<String> receiverIds, String uuid, String categoryId,
			String faceId, String flag, Integer validTime,
			Callback<ConversationVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.18"),
				MSG_RETRY)
				.doPost(buildParam(new Object[][] {
						{ "conversationId", conversationId }, { "uuid", uuid },
						{ "receiverId", receiverIds },
						{ "categoryId", categoryId }, { "faceId", faceId },
						{ "validTime", validTime }, { "flag", flag } }),
						callback);
	}

	/**
	 * subType is passed through as given; receiverIds goes as one List value under receiverId.
	 */
	@Override
	public ServiceTicket createConversation(List<String> receiverIds,
			String subType, Callback<ConversationVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.19")).doPost(
				buildParam(new Object[][] { { "receiverId", receiverIds },
						{ "subType", subType }, }), callback);
	}

	/**
	 * isContainRemote is sent as the string "true" or "false" under the name delLWSession, not
	 * under a name matching the argument.
	 */
	@Override
	public ServiceTicket clearConversation(String conversationId,
			boolean isContainRemote, Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.20")).doPost(
				buildParam(new Object[][] {
						{ "conversationId", conversationId },
						{ "delLWSession", String.valueOf(isContainRemote) } }),
				callback);
	}

	@Override
	public ServiceTicket getConversationBaseInfo(String conversationId,
			Callback<ConversationVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.21")).doGet(
				buildParam(new Object[][] { { "conversationId",
						conversationId } }), callback);
	}

	/**
	 * resetCnt goes as a boxed Boolean, unlike the stringified booleans that listMessages sends.
	 */
	@Override
	public ServiceTicket messageReceived(String messageId, boolean resetCnt,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.22"))
				.doPost(buildParam(new Object[][] { { "messageId", messageId },
						{ "resetCnt", resetCnt }, }), callback);
	}

	/**
	 * Acknowledgement POST carrying only messageId; messageSynced below has the same shape with
	 * another endpoint key.
	 */
	@Override
	public ServiceTicket messageReadAckReceived(String messageId,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.50"))
				.doPost(buildParam(new Object[][] { { "messageId", messageId }, }), callback);

	}

	@Override
	public ServiceTicket messageSynced(String messageId, Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.45"))
				.doPost(buildParam(new Object[][] { { "messageId", messageId }, }), callback);

	}

	/**
	 * Same parameters and string conversion as listMessages; only the endpoint key differs.
	 */
	@Override
	public ServiceTicket listUnreadMessages(String conversationId,
			List<String> receiverIds, boolean forward, long cursor, int size,
			Callback<MessageResultCursorList<MessageVO>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.23")).doGet(
				buildParam(new Object[][] {
						{ "conversationId", conversationId },
						{ "receiverId", receiverIds },
						{ "forward", String.valueOf(forward) },
						{ "cursor", String.valueOf(cursor) },
						{ "size", String.valueOf(size) }, }), callback);
	}

	/**
	 * The resetSession string is sent under the name sessionMaps as one opaque value, so any
	 * structure inside it must already be encoded by the caller; deleteBackAck and
	 * ackMessageStoreChange use the same parameter name with other keys.
	 */
	@Override
	public ServiceTicket resetConversations(String resetSession,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.24")).doPost(
				buildParam(new Object[][] { { "sessionMaps", resetSession }, }),
				callback);
	}

	/**
	 * code travels with conversationId, and the callback receives the ConversationVO the server
	 * returns.
	 */
	@Override
	public ServiceTicket joinConversation(String conversationId, String code,
			Callback<ConversationVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.25")).doPost(
				buildParam(new Object[][] {
						{ "conversationId", conversationId },
						{ "code", code }, }), callback);
	}

	/**
	 * Uses the HTTPS address variant and doHttpsPost, unlike most sends here. validTime is an int,
	 * so it is always supplied as a boxed Integer and cannot be null. Both sendMiniTestMessage
	 * overloads post to this same message.32 address.
	 */
	@Override
	public ServiceTicket sendMiniTextMessage(String conversationId,
			List<String> receiverId, String uuid, String content, String flag,
			int validTime, Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMHttpsURL("message.32"),
				MSG_RETRY)
				.doHttpsPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "content", content },
						{ "conversationId", conversationId },
						{ "validTime", validTime }, { "flag", flag } }),
						callback);
	}

	/**
	 * First of three sendMiniImageMessage overloads sharing the message.27 address; this one sends
	 * ready picture and thumbnail strings with a plain POST.
	 */
	@Override
	public ServiceTicket sendMiniImageMessage(String conversationId,
			List<String> receiverId, String uuid, String flag, String picture,
			String thumbnail, Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.27"),
				MSG_RETRY)
				.doPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "conversationId", conversationId },
						{ "flag", flag }, { "picture", picture },
						{ "thumbnail", thumbnail } }), callback);
	}

	/**
	 * Same address as the two-string overload; because hdSize is a primitive long it always
	 * carries a value, 0 included.
	 */
	@Override
	public ServiceTicket sendMiniImageMessage(String conversationId,
			List<String> receiverId, String uuid, String flag, String picture,
			String thumbnail, String hd, long hdSize, String source, String sourceContent,
			Callback<Map<String, Object>> callback) {
		// Adds the hd string and hdSize, with hdSize passed as a boxed long rather than a string,
		// and the source of the image.
		return new ServiceClientProxy(APIUrls.getIMURL("message.27"),
				MSG_RETRY)
				.doPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "conversationId", conversationId },
						{ "flag", flag }, { "picture", picture },
						{ "thumbnail", thumbnail }, { "hd", hd },
						{ "hdSize", hdSize }, { "source", source },
						{ "sourceContent", sourceContent } }), callback);
	}

	/**
	 * This overload uploads the image file under part name "pic" instead of sending picture
	 * strings; the remaining parameters match the string overload minus picture and thumbnail.
	 */
	@Override
	public ServiceTicket sendMiniImageMessage(String conversationId,
			List<String> receiverId, String uuid, String flag, File pic,
			Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.27"),
				MSG_RETRY)
				.doPostWithFile(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "conversationId", conversationId },
						{ "flag", flag }, }), pic, "pic", callback);

	}

	/**
	 * File-upload form on the message.28 address, with the image under part name "pic"; the
	 * overload below sends picture and thumbnail strings to the same address.
	 */
	@Override
	public ServiceTicket sendMiniDoobleMessage(String conversationId,
			List<String> receiverId, String uuid, String flag, File pic,
			Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.28"),
				MSG_RETRY)
				.doPostWithFile(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "conversationId", conversationId },
						{ "flag", flag }, }), pic, "pic", callback);
	}

	/**
	 * String form of sendMiniDoobleMessage: no file, a plain POST with picture and thumbnail as
	 * given.
	 */
	@Override
	public ServiceTicket sendMiniDoobleMessage(String conversationId,
			List<String> receiverId, String uuid, String flag, String picture,
			String thumbnail, Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.28"),
				MSG_RETRY)
				.doPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "conversationId", conversationId },
						{ "flag", flag }, { "picture", picture },
						{ "thumbnail", thumbnail } }), callback);
	}

	/**
	 * validTime is a nullable Integer as in sendMagicFaceMessage, liveAvatar is added, and the
	 * callback gets a Map rather than a ConversationVO.
	 */
	@Override
	public ServiceTicket sendMiniMagicFaceMessage(String conversationId,
			List<String> receiverId, String uuid, String categoryId,
			String faceId, String flag, Integer validTime, String liveAvatar,
			Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.29"),
				MSG_RETRY)
				.doPost(buildParam(new Object[][] {
						{ "conversationId", conversationId }, { "uuid", uuid },
						{ "receiverId", receiverId },
						{ "categoryId", categoryId }, { "faceId", faceId },
						{ "validTime", validTime },
						{ "liveAvatar", liveAvatar }, { "flag", flag }, }),
						callback);
	}

	/**
	 * File overload on message.30: audio is uploaded under part "audio" with duration stringified,
	 * so 3500 becomes "3500".
	 */
	@Override
	public ServiceTicket sendMiniAudioMessage(String conversationId,
			List<String> receiverId, String uuid, String flag, File audio,
			long duration, Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.30"),
				MSG_RETRY)
				.doPostWithFile(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "conversationId", conversationId },
						{ "flag", flag },
						{ "duration", String.valueOf(duration) }, }), audio,
						"audio", callback);
	}

	/**
	 * URL overload on the same message.30 address: no file is sent, audioUrl carries the location,
	 * and the request goes through doHttpsPost even though the address comes from getIMURL rather
	 * than getIMHttpsURL.
	 */
	@Override
	public ServiceTicket sendMiniAudioMessage(String conversationId,
			List<String> receiverId, String uuid, String flag, String audioUrl,
			long duration, Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.30"),
				MSG_RETRY)
				.doHttpsPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "audioUrl", audioUrl },
						{ "conversationId", conversationId },
						{ "flag", flag },
						{ "duration", String.valueOf(duration) } }), callback);
	}

	/**
	 * The LocationVO is put into the parameters as the object itself; turning it into a request
	 * value is left to buildParam.
	 */
	@Override
	public ServiceTicket sendMiniLocationMessage(String conversationId,
			List<String> receiverId, String uuid, String flag,
			LocationVO location, Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.31"),
				MSG_RETRY)
				.doPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "location", location },
						{ "conversationId", conversationId }, { "flag", flag } }),
						callback);
	}

	/**
	 * previousCursor is a Long that may be null; it is passed boxed rather than stringified.
	 */
	@Override
	public ServiceTicket resetConversation(String conversationId,
			Long previousCursor, Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.26")).doPost(
				buildParam(new Object[][] {
						{ "conversationId", conversationId },
						{ "previousCursor", previousCursor } }), callback);
	}

	/**
	 * Sends a single participantId String, whereas addConversationParticipant sends a List under
	 * the same name.
	 */
	@Override
	public ServiceTicket kickParticipant(String conversationId,
			String participantId, Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.33")).doPost(
				buildParam(new Object[][] {
						{ "conversationId", conversationId },
						{ "participantId", participantId } }), callback);
	}

	/**
	 * title accompanies conversationId as given; no check is made that it is non-empty.
	 */
	@Override
	public ServiceTicket saveToAddressbook(String conversationId, String title,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.34")).doPost(
				buildParam(new Object[][] {
						{ "conversationId", conversationId },
						{ "title", title }, }), callback);
	}

	/**
	 * Calls buildParam with no arguments, so the GET carries only what buildParam produces without
	 * input; getMyFacesPackage does the same.
	 */
	@Override
	public ServiceTicket listFromAddressbook(Callback<List<ConversationVO>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.35")).doGet(
				buildParam(), callback);
	}

	@Override
	public ServiceTicket removeFromAddressbook(String conversationId,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.36")) .doPost(
				buildParam(new Object[][] {
						{ "conversationId", conversationId }, }), callback);
	}

	/**
	 * Sends a picture string rather than a file and, unlike the other sends, creates its proxy
	 * without MSG_RETRY.
	 */
	@Override
	public ServiceTicket shareImageMessage(String conversationId,
			List<String> receiverId, String uuid, String picture, String flag,
			Callback<ConversationVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.37"))
				.doPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "conversationId", conversationId },
						{ "flag", flag }, { "picture", picture }, }), callback);
	}

	/**
	 * Same parameters as shareImageMessage but a different address key and a Map callback instead
	 * of ConversationVO.
	 */
	@Override
	public ServiceTicket shareMiniImageMessage(String conversationId,
			List<String> receiverId, String uuid, String picture, String flag,
			Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.47"))
				.doPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "conversationId", conversationId },
						{ "flag", flag }, { "picture", picture }, }), callback);
	}

	/**
	 * name is sent as given alongside conversationId; removeNickname takes only the
	 * conversationId.
	 */
	@Override
	public ServiceTicket setNickname(String conversationId, String name,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.38"))
				.doPost(buildParam(new Object[][] {
						{ "conversationId", conversationId }, { "name", name }, }), callback);
	}

	@Override
	public ServiceTicket removeNickname(String conversationId,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.39"))
				.doPost(buildParam(new Object[][] { { "conversationId",
						conversationId }, }), callback);
	}

	/**
	 * getNickname and listNicknames are GETs on conversationId alone; one expects a String, the
	 * other a Map from String to String.
	 */
	@Override
	public ServiceTicket getNickname(String conversationId,
			Callback<String> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.40"))
				.doGet(buildParam(new Object[][] { { "conversationId",
						conversationId }, }), callback);
	}

	@Override
	public ServiceTicket listNicknames(String conversationId,
			Callback<Map<String, String>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.41"))
				.doGet(buildParam(new Object[][] { { "conversationId",
						conversationId }, }), callback);
	}

	/**
	 * sendMiniNamecardMessage and sendNamecardMessage carry identical parameters; they differ only
	 * by address key (message.42 versus message.43) and by callback type, Map versus
	 * ConversationVO.
	 */
	@Override
	public ServiceTicket sendMiniNamecardMessage(String conversationId,
			List<String> receiverId, String uuid, String userId, String flag,
			Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.42"),
				MSG_RETRY)
				.doPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "userId", userId },
						{ "conversationId", conversationId }, { "flag", flag } }),
						callback);
	}

	@Override
	public ServiceTicket sendNamecardMessage(String conversationId,
			List<String> receiverId, String uuid, String userId, String flag,
			Callback<ConversationVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.43"),
				MSG_RETRY)
				.doPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "userId", userId },
						{ "conversationId", conversationId }, { "flag", flag } }),
						callback);
	}

	/**
	 * sendMiniVoipMessage and sendMiniVoipVoiceMessage have the same body apart from the address
	 * key, message.44 versus message.74; the MessageVoipVO is handed to buildParam as an object.
	 */
	@Override
	public ServiceTicket sendMiniVoipMessage(String conversationId,
			List<String> receiverId, String uuid, MessageVoipVO voip,
			String flag, Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.44"),
				MSG_RETRY)
				.doPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "voip", voip },
						{ "conversationId", conversationId }, { "flag", flag } }),
						callback);
	}

	@Override
	public ServiceTicket sendMiniVoipVoiceMessage(String conversationId,
			List<String> receiverId, String uuid, MessageVoipVO voip,
			String flag, Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.74"),
				MSG_RETRY)
				.doPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "voip", voip },
						{ "conversationId", conversationId }, { "flag", flag } }),
						callback);
	}

	/**
	 * The link fields are passed through unchanged and none is required here, so nulls go to
	 * buildParam as they are.
	 */
	@Override
	public ServiceTicket sendMiniLinkMessage(String conversationId,
			List<String> receiverId, String uuid, String content, String title,
			String link, String picture, String linkSource,
			String description, String flag,
			Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.51"),
				MSG_RETRY)
				.doPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "content", content }, { "title", title },
						{ "link", link }, { "picture", picture },
						{ "linkSource", linkSource },
						{ "description", description },
						{ "conversationId", conversationId }, { "flag", flag } }),
						callback);
	}

	/**
	 * categoryId is a nullable Integer passed boxed.
	 */
	@Override
	public ServiceTicket listMagicFaces(Integer categoryId,
			Callback<List<MessageMagicFaceVO>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.48"))
				.doGet(buildParam(new Object[][] { { "categoryId",
						categoryId }, }), callback);
	}

	@Override
	public ServiceTicket getMyFacesPackage(Callback<List<MessageMagicFacePackageVO>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.49")).doGet(buildParam(), callback);
	}

	/**
	 * openInviteLimit and closeInviteLimit are POSTs with the same conversationId parameter,
	 * differing only by address key.
	 */
	@Override
	public ServiceTicket openInviteLimit(String conversationId,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.52"))
				.doPost(buildParam(new Object[][] { { "conversationId",
						conversationId }, }), callback);
	}

	@Override
	public ServiceTicket closeInviteLimit(String conversationId,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.53"))
				.doPost(buildParam(new Object[][] { { "conversationId",
						conversationId }, }), callback);
	}

	/**
	 * Unlike the other conversationId-only POSTs, the callback expects a String result.
	 */
	@Override
	public ServiceTicket refreshScode(String conversationId,
			Callback<String> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.54"))
				.doPost(buildParam(new Object[][] { { "conversationId",
						conversationId }, }), callback);
	}

	/**
	 * GET on conversationId whose callback expects a UserVO.
	 */
	@Override
	public ServiceTicket getInvitor(String conversationId,
			Callback<UserVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.55"))
				.doGet(buildParam(new Object[][] { { "conversationId",
						conversationId }, }), callback);
	}

	/**
	 * announcement is sent as given; a null or empty value is not rejected here.
	 */
	@Override
	public ServiceTicket setAnnouncement(String conversationId,
			String announcement, Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.56"))
				.doPost(buildParam(new Object[][] {
						{ "conversationId", conversationId },
						{ "announcement", announcement }, }), callback);
	}

	/**
	 * Resolves its address with APIUrls.getURL instead of getIMURL, the resolver that getAgg and
	 * the session-setting calls also use.
	 */
	@Override
	public ServiceTicket voiceRecognize(String conversationId,
			String messageId, Callback<String> callback) {
		return new ServiceClientProxy(APIUrls.getURL("message.58"))
				.doGet(buildParam(new Object[][] {
						{ "conversationId", conversationId },
						{ "messageId", messageId }, }), callback);
	}

	/**
	 * HTTPS address and doHttpsPost; the videourl argument is sent under the name video, and
	 * duration is a nullable Long passed boxed.
	 */
	@Override
	public ServiceTicket sendMiniVideoMessage(String conversationId,
			List<String> receiverId, String uuid, String content,
			String thumbnail, String videourl, Long duration, String flag,
			Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMHttpsURL("message.59"),
				MSG_RETRY)
				.doHttpsPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "content", content },
						{ "conversationId", conversationId },
						{ "thumbnail", thumbnail }, { "video", videourl },
						{ "duration", duration }, { "flag", flag } }), callback);
	}

	/**
	 * The argument order starts with uuid, unlike most sends where conversationId comes first;
	 * receiverIds goes out under the name receiverId.
	 */
	@Override
	public ServiceTicket sendMiniCustomEmotionMessage(String uuid,
			String conversationId, List<String> receiverIds, String content,
			String dynamicPic, String staticPic, String flag, Integer validTime,
			Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMHttpsURL("message.60"), MSG_RETRY)
		.doHttpsPost(buildParam(new Object[][] { { "uuid", uuid }, { "conversationId", conversationId },
				{ "receiverId", receiverIds }, { "content", content }, { "dynamicPic", dynamicPic },
				{ "staticPic", staticPic }, { "flag", flag }, { "validTime", validTime } }), callback);
	}

	/**
	 * Plain POST of the avatar and mixed image URLs and the card model id, each under its own
	 * name.
	 */
	@Override
	public ServiceTicket sendLaiCardMessage(String conversationId,
			List<String> receiverId, String uuid,
			String flag, String avatarURL, String mixImageURL, String cardModelId,
			Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.61"),
				MSG_RETRY)
				.doPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },{ "conversationId", conversationId },
						{ "flag", flag },{ "avatarURL", avatarURL },{ "mixImageURL", mixImageURL },
						{ "cardModelId", cardModelId } }), callback);
	}

	/**
	 * messageId is sent under the short name msgId.
	 */
	@Override
	public ServiceTicket drawlucky(String conversationId, String messageId,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.62")).doPost(
				buildParam(new Object[][] {
						{ "conversationId", conversationId },
				{ "msgId", messageId }, }), callback);
	}

	/**
	 * duration (int) and validTime (long) are passed boxed rather than stringified; everything
	 * else is a string or the receiver list.
	 */
	@Override
	public ServiceTicket sendShareMedia(String uuid, String conversationId,
			List<String> receiverId, String title, String picture,
			String description, String thumbnail, String playLink, String link,
			String source, int duration, String type, String flag,
			long validTime, Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.63"), MSG_RETRY)
				.doPost(buildParam(new Object[][] { { "uuid", uuid },
								{ "conversationId", conversationId },
								{ "receiverId", receiverId }, { "title", title },
								{ "picture", picture }, { "description", description },
								{ "thumbnail", thumbnail }, { "playLink", playLink },
								{ "link", link }, { "source", source },
								{ "duration", duration }, { "type", type },
								{ "flag", flag }, { "validTime", validTime } }),
						callback);
	}

	/**
	 * Several parameters are renamed on the way out: conversationId becomes sid, title becomes
	 * cardTitle and icon becomes cardIcon; receiverId here is one String, not a List.
	 */
	@Override
	public ServiceTicket sendNamecard(String uuid, String receiverId,
			String conversationId, String cardType, String cardId, String icon,
			String title, String flag,
			Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.69"), MSG_RETRY)
				.doPost(buildParam(new Object[][] { { "uuid", uuid },
								{ "sid", conversationId },
								{ "receiverId", receiverId }, { "cardTitle", title },
								{ "cardType", cardType }, { "cardId", cardId },
								{ "flag", flag }, { "cardIcon", icon } }),
						callback);
	}

	/**
	 * The address comes from getIMHttpsURL but the request goes through doPost, not doHttpsPost;
	 * sessionType is sent as type.
	 */
	@Override
	public ServiceTicket createOtoConversation(String receiverId,
			String sessionType, Callback<ConversationVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMHttpsURL("message.70"), MSG_RETRY)
				.doPost(buildParam(new Object[][] { { "receiverId", receiverId }, { "type",  sessionType }, }),
						callback);
	}
	/**
	 * sessionId is sent under the name sid, as sendNamecard does with its conversation id.
	 */
	@Override
	public ServiceTicket removeMomo(String sessionId,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMHttpsURL("message.71"), MSG_RETRY)
				.doPost(buildParam(new Object[][] { { "sid", sessionId }, }),
						callback);
	}
	/**
	 * All four values are strings passed straight through; the callback receives a ConversationVO.
	 */
	@Override
	public ServiceTicket createMomo(String receiverId,
			String source, String eventId, String knockResult, Callback<ConversationVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.73"), MSG_RETRY)
				.doPost(buildParam(new Object[][] { { "receiverId", receiverId }, { "source", source }, {"eventId", eventId}, {"knockResult", knockResult}, }),
						callback);
	}

	/**
	 * Posts to message.32 like sendMiniTextMessage, with liveAvatar added.
	 */
	@Override
	public ServiceTicket sendMiniTestMessage(String conversationId,
			List<String> receiverId, String uuid, String content, String flag,
			int validTime, String liveAvatar,
			Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMHttpsURL("message.32"),
				MSG_RETRY)
				.doHttpsPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "content", content },
						{ "conversationId", conversationId },
						{ "validTime", validTime }, { "flag", flag },
						{ "liveAvatar", liveAvatar }, }), callback);
	}

	/**
	 * This overload also sends contentLenght under the name length; it is not derived from content
	 * here, so the caller must supply a value consistent with the text.
	 */
	@Override
	public ServiceTicket sendMiniTestMessage(
			String conversationId, List<String> receiverId, String uuid,
			String content, String flag, int validTime, int contentLenght,
			String liveAvatar, Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMHttpsURL("message.32"),
				MSG_RETRY)
				.doHttpsPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "content", content },
						{ "conversationId", conversationId },
						{ "validTime", validTime },
						{ "length", contentLenght }, { "flag", flag },
						{ "liveAvatar", liveAvatar }, }), callback);
	}

	/**
	 * File-upload form with liveAvatar; same message.30 address and "audio" part name as the
	 * overload without it.
	 */
	@Override
	public ServiceTicket sendMiniAudioMessage(String conversationId,
			List<String> receiverId, String uuid, String flag, File audio,
			long duration, String liveAvatar,
			Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.30"),
				MSG_RETRY)
				.doPostWithFile(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "conversationId", conversationId },
						{ "liveAvatar", liveAvatar }, { "flag", flag },
						{ "duration", String.valueOf(duration) }, }), audio,
						"audio", callback);
	}

	/**
	 * URL form with liveAvatar, again using doHttpsPost on a getIMURL address.
	 */
	@Override
	public ServiceTicket sendMiniAudioMessage(String conversationId,
			List<String> receiverId, String uuid, String flag, String audioUrl,
			long duration, String liveAvatar,
			Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.30"),
				MSG_RETRY)
				.doHttpsPost(buildParam(new Object[][] {
						{ "receiverId", receiverId }, { "uuid", uuid },
						{ "audioUrl", audioUrl }, {"liveAvatar", liveAvatar},
						{ "conversationId", conversationId },
						{ "flag", flag },
						{ "duration", String.valueOf(duration) } }), callback);
	}
	
	/**
	 * Same shape as sendMiniVideoMessage but on message.75, with the receiver list under
	 * receiverIds rather than receiverId.
	 */
	@Override
	public ServiceTicket sendMiniDynamicImageMessage(
			String conversationId, List<String> receiverIds, String uuid,
			String content, String thumbnail, String videourl, Long duration,
			String flag, Callback<Map<String, Object>> callback) {
		return new ServiceClientProxy(APIUrls.getIMHttpsURL("message.75"),
				MSG_RETRY)
				.doHttpsPost(buildParam(new Object[][] {
						{ "receiverIds", receiverIds }, { "uuid", uuid },
						{ "content", content },
						{ "conversationId", conversationId },
						{ "thumbnail", thumbnail }, { "video", videourl },
						{ "duration", duration }, { "flag", flag } }), callback);
	}

	/**
	 * offset is a long here and is stringified like size, so 5000000000 is sent as "5000000000"
	 * without passing through an int.
	 */
	@Override
	public ServiceTicket getGroupChatAddressList(long offset, int size,
			Callback<List<LWSessionVO>> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.76")) .doGet(buildParam(new Object[][] {
						{ "offset", String.valueOf(offset)},
						{ "size", String.valueOf(size)} }), callback);
	}

	/**
	 * receiverIds and mobiles are single strings, so the caller encodes multiple recipients;
	 * validTime becomes a string by concatenation, so 86400 becomes "86400". The address comes
	 * from getIMURL while the request uses doHttpsPost.
	 */
	@Override
	public ServiceTicket batchSend(String uuid,
			String receiverIds, String mobiles, String content,
			String picture, String thumbnail, String flag, int validTime,
			Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.77"),
				MSG_RETRY)
											.doHttpsPost(buildParam(new Object[][] {
						{ "uuid", uuid },
						{ "receiverIds", receiverIds },
						{ "mobiles", mobiles },
						{ "content", content },
						{ "picture", picture },
						{ "thumbnail", thumbnail },
						{ "flag", flag },
						{ "validTime", ""+validTime } }), callback);
	}

	/**
	 * content, picture, thumbnail and flag go as given with validTime stringified by
	 * concatenation; the callback receives a raw JSONObject.
	 */
	@Override
	public ServiceTicket getShareUrl(String content, String pic,
			String picture, String thumbnail,
			String flag, int validTime, Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.78"),
				MSG_RETRY)
											.doHttpsPost(buildParam(new Object[][] {
						{ "content", content },
						{ "picture", picture },
						{ "thumbnail", thumbnail },
						{ "flag", flag },
						{ "validTime" , "" + validTime } }), callback);
	}
	
	/**
	 * length is stringified by concatenation and is not computed from content here, so the caller
	 * supplies it.
	 */
	@Override
	public ServiceTicket batchSendText(String uuid,
			String receiverIds, String mobiles, String content,
			String flag, int length,
			Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.79"),
				MSG_RETRY)
											.doHttpsPost(buildParam(new Object[][] {
				{ "uuid", uuid },
				{ "receiverIds", receiverIds },
				{ "mobiles", mobiles },
				{ "content", content },
				{ "flag", flag },
				{ "length", ""+length } }), callback);
	}
	
	/**
	 * Resolved through APIUrls.getURL with key internal.118; version is sent as a decimal string
	 * under ver, so 42 becomes "42", while cursor is passed as given.
	 */
	@Override
	public ServiceTicket getAgg(String cursor, long version,
			Callback<SessionUpdatesVO> callback) {
        String url = APIUrls.getURL("internal.118");
        return new ServiceClientProxy(url).doGet(buildParam(new Object[][] {
                {"cursor", cursor},
                {"ver", String.valueOf(version)} }), callback);
	}

	/**
	 * Although it changes a setting, it is sent as a GET. field contributes its getIndex() value
	 * and the boolean becomes 1 or 0, so value true is sent as 1; a null field throws
	 * NullPointerException before any request is made.
	 */
	@Override
	public ServiceTicket updateSessionSetting(String conversationId,
			String type,SessionSettingType field, boolean value,
			Callback<Map<String, Object>> callback) {
        String url = APIUrls.getURL("internal.119");
        return new ServiceClientProxy(url).doGet(buildParam(new Object[][]{
                {"id", conversationId},
                {"type", type},
                {"field", field.getIndex()},
                {"value", value ? 1 : 0} }), callback);
	}

	/**
	 * The settings string goes unchanged under the name settings in a GET through the getURL
	 * resolver.
	 */
	@Override
	public ServiceTicket syncSessionSettings(String sessionSettings,
			Callback<Map<String, Object>> callback) {
        String url = APIUrls.getURL("internal.120");
        return new ServiceClientProxy(url).doGet(buildParam(new Object[][]{ {"settings", sessionSettings},}), callback);
	}

	/**
	 * Uses the sessionMaps name like resetConversations but posts to message.80.
	 */
	@Override
	public ServiceTicket deleteBackAck(String resetString,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.80"))
				.doPost(buildParam(new Object[][] { { "sessionMaps",
						resetString }, }), callback);
	}

	/**
	 * hasReadTime is a long passed boxed; no unit conversion happens here.
	 */
	@Override
	public ServiceTicket reportReadTime(String conversationId,
			long hasReadTime, Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.81"))
				.doPost(buildParam(new Object[][] { 
						{ "conversationId", conversationId },
						{ "hasReadTime", hasReadTime } }), callback);
	}

	/**
	 * isSave goes as a boxed Boolean; the callback receives the MessageVO the server returns.
	 */
	@Override
	public ServiceTicket changeMessageSaveState(String conversationId,
			String messageId,boolean isSave,Callback<MessageVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.82"))
				.doPost(buildParam(new Object[][] { 
						{ "conversationId", conversationId },
						{ "messageId", messageId },
						{ "isSave", isSave } }), callback);
	}

	/**
	 * GET on conversationId whose callback expects a Long.
	 */
	@Override
	public ServiceTicket getReceiverReadTime(String conversationId,
			Callback<Long> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.83"))
				.doGet(buildParam(new Object[][] { 
						{ "conversationId", conversationId } }), callback);
	}

	/**
	 * bizType is always the constant "secret"; only receiverIds varies, sent as one List value
	 * under receiverId.
	 */
	@Override
	public ServiceTicket createSecretConversation(List<String> receiverIds,
			Callback<ConversationVO> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.84")).doPost(
				buildParam(new Object[][] { { "receiverId", receiverIds },
						{ "bizType", "secret" }, }), callback);
	}

	/**
	 * Third call using the sessionMaps name, posting to message.85.
	 */
	@Override
	public ServiceTicket ackMessageStoreChange(String sessionMaps,
			Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.85")).doPost(
				buildParam(new Object[][] { { "sessionMaps",
					       sessionMaps }, }), callback);
	}
	

	/**
	 * Uses the single-pair buildParam overload with messageId.
	 */
	@Override
	public ServiceTicket exitBurnReportEnter(String messageId, Callback<Callback.Void> callback) {
		return new ServiceClientProxy(APIUrls.getIMURL("message.86"))
				.doPost(buildParam("messageId", messageId), callback);
	}
}
