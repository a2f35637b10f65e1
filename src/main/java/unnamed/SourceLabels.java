/*
 * Maps numeric source codes to Chinese display labels, and also exposes the codes as string
 * constants. sourceLabel returns an empty string for null and for any code without a case, such as
 * 0 or 13. Codes 7 and 14 give the same label.
 */
package unnamed;

public class SourceLabels {

	/** 搜索  */
	public static String sourceCode1 = 1 + "";
	/** 扫一扫  */
	public static String sourceCode2 = 2 + "";
	/** 咻一咻  */
	public static String sourceCode3 = 3 + "";
	/** 手机联系人  */
	public static String sourceCode4 = 4 + "";
	/** 动态  */
	public static String sourceCode5 = 5 + "";
	/** 扎堆  */
	public static String sourceCode6 = 6 + "";
	/** 敲门  */
	public static String sourceCode7 = 7 + "";
	/** 暗号  */
	public static String sourceCode8 = 8 + "";
	/** 附近的人  */
	public static String sourceCode9 = 9 + "";
	/** 可能认识的人  */
	public static String sourceCode10 = 10 + "";
	/** 群聊  */
	public static String sourceCode11 = 11 + "";
	/** 好友雷达  */
	public static String sourceCode12 = 12 + "";
	/** 敲门  */
	public static String sourceCode14 = 14 + "";
	/** 单聊  */
	public static String sourceCode15 = 15 + "";
	/** 24小时  */
	public static String sourceCode16 = 16 + "";
	/**
	 * Code 0 has no case in sourceLabel, so its label is "".
	 */
	public static String sourceCode0= 0 + "";


	/**
	 * 对应的label
	 * @param source
	 * @return
	 */
	public static String sourceLabel(final Integer source){
		// Stays "" when the switch matches no case.
		String label ="";
		if (source == null){
			return "";
		}
		switch (source) {
			case 1:
				label = "搜索";
				break;
			case 2:
				label = "扫一扫";
				break;
			case 3:
				label = "咻一咻";
				break;
			case 4:
				label = "手机联系人";
				break;
			case 5:
				label = "动态";
				break;
			case 6:
				label = "扎堆";
				break;
			case 7:
				label = "敲门";
				break;
			case 8:
				label = "暗号";
				break;
			case 9:
				label = "附近的人";
				break;
			case 10:
				label = "可能认识的人";
				break;
			case 11:
				label = "群聊";
				break;
			case 12:
				label = "好友雷达";
				break;
			case 14:
				label = "敲门";
				break;
			case 15:
				label = "单聊";
				break;
			case 16:
				label = "24小时";
				break;

			default:
				break;
		}
		return label;
	}
}
