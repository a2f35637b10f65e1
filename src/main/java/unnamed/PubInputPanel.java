/*
 * Input panel for public-account chats that can swap the text input area for a menu of account
 * buttons. The more button and the menu icon toggle between the two states. One hides the input
 * bar and item container and shows the menu container, and the other does the reverse.
 * setPubButtons fills the menu, inflating its layout only once; with no buttons it hides the menu
 * and the more button instead.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.im.module.input.BaseInputPanel;
import com.alibaba.android.babylon.widget.PubMenuListLayout;
import com.selrovel.openapi.model.ClientPubButton;

import java.util.List;

public class PubInputPanel extends BaseInputPanel {
    private RelativeLayout menuContainer;
    private ImageView menuIcon;
    private ViewStub menuStub;

    /**
     * When true, hiding the send button leaves it INVISIBLE and keeps the more button gone.
     */
    private boolean menuSwitchHidden = false;
    private PubMenuListLayout menuListLayout;
    private View.OnClickListener menuClickListener;

    /**
     * 0 until the menu list is inflated, -1 just after inflation, and 1 once the menu has been
     * shown.
     */
    private int menuState = 0;


    /**
     * showMorePanel must follow super(context), since its view lookups and moreInputView come from
     * the base panel.
     */
    public PubInputPanel(Context context) {
        super(context);

        conversationType = "PUB";
        sendMode = 1;

        showMorePanel();
    }

    private void showMorePanel() {
        //子菜单容器
        menuContainer = (RelativeLayout) findViewById(R.id.p8);
        menuStub = (ViewStub) findViewById(R.id.pa);
        // Menu icon click: leaves the menu and brings the input bar and items back.
        menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuContainer.setVisibility(View.GONE);
                hideMorePanel();
            }
        };


        View.OnClickListener moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindModeToggle();

                resetInputState();
                menuContainer.setVisibility(View.VISIBLE);
            }
        };

        moreInputView.setIconRes(R.drawable.a81);
        moreInputView.setOnClickListener(moreClickListener);
    }

    private void hideMorePanel() {
        inputBarLayout.setVisibility(VISIBLE);
        inputItemContainer.setVisibility(VISIBLE);
    }

    private void bindModeToggle() {
        inputBarLayout.setVisibility(GONE);
        inputItemContainer.setVisibility(GONE);
    }

    /**
     * Only a true value acts, by hiding the more button; false just clears the flag that
     * setSendButtonVisible reads.
     */
    public void setMenuSwitchHide(boolean isHide) {
        menuSwitchHidden = isHide;
        if (menuSwitchHidden) {
            addMoreButton();
        }
    }

    /**
     * Swaps the send button with the more button. When hiding with the menu switch hidden, the
     * send button goes INVISIBLE and the more button stays gone, so neither one shows.
     */
    @Override
    public void setSendButtonVisible(boolean isShow) {
        if (isShow) {
            if (sendButton.getVisibility() != VISIBLE) {
                moreInputView.setVisibility(GONE);
                sendButton.setVisibility(VISIBLE);
            }
        } else {
            if (!menuSwitchHidden) {
                if (sendButton.getVisibility() == VISIBLE) {
                    sendButton.setVisibility(GONE);
                    moreInputView.setVisibility(VISIBLE);
                }
            } else {
                // keep the send button's space while hidden
                if (sendButton.getVisibility() == VISIBLE) {
                    sendButton.setVisibility(INVISIBLE);
                    moreInputView.setVisibility(GONE);
                }
            }
        }
    }

    public void addMoreButton() {
        if (moreInputView.getVisibility() == View.VISIBLE) {
            moreInputView.setVisibility(View.GONE);
        }
    }

    /**
     * NO_ID keeps the inflated root's own id. A ViewStub can inflate only once, which is why
     * setPubButtons calls this only while menuListLayout is null.
     */
    private View inflateStub(ViewStub stub, int layoutId) {
        stub.setLayoutResource(layoutId);
        stub.setInflatedId(View.NO_ID);
        return stub.inflate();
    }

    /**
     * Buttons and pub id go to the menu on every call, and the host context becomes the change
     * listener if it implements the interface. Inflation sets menuState to -1 and the first show
     * sets it to 1, where it stays. So every call with buttons ends with the menu shown and the
     * input area hidden.
     */
    public void setPubButtons(List<ClientPubButton> buttons, String pubId) {
        if (buttons != null && buttons.size() > 0) {
            if (menuIcon == null) {
                // Minimum width is a sixth of the screen, e.g. 180 px on a 1080 px screen; a
                // moreItemWidth other than -1 also sets the icon's width to it.
                int mintWidth = DisplayUtils.getScreenWidth() / 6;
                menuIcon = (ImageView) findViewById(R.id.p9);
                if (moreItemWidth != -1) {
                    ViewGroup.LayoutParams lp = menuIcon.getLayoutParams();
                    lp.width = moreItemWidth;
                    menuIcon.setLayoutParams(lp);
                }
                menuIcon.setMinimumWidth(mintWidth);
                menuIcon.setOnClickListener(menuClickListener);
            }

            if (menuListLayout == null) {
                menuListLayout = (PubMenuListLayout) inflateStub(menuStub, R.layout.cl);
                menuState = -1;
            }

            menuListLayout.setPubButtons(buttons);
            menuListLayout.setPubId(pubId);
            if (hostContext instanceof PubMenuListLayout.PubMenuChangeListener) {
                menuListLayout.setPubMenuChangeListener((PubMenuListLayout.PubMenuChangeListener) hostContext);
            }

            if (menuState == -1) {
                menuContainer.setVisibility(View.VISIBLE);
                bindModeToggle();
                menuState = 1;
            } else if (menuState == 1) {
                menuContainer.setVisibility(View.VISIBLE);
                bindModeToggle();
            }
        } else {
            // With null or empty buttons, the panel returns to the input area and hides the more
            // button.
            if (menuContainer != null) {
                menuContainer.setVisibility(View.GONE);
                hideMorePanel();
            }
            setMenuSwitchHide(true);
        }
    }

    /**
     * Ignored until setPubButtons has inflated the menu list.
     */
    public void setEventId(String eventId) {
        if (menuListLayout != null) {
            menuListLayout.setEventId(eventId);
        }
    }

}
