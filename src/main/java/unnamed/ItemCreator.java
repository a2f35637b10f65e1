package unnamed;

import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.openapi.model.ConnectionVO;

/**
 * Builds one kind of SessionItem2, either empty or from a session or a connection.
 * SessionItemFactory looks these up by key.
 */
public interface ItemCreator {

	/**
	 * Create empty item
	 * 
	 * @return Item created
	 */
	SessionItem2 create();

	/**
	 * Create from session
	 * 
	 * @param session
	 *            Session to restore item from
	 * @return Item created
	 */
	SessionItem2 createFromSession(SessionModel session);

	/**
	 * Create from connection
	 * 
	 * @param connection
	 *            connection to restore item from
	 * @return Item created
	 */
	SessionItem2 createFromConnection(ConnectionVO connection);

}
