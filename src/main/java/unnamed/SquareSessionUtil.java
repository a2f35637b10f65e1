/*
 * Recognises one special session by a fixed data id; a null session never matches.
 */
package unnamed;

import com.alibaba.android.babylon.model.SessionModel;

public class SquareSessionUtil {

    public static boolean isSquareSession(SessionModel session){
        return null != session && "Event_Square_Session".equals(session.getDataId()) ;
    }

}
