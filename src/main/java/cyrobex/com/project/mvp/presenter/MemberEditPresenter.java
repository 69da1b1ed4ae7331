/*
 * Adds or edits a store member account: the intent's "type" picks add (1, the default) or edit
 * (2), and "MemberId" names the local row to edit. submit validates the form and posts to the
 * server through HttpClient with one shared callback. Only when the server returns a result does
 * that callback write the change into the local System_Users table and, on success, return result
 * 1001 and close the screen. Edit mode first fills the form from the local row in loadMember, and
 * server failure messages are shown in a dialog.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.http.HttpCallback;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.AccountInfoView;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;

public class MemberEditPresenter extends BasePresenter {

    private TitleActivity activity;
    private AccountInfoView view;
    /**
     * 1 means add and 2 means edit. With any other value, submit does nothing after the common
     * checks, and loadMember does nothing.
     */
    private int type;
    /**
     * Local myid of the member being edited, -1 when the intent has none; it is compared as text
     * in queries.
     */
    private int memberId;
    private MemberRequestCallback callback = new MemberRequestCallback();

    public MemberEditPresenter(TitleActivity activity, AccountInfoView view) {
        this.activity = activity;
        this.view = view;
    }

    public int getType() {
        return type;
    }

    @Override
    public void init(Intent intent, String... mAllStrList) {
        super.init(intent, mAllStrList);
        type = intent.getIntExtra("type", 1);
        memberId = intent.getIntExtra("MemberId", -1);
        activity.trackEvent(null);
        loadMember();
    }

    /**
     * Checks run in order and stop at the first failure, each shown as a dialog: name, phone,
     * phone format, then, only when adding, the password. The password is read from the view's
     * getAddress field, and editing accepts an empty one.
     */
    public void submit() {
        String name = view.getName();
        String phone = view.getPhone();
        String password = view.getAddress();
        if(TextUtils.isEmpty(name)) {
            new ConfirmDialogBuilder(activity, "店员姓名不能为空！", "提示", "确定", null).show2();
        } else if(TextUtils.isEmpty(phone)) {
            new ConfirmDialogBuilder(activity, "店员手机不能为空！", "提示", "确定", null).show2();
        } else if(!KeyboardUtils.isMobileNumber(phone)) {
            new ConfirmDialogBuilder(activity, "店员手机格式错误！", "提示", "确定", null).show2();
        } else if(type == 1) {
            if(TextUtils.isEmpty(password)) {
                new ConfirmDialogBuilder(activity, "密码不能为空！", "提示", "确定", null).show2();
            } else {
                addMember();
            }
        } else if(type == 2) {
            updateMember();
        }
    }




    /**
     * In edit mode, a missing row shows a dialog whose confirm button closes the screen, since
     * there is nothing to edit.
     */
    public void loadMember() {
        if (type == 2) {
            System_Users user = DataSupport.where("myid = ?", memberId+"").findFirst(System_Users.class);
            if(user != null) {
                view.showAccount(user.getName());
                view.showBalance(user.getUserName());
            } else {
                ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(activity, "店员信息不存在！", "提示", "确定", null);
                dialogBuilder.setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onPositiveClick(View v, DialogInterface dialog, int which) {
                        activity.finish();
                    }

                    @Override
                    public void onNegativeClick(View v, DialogInterface dialog, int which) {

                    }

                });
                dialogBuilder.show2();
            }
        }
    }


    /**
     * The password goes through encryptPassword before it is sent. storeid comes from the
     * logged-in user, so the new member joins that user's store. LinkedHashMap keeps the
     * parameters in insertion order.
     */
    public void addMember() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("username", view.getName());
        map.put("mobile", view.getPhone());
        map.put("pwd", KeyboardUtils.encryptPassword(view.getAddress()));
        map.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
        map.put("deviceid", KeyboardUtils.getDeviceId(activity));

        HttpClient.post(activity, "/user?action=adduser", map, callback, RequestType.ADD_USER);
    }

    public void updateMember() {
        Map<String, Object> map = new LinkedHashMap<>();
        System_Users user = DataSupport.where("myid = ?", memberId+"").findFirst(System_Users.class);
        map.put("username", view.getName());
        map.put("mobile", view.getPhone());
        // An empty password field sends the value already stored locally for this member instead
        // of a new one.
        if(!TextUtils.isEmpty(view.getAddress())) {
            map.put("pwd", KeyboardUtils.encryptPassword(view.getAddress()));
        } else {
            map.put("pwd", user.getPasswords());
        }
        map.put("deviceid", KeyboardUtils.getDeviceId(activity));

        HttpClient.post(activity, "/user?action=updateuser", map, callback, RequestType.UPDATE_USER);
    }


    /**
     * Shared by both requests; the RequestType passed back tells an add from an update.
     */
    class MemberRequestCallback implements HttpCallback {
        @Override
        public void onSuccess(RequestType type, Object progress) {

        }

        @Override
        public void onNetworkError(RequestType type, String msg) {

        }

        @Override
        public void onFailure(RequestType type, String code, String msg) {
            // Shows the server's message as given; both buttons only dismiss the dialog.
            ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(activity, msg, "提示", "确定", null);
            dialogBuilder.setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int which) {

                }

                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int which) {

                }

            });
            dialogBuilder.show2();
        }

        @Override
        public void onResult(RequestType type, Object retVal) {

            if(type == RequestType.ADD_USER) {
                try {
                    // The add result is read as the new member's numeric id, so "57" becomes myid
                    // "57". A non-numeric value throws and is caught below, so no local row or
                    // dialog follows.
                    int myId = Integer.parseInt(retVal.toString());
                    // The current user's local row supplies the operation password copied to the
                    // new member.
                    System_Users user = DataSupport.where("UserName = ?", KeyboardUtils.getCurrentUser().getUserName()).findFirst(System_Users.class);
                    System_Users users = new System_Users();
                    users.setMyId(myId+"");
                    users.setName(view.getName());
                    users.setUserName(view.getPhone());
                    users.setPasswords(KeyboardUtils.encryptPassword(view.getAddress()));
                    users.setOperationPassword(user.getOperationPassword());
                    users.setCreateDate(DateUtils.formatDate(new Date().getTime()));
                    users.setDeviceId(KeyboardUtils.getDeviceId(activity));
                    // The row records the current user's id as operator, and the current epoch
                    // milliseconds as its Version.
                    users.setOperation("server");
                    users.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                    users.setStatus(1);
                    users.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                    users.setVersion(new Date().getTime());
                    // The local row is written only after the server accepts the add. A false save
                    // result shows a failure dialog and keeps the screen open.
                    boolean flag = users.save();
                    if(flag) {
                        ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(activity, "店员添加成功", "提示", "确定", null);
                        dialogBuilder.setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                            @Override
                            public void onPositiveClick(View view, DialogInterface dialog, int which) {
                                // Result code 1001 is returned to the caller before the screen
                                // closes.
                                activity.setResult(1001);
                                activity.finish();
                            }

                            @Override
                            public void onNegativeClick(View view, DialogInterface dialog, int which) {

                            }
                        });
                        dialogBuilder.show2();
                    } else {
                        ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(activity, "店员保存失败", "提示", "确定", null);
                        dialogBuilder.setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                            @Override
                            public void onPositiveClick(View view, DialogInterface dialog, int which) {

                            }

                            @Override
                            public void onNegativeClick(View view, DialogInterface dialog, int which) {

                            }
                        });
                        dialogBuilder.show2();
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }

            } else if(type == RequestType.UPDATE_USER) {
                // The row is read again here rather than kept from loadMember. The password
                // changes only when a new one was entered; name, phone, device, operation,
                // operator and version always change.
                System_Users user = DataSupport.where("myid = ?", memberId+"").findFirst(System_Users.class);
                user.setName(view.getName());
                user.setUserName(view.getPhone());
                if(!TextUtils.isEmpty(view.getAddress())) {
                    user.setPasswords(KeyboardUtils.encryptPassword(view.getAddress()));
                }
                user.setDeviceId(KeyboardUtils.getDeviceId(activity));
                user.setOperation("server");
                user.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                user.setVersion(new Date().getTime());
                // updateAll matches on myid and returns the number of rows changed; zero shows the
                // failure dialog.
                int result = user.updateAll("myid = ?", user.getMyId());
                if(result > 0) {
                    ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(activity, "修改店员成功！", "提示", "确定", null);
                    dialogBuilder.setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                        @Override
                        public void onPositiveClick(View view, DialogInterface dialog, int which) {
                            activity.setResult(1001);
                            activity.finish();
                        }

                        @Override
                        public void onNegativeClick(View view, DialogInterface dialog, int which) {

                        }
                    });
                    dialogBuilder.show2();
                } else {
                    ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(activity, "修改店员失败！", "提示", "确定", null);
                    dialogBuilder.setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                        @Override
                        public void onPositiveClick(View view, DialogInterface dialog, int which) {

                        }

                        @Override
                        public void onNegativeClick(View view, DialogInterface dialog, int which) {

                        }
                    });
                    dialogBuilder.show2();
                }
            }
        }

        @Override
        public void onDataError(RequestType type, String msg) {

        }
    }
}
