/*
 * Holds a user and, when given an Intent, adds that user's id, a fixed source code and a fromEvent
 * flag as extras.
 */
package unnamed;

import android.content.Intent;

import com.selrovel.openapi.model.UserVO;

final class IntentExtrasCallback implements IntentConsumer {
    private final UserVO userVO;

    private IntentExtrasCallback(UserVO userVO) {
        this.userVO = userVO;
    }

    public static IntentConsumer create(UserVO userVO) {
        return new IntentExtrasCallback(userVO);
    }

    @Override
    public void accept(Object object) {
        // The argument must be an Intent, or the cast fails.
        Intent intent = (Intent) object;
        intent.putExtra("uid", userVO.getId());
        intent.putExtra("sourceType", SourceLabels.sourceCode6);
        intent.putExtra("fromEvent", true);
    }
}
