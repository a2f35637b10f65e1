/*
 * Contract for starting video or audio calls to a user set beforehand.
 */
package unnamed;

import com.selrovel.openapi.model.UserVO;

public interface CallHandler {

    void startVideoCall();

    void startAudioCall();

    void setUser(UserVO user);
}
