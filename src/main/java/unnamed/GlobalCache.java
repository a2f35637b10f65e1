/*
 * Process-wide static storage: a ConnectionVO list and an insertion-ordered string map, neither
 * synchronized.
 */
package unnamed;

import com.selrovel.openapi.model.ConnectionVO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GlobalCache {
	
	public static List<ConnectionVO> connections = new ArrayList<ConnectionVO>();
	
	public static Map<String,String> cache = new LinkedHashMap<String,String>();

}
