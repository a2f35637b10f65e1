/*
 * Deprecated PatchResult subclass whose two constructors pass the success flag, code and message
 * to the superclass.
 */
package unnamed;

import com.taobao.hotpatch.patch.PatchResult;

@Deprecated
public class LegacyPatchResult extends PatchResult {
  public LegacyPatchResult(boolean isSuccess, int code, String message) {
    super(isSuccess, code, message);
  }
  public LegacyPatchResult(boolean isSuccess, int code, String message, Throwable throwable) {
    super(isSuccess, code, message);
  }
}
