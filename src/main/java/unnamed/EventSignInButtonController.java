/*
 * Switches one TextView between an apply look and an applied look, or hides it. updateStatus maps
 * status 1 to the enabled apply state with the click listener, 2 to the disabled applied state,
 * and any other value to GONE. hide, enable and disable change only visibility or the enabled
 * flag.
 */
package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;

/**
 * 该类只负责按钮UI更新，业务放于具体的调用处
 */
public class EventSignInButtonController {

    /**
     * The layout passed to the constructor is cast to TextView, so it must be one.
     */
    private TextView signInButton;

    private Resources resources = BBLApplication.getInstance().getResources();

    private View.OnClickListener applyClickListener;


    public EventSignInButtonController(View eventSignInBtnLayout, View.OnClickListener applyBtnClickListener) {
        signInButton = (TextView) eventSignInBtnLayout;
        applyClickListener = applyBtnClickListener;
    }

    /**
     * 根据申请状态更新按钮
     */
    public void updateStatus(int signInApplyStatus) {
        // Visibility is set first, so both known states show the button and only the default
        // branch hides it.
        signInButton.setVisibility(View.VISIBLE);
        switch (signInApplyStatus) {
            case 1:
                showApplyState();
                break;
            case 2:
                showAppliedState();
                break;
            default:
                signInButton.setVisibility(View.GONE);
                break;
        }
    }


    private void showApplyState() {
        signInButton.setEnabled(true);
        signInButton.setText(R.string.mz);
        signInButton.setTextColor(resources.getColor(R.color.h));
        signInButton.setBackgroundResource(R.drawable.bg);
        // The listener is attached only here. The applied state leaves it set and blocks clicks
        // with setEnabled(false).
        signInButton.setOnClickListener(applyClickListener);
    }

    private void showAppliedState() {
        signInButton.setEnabled(false);
        // Text size is set only in the applied state, so it is kept if the status later returns to
        // 1.
        signInButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.db));
        signInButton.setText(R.string.n1);
        signInButton.setTextColor(resources.getColor(R.color.s));
        signInButton.setBackgroundResource(R.drawable.bb);
    }


    public void hide() {
        signInButton.setVisibility(View.GONE);
    }




    public void enable() {
        signInButton.setEnabled(true);
    }

    public void disable() {
        signInButton.setEnabled(false);
    }

}
