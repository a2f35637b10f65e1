package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.R;

public class QuickActionFactory {
    /**
     * Uses layout m0, with onTop and onLeft both true.
     */
    public static QuickAction createDefaultQuickAction(Activity activity) {
        return createQuickAction(activity, R.layout.m0, true, true);
    }
    
    /**
     * Returns null for a null activity. Items get ids 1 to 6, each tied to its drawable, and are
     * added in that order.
     */
    public static QuickAction createQuickAction(Activity activity, int layoutRes, boolean onTop, boolean onLeft) {
        QuickAction quickAction = null;
        if(activity == null) {
            return null;
        }
        
        ActionItem daxiao = new ActionItem(1, activity.getResources().getDrawable(R.drawable.ka));
        ActionItem se = new ActionItem(2, activity.getResources().getDrawable(R.drawable.kc));
        
        ActionItem haixiu = new ActionItem(3, activity.getResources().getDrawable(R.drawable.kd));
        ActionItem shangxin = new ActionItem(4, activity.getResources().getDrawable(R.drawable.ke));
        ActionItem han = new ActionItem(5, activity.getResources().getDrawable(R.drawable.kf));
        ActionItem feng = new ActionItem(6, activity.getResources().getDrawable(R.drawable.kb));

        // The items are added only after construction, in id order.
        quickAction = new QuickAction(activity, layoutRes, onTop, onLeft);

        quickAction.addItem(daxiao);
        quickAction.addItem(se);
        quickAction.addItem(haixiu);
        quickAction.addItem(shangxin);
        quickAction.addItem(han);
        quickAction.addItem(feng);
        return quickAction;
    }

}
