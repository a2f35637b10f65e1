package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 只关心输入完成后的文本时使用：beforeTextChanged / onTextChanged 不做处理，子类只需实现 afterTextChanged。
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public abstract void afterTextChanged(Editable s);
}
