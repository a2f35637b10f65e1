/*
 * Rewrites and parses image URLs whose file name ends in a _WIDTHxHEIGHT size suffix.
 * resizeTaobaoUrl rewrites that suffix in place, while parseImageSize splits a URL into prefix,
 * width, height and extension inside an ImageUrlInfo that buildImageUrl joins back into a URL.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrlUtils {

	
	
	
	public static String resizeTaobaoUrl(String url, int newSize) {
		if (url != null && url.contains("taobao")) {
			// Anything from the first '|' on is cut off, but only when '|' is not the first
			// character.
			int ind = url.indexOf('|');
			if (ind > 0)
				url = url.substring(0, ind);

			url = url.replace(" ", "");

			Pattern p = Pattern.compile("_\\d+x\\d+\\.jpg", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(url);
			String size = "_" + newSize + "x" + newSize + ".jpg";
			// For example, "a_60x60.jpg" with newSize 300 becomes "a_300x300.jpg", and "a.png"
			// becomes "a.png_300x300.jpg".
			if (m.find())
				url = m.replaceAll(size);
			else {
				url += size;
			}
		}
		return url;
	}

	public static ImageUrlInfo parseImageSize(String url) {
		ImageUrlInfo info = new ImageUrlInfo();
		int end = url.lastIndexOf('.');
		if (end < 0)
			return null;

		info.extension = url.substring(end);

		// The search begins just before the last dot, so "pic_200x300.jpg" gives height 300, then
		// width 200 and prefix "pic"; a missing 'x' or '_' or a zero size returns null.
		int separator = url.lastIndexOf('x', end - 1);
		if (separator < 0)
			return null;

		int height = 0;
		for (int i = separator + 1; i < end; i++) {
			char c = url.charAt(i);
			if (c < '0' || c > '9')
				break;

			height = height * 10 + c - '0';
		}

		if (height <= 0)
			return null;

		end = separator;
		separator = url.lastIndexOf('_', end - 1);
		if (separator < 0)
			return null;

		info.prefix = url.substring(0, separator);
		int width = 0;

		for (int i = separator + 1; i < end; i++) {
			char c = url.charAt(i);
			if (c < '0' || c > '9')
				break;

			width = width * 10 + c - '0';
		}

		if (width <= 0)
			return null;

		info.width = width;
		info.height = height;

		return info;
	}

	public static String buildImageUrl(ImageUrlInfo info) {
		if (info.qualifier == null)
			info.qualifier = "";

		// parseImageSize never sets qualifier, so a parsed info rebuilds the same URL.
		return info.prefix + '_' + info.width + 'x' + info.height + info.qualifier + info.extension;
	}

	public static class ImageUrlInfo {
		public String prefix;
		public int width;
		public int height;
		public String qualifier = "";
		public String extension;
	}

}
