/*
 * Summary of a user's data item holding user id, data id and text; only mainId and dataText can be
 * read back.
 */
package unnamed;

public class UserDataSummary {
	
	private String userId;  //用户ID
	
	private String mainId; //数据ID
	
	private String dataText; //数据文本
	
	
	public UserDataSummary(){}
	
	/**
	 * The dataId argument is stored as mainId.
	 */
	public UserDataSummary(String userId,String dataId,String text){
		this.userId = userId;
		this.mainId = dataId;
		this.dataText= text;
	}

	public String getMainId() {
		return mainId;
	}

	public String getDataText() {
		return dataText;
	}
	
	

}
