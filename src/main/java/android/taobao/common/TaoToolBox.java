package android.taobao.common;

import java.util.TreeMap;

import unnamed.ImageUrlUtils;
import unnamed.TextUtil;

/**
 * 工具类
 */
public class TaoToolBox {

	private TaoToolBox() {
		
	}
	
	/**
	 * 判断字符串是否为空
	 * 如果传入的字符是空，则返回ture，如果不为空返回false
	 * @param sourceText
	 */
	public static Boolean isEmpty(String sourceText){
		if((sourceText==null) || ("".equals(sourceText))){
			return true;
		}
		return false;
	}
	
	/**
	 * 解析传入的图片地址，调整其大小，并且返回调整之后的地址url
	 * 
	 * @param sourceUrl
	 *   源图片
	 * @param width
	 *   需要调整的尺寸
	 * @return
	 *   调整之后的图片url
	 */
	public static String picUrlProcess(String sourceUrl , int width){
		return ImageUrlUtils.resizeTaobaoUrl(sourceUrl,width);
	}
	
	/**
	 *获取指定字符在原始字符中指定次数的位置
	 *
	 * @param sourText 原始字符
	 *
	 * @param findText 需要查找的字符
	 *
	 * @param times 要查找的次数
	 */
	public static int getStringOnNum(String sourText,String findText,int times){
		return TextUtil.indexOfNth(sourText,findText,times);
	}
	
	/**
	 *通过传入的appSecret ，和已经排好序的TreeMap，生成的sign数据
	 *
	 * @param treeMap 需要签名的数据
	 * @param appSecret app的密钥
	 * @return 生成的sign数据
	 */
	public static String sign(TreeMap<String,String> treeMap,String appSecret){
		return TextUtil.sign(treeMap,appSecret);
	}
	
	
	/**
	 * 解析传入的url信息，返回图片信息对象
	 *
	 * @param imageURL 原始的图片URL信息
	 *
	 * @return 返回图片的基本信息
	 */
	public static ImageUrlUtils.ImageUrlInfo parseImageUrl(String imageURL){
		return ImageUrlUtils.parseImageSize(imageURL);
	}
	
	/**
	 * 组织URLInfo对象为图片的URL地址，并返回
	 *
	 * @param urlInfo
	 *
	 * @return String 返回图片的完整URL 地址
	 */
	public static String fullURL(ImageUrlUtils.ImageUrlInfo urlInfo){
		return ImageUrlUtils.buildImageUrl(urlInfo);
	}
}
