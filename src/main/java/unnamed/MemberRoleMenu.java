/*
 * Turns a member's role and the viewer's operation rights into a choice dialog. The chosen role,
 * admin or kick request then goes through the event service, and success is reported to an
 * OperationCallback. checkPermissions stores the target's position, uid and role in fields that
 * the dialog listeners read later, so it must run before any menu appears. Each item acts by its
 * index alone, so the order of each string array must match the branches in its listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberRoleMenu{

    private String eventId;
    private Context context;
    private OperationCallback callback;
    private int position;
    private int role;
    private String uid;

    public MemberRoleMenu(Context context,String eventId,OperationCallback callBack){
        this.context = context;
        this.eventId = eventId;
        this.callback = callBack;
    }


    /**
     *
     * @param operationMap Map with operation permission
     * @param role User's Role
     */
    public void checkPermissions(Map<String,Boolean> operationMap,int position,String uid,int role){
        this.position = position;
        this.uid = uid;
        this.role = role;
        // Role 10 with setAdminRight opens the admin toggle menu. For roles above 10,
        // setAdminRight is tested before kickBelowAdminMembers, and setPosterRight then picks the
        // fuller menu. Roles below 10 get no menu. Each key consulted is unboxed from Boolean, so
        // it must be present in the map. Example: role 30 with setAdminRight and setPosterRight
        // both true opens showAdminActionMenu.
        if(role == 10 && operationMap.get("setAdminRight")){
            showAdminToggleMenu();
        }else if(role> 10 && operationMap.get("setAdminRight")){
            if (operationMap.get("setPosterRight")) {
                showAdminActionMenu();
            }else{
                showMemberRoleMenu();
            }
        }else if(role > 10 && operationMap.get("kickBelowAdminMembers")) {
            if(operationMap.get("setPosterRight")){
                showRoleAndKickMenu();
            }else{
                showKickMenu(position,uid,role);
            }
        }
    }

    /**
     * show kick out menu or downgrade member to normal member
     */
    private void showRoleAndKickMenu(){
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        // Only role 30 counts here. Any other role above 10 gets array a, where item 0 moves the
        // member to role 30.
        final boolean isNormalMember = role == 30?true:false;
        String[] items;
        if (isNormalMember) {
            items = context.getResources().getStringArray(R.array.b);
        } else {
            items = context.getResources().getStringArray(R.array.a);
        }
        // show role and kick menu list
        dlgBuilder.setItems(items,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: a role 30 member sees array b, and item 0 requests role 20.
                if (which == 0) {
                    if (isNormalMember) {
                        changeRole(position, uid, 20);
                    } else {
                        changeRole(position, uid, 30);
                    }
                }
                if (1 == which) {
                    // kick confirm
                    showKickConfirm(position,uid,role);
                }
            }
        });
        dlgBuilder.create().show();
    }

    /**
     * Show admin, downgrade and kick button
     */
    private void showAdminActionMenu(){
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        final boolean isNormalMember = role == 30?true:false;
        String[] items;
        if (isNormalMember) {
            items = context.getResources().getStringArray(R.array.m);
        }else{
            items = context.getResources().getStringArray(R.array.i);
        }
        // Show action menu
        dlgBuilder.setItems(items,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 grants admin right whatever the current role. Item 1 swaps between
                    // roles 20 and 30, as in showRoleAndKickMenu, and item 2 goes through the kick
                    // confirm dialog.
                    if(which == 0) {
                        changeAdminRight(position,uid,true);
                    }
                    if (1 == which) {
                        if (isNormalMember) {
                            changeRole(position, uid, 20);
                        } else {
                            changeRole(position, uid, 30);
                        }
                    }
                    if(2 == which) {
                        // kick confirm
                        showKickConfirm(position, uid, role);
                    }
                }
            });
        dlgBuilder.create().show();
    }

    /**
     * show cancel admin right and kick options for an admin
     */
    private void showAdminToggleMenu(){
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        String[] items = context.getResources().getStringArray(R.array.k);
        dlgBuilder.setItems(items,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0) {
                    // Item 0 revokes admin right; afterwards the callback reports role 20.
                    changeAdminRight(position,uid,false);
                }
                if (1 == which){
                    // kick confirm
                    showKickConfirm(position, uid, role);
                }
            }
        });
        dlgBuilder.create().show();
    }

    /**
     * show set admin and kick options
     */
    private void showMemberRoleMenu(){
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        String[] items = context.getResources().getStringArray(R.array.l);
        dlgBuilder.setItems(items,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    changeAdminRight(position, uid, true);
                }
                if(1 == which) {
                    // This menu kicks straight away, without the confirm dialog that the other
                    // three mixed menus use.
                    kickMember(position, uid, role);
                }

            }
        });
        dlgBuilder.create().show();
    }

    /**
     * Show only kick out menu
     */
    private void showKickMenu(final int position,final String uid,final int role){
        // The target comes in as parameters, but checkPermissions passes the same values it has
        // just stored in the fields.
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        String[] items = context.getResources().getStringArray(R.array.c);
        dlgBuilder.setItems(items,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // kick member without confirm
                    kickMember(position,uid,role);
                }
            }
        });
        dlgBuilder.create().show();
    }

    // show kick confirm menu
    private void showKickConfirm(final int position,final String uid,final int role){
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the negative button sends the kick; the positive button just closes the
                // dialog.
                if(DialogInterface.BUTTON_NEGATIVE == which){
                    kickMember(position,uid,role);
                }
                dialog.dismiss();
            }
        };
        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(context);
        confirmBuilder.setMessage(R.string.k4);
        confirmBuilder.setPositiveButton(R.string.h_,confirmListener);
        confirmBuilder.setNegativeButton(R.string.hi,confirmListener);
        confirmBuilder.create().show();
    }

    /**
     * kick member out event
     */
    private void kickMember(final int position,final String uid, final int role){
        // The service takes a list of uids, so a one-element list is built for the single member.
        List<String> uids = new ArrayList<String>();
        uids.add(uid);
        Selrovel.getEventService().kickout(
                eventId,
                uids,
                null,
                null,
                new SelrovelApiCallback<Callback.Void>(context) {
                    @Override
                    public void onSuccess(Callback.Void result) {
                        // Reports the role the member had before removal, with operation code 103.
                        callback.onOperationDone(position, role, 103);
                    }
                }
        );
    }

    /**
     * change member role
     */
    private void changeRole(final int position,String uid,final int role){
        List<String> uids = new ArrayList<String>();
        uids.add(uid);
        Selrovel.getEventService().setRole(
            eventId,
            uids,
            String.valueOf(role),
            new SelrovelApiCallback<Callback.Void>(context) {
                @Override
                public void onSuccess(Callback.Void result) {
                    // The toast depends on the target role: one string for role 20, another for
                    // every other role.
                    if (role == 20) {
                        ToastUtils.showLongToast(context,R.string.mc);
                    } else {
                        ToastUtils.showLongToast(context,R.string.mb);
                    }
                    callback.onOperationDone(position, role, 102);
                }
            }
        );
    }

    /**
     * change admin role
     */
    private void changeAdminRight(final int position,String uid,final boolean enable) {
        List<String> uids = new ArrayList<String>();
        uids.add(uid);
        Selrovel.getEventService().setAdmin(
                eventId,
                uids,
                enable,
                new SelrovelApiCallback<Callback.Void>(context) {
                    @Override
                    public void onSuccess(Callback.Void result) {
                        // The reported role is derived here, not read from the server: 10 after
                        // granting, 20 after revoking.
                        int role = 0;
                        if (enable) {
                            Toast.makeText(context, R.string.m_, Toast.LENGTH_SHORT).show();
                            role = 10;
                        } else {
                            Toast.makeText(context, R.string.m9, Toast.LENGTH_SHORT).show();
                            role = 20;
                        }
                        callback.onOperationDone(position, role, 101);
                    }
                }
        );
    }


    public interface OperationCallback{
        /**
         * Called after a member operation succeeded.
         *
         * @param position list position of the member
         * @param role new role of the member
         * @param operationCode 101 admin right changed, 102 role changed, 103 kicked out
         */
        void onOperationDone(int position,int role,int operationCode);
    }
}
