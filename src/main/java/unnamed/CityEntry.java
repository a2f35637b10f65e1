/*
 * Plain holder for one city's name, code and pinyin spelling, filled through setters; every field
 * stays null until set.
 */
package unnamed;

public class CityEntry {
	//城市名
	private String name;
	//城市编码
	private String code;
	//城市拼音
	private String pinyin;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getPinyin() {
		return pinyin;
	}
	
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
