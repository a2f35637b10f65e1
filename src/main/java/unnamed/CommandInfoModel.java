/*
 * Value holder for a command record made of user id, command, command type and content. Instances
 * come only from create, which fills all four fields through the setters, and toString prints them
 * in one bracketed line.
 */
package unnamed;

public class CommandInfoModel {
	
	private String userId;
	
	private String cmd;
	
	private String cmdType;
	
	private String content;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getCmdType() {
		return cmdType;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Private so that create is the only way to build an instance; the setters can still change
	 * fields afterwards.
	 */
	private CommandInfoModel(){
		
	}
	
	/**
	 * Arguments are stored as given, so null values are kept and toString shows them as "null".
	 */
	public static CommandInfoModel create(String userId,String cmd,String cmdType,String content){
		CommandInfoModel commandInfo = new CommandInfoModel();
		commandInfo.setUserId(userId);
		commandInfo.setCmd(cmd);
		commandInfo.setCmdType(cmdType);
		commandInfo.setContent(content);
		return commandInfo;
	}

	@Override
	public String toString() {
		return "CommandInfoModel [userId=" + userId + ", cmd=" + cmd
				+ ", cmdType=" + cmdType + ", content=" + content + "]";
	}
	
	
}
