/*
 * Holds one user data entry of user id, data type and text, set through the three-argument
 * constructor or through setters. userId has a setter but no getter.
 */
package unnamed;

public class UserDataRecord {
	
	public UserDataRecord(){}
	
	/**
	 * The type argument is stored in dataType and text in dataText.
	 */
	public UserDataRecord(String userId,String type,String text){
		this.userId = userId;
		this.dataType = type;
		this.dataText = text;
	}
	
	private String userId;  //用户ID
	
	private String dataType; //数据类型  
	
	private String dataText; //数据内容
	
	

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataText() {
		return dataText;
	}

	public void setDataText(String dataText) {
		this.dataText = dataText;
	}
	
	

}
