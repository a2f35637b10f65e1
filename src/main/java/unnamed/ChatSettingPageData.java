/*
 * Holds a chat's type, title and participant list, converted to and from JSON with fastjson.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.UserVO;

import java.util.List;

public class ChatSettingPageData {

	/**
	 * Strings default to empty and participants to null, both in createEmpty and before parsing.
	 */
	private String chatType = "";
	private String chatTitle = "";
	private List<UserVO> participants = null;
	
	public static ChatSettingPageData createEmpty(){
		return new ChatSettingPageData();
	}
	
	/**
	 * On a parse exception the stack trace is printed and the freshly built default instance is
	 * returned.
	 */
	public static ChatSettingPageData fromJson(String jsondata){
		ChatSettingPageData data = new ChatSettingPageData();
		try{
			data = JSON.parseObject(jsondata, ChatSettingPageData.class);
		}catch(Throwable t){
			t.printStackTrace();
		}
		return data;
	}
	
	public static String toJson(ChatSettingPageData data){
		return JSON.toJSONString(data);
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public List<UserVO> getParticipants() {
		return participants;
	}

	public void setParticipants(List<UserVO> participants) {
		this.participants = participants;
	}

	@Override
	public String toString() {
		return "ChatSettingPageData [chatType=" + chatType + ", chatTitle="
				+ chatTitle + ", participants=" + participants + "]";
	}
	
}
