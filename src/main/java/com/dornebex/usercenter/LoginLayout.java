/*
 * Builds the account login screen inside the login dialog and acts as the click listener for its
 * controls. The constructor inflates the layout and adapts the register button, announcement
 * marquee and service button to SDKSettings flags. It also prefills account and password from the
 * "deepsea" preferences and loads previous accounts from the local user table into a drop-down
 * list. onClick toggles the list or password visibility, or replaces the dialog content with
 * another screen. The login button passes the fields to the LoginMethod held by the SDK singleton,
 * which is created on first use.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornebex.init.InitUtil;
import com.dornebex.login.LoginDialog;
import com.dornebex.login.LoginMethod;
import com.dornebex.login.LoginWith921;
import com.dornebex.login.UserListAdapter;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.User;
import com.dornebex.util.Utils;
import com.dornebex.util.widget.MarqueTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登陆界面
 */
public class LoginLayout implements View.OnClickListener {

    private LoginDialog loginDialog;
    private Button loginButton, registButton, userCenterButton,
            forgotPwd, tvTouch;
    private EditText accountEdit;
    private EditText pwdEdit;
    /**
     * Bound to the same "pwd_edit" view as pwdEdit, so toggling its visibility changes the field
     * that login reads.
     */
    private EditText etLoginPwd;
    private ListView listView;
    private ImageView showListView, showPwd;
    private UserListAdapter adapter;
    /**
     * Tracks whether the account drop-down is open. showListView sets it, hideListView clears it,
     * and the down_btn click reads it to decide which one to call.
     */
    private boolean isShowList = false;
    /**
     * True while the password is shown as plain text.
     */
    private boolean isShowPwd = false;
    private LoginMethod loginMethod;
    private Context context;
    /**
     * Kept after getData uses it; each LoginLayout creates its own helper.
     */
    DatabaseHelper dbHelper;
    public TextView noAccountText;//暂无登录过账号

    public LoginLayout(LoginDialog loginDialog, int layoutId) {

        context = loginDialog.context;
        // Inflates sh_login_dialog into the dialog; this must happen before the findViewById calls
        // below, which return views of this layout.
        loginDialog.setContentView(ResourceUtil.getLayoutId(context, "sh_login_dialog"));
        this.loginDialog = loginDialog;

        loginButton = (Button) loginDialog.findViewById(ResourceUtil.getId(context, "enter_btn"));
        registButton = (Button) loginDialog.findViewById(ResourceUtil.getId(context, "reg_btn"));

        // With phone registration on, the register button is restyled and onClick opens the phone
        // registration screen instead of the plain one.
        if (SDKSettings.isPhoneRegister == true) {
            registButton.setText(context.getString(ResourceUtil.getStringId(context, "sh_phone_register")));
            registButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "sh_radius_rect_btn"));
        }

        userCenterButton = (Button) loginDialog.findViewById(ResourceUtil.getId(context, "usercenter_btn"));
        accountEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "user_edit"));

        listView = (ListView) loginDialog.findViewById(ResourceUtil.getId(context, "account_listview"));
        showListView = (ImageView) loginDialog.findViewById(ResourceUtil.getId(context, "down_btn"));
        pwdEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "pwd_edit"));
        forgotPwd = (Button) loginDialog.findViewById(ResourceUtil.getId(context, "forget_text"));
        tvTouch = (Button) loginDialog.findViewById(ResourceUtil.getId(context, "bt_customer_service"));
        noAccountText = (TextView) loginDialog.findViewById(ResourceUtil.getId(context, "list_text"));

        MarqueTextView mtv_lb = (MarqueTextView) loginDialog.findViewById(ResourceUtil.getId(context, "mtv_lb"));
        // An empty announcement title hides the marquee entirely. Otherwise the marquee scrolls
        // the announcement content rather than the title, and tapping it opens the full
        // announcement screen.
        if (SDKSettings.lb_title.equals("")) {
            mtv_lb.setVisibility(View.GONE);
        } else {
            mtv_lb.setText(SDKSettings.lb_content);
            mtv_lb.setOnClickListener(this);
        }

        if (SDKSettings.isShowKF == false) {
            tvTouch.setVisibility(View.GONE);
        }

        InitUtil.isShowLogo(loginDialog, context);

        // setFlags replaces the paint's flags, so anti-aliasing is combined with the underline
        // flag here rather than lost.
        forgotPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        forgotPwd.getPaint().setAntiAlias(true);
        tvTouch.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvTouch.getPaint().setAntiAlias(true);

        showPwd = (ImageView) loginDialog.findViewById(ResourceUtil.getId(context, "down_btn1"));
        showPwd.setOnClickListener(this);
        etLoginPwd = (EditText) loginDialog.findViewById(ResourceUtil.getId(context, "pwd_edit"));


        showListView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        userCenterButton.setOnClickListener(this);
        forgotPwd.setOnClickListener(this);
        tvTouch.setOnClickListener(this);

        // Saved credentials default to empty strings, so with nothing saved both fields start
        // blank.
        SharedPreferences sp = context.getSharedPreferences("deepsea", Context.MODE_PRIVATE);
        String name = sp.getString("username", "");
        String pwd = sp.getString("password", "");

        accountEdit.setText(name);
        pwdEdit.setText(pwd);

        // The adapter receives this screen and the history list. onItemClick reads back from
        // adapter.list, so positions match the rows shown.
        adapter = new UserListAdapter(this, context, getData());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an account fills both fields from that row and closes the list;
                // hideListView also resets the arrow icon.
                accountEdit.setText(adapter.list.get(position).uname);
                pwdEdit.setText(adapter.list.get(position).pwd);
                hideListView();
            }

        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceUtil.getId(context, "enter_btn")) {
            // This button passes login type 1, which loginLogic sends as the string "1".
            loginLogic(accountEdit.getText().toString(), pwdEdit.getText().toString(), 1);
        } else if (viewId == ResourceUtil.getId(context, "reg_btn")) {

            if (SDKSettings.isPhoneRegister == true) {
                new PhoneRegistLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_regist_phone_dialog"));
            } else {
                new RegistLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_regist_dialog"));
            }
        } else if (viewId == ResourceUtil.getId(context, "usercenter_btn")) {
            new ModifyPwd().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_modify_pwd_dialog"));

        } else if (viewId == ResourceUtil.getId(context, "down_btn")) {
            // The up icon is set here only when opening. hideListView sets the down icon itself,
            // so closing from the arrow or from a list item ends in the same state.
            if (!isShowList) {
                showListView.setImageResource(ResourceUtil.getDrawableId(context, "sh_account_up"));
                showListView();
            } else {
                showListView.setImageResource(ResourceUtil.getDrawableId(context, "sh_down_account"));
                hideListView();
            }

        } else if (viewId == ResourceUtil.getId(context, "forget_text")) {
            new FindPwd().onShow(loginDialog, ResourceUtil.getLayoutId(context, "sh_user_center_find_pwd_dialog"));

        } else if (viewId == ResourceUtil.getId(context, "bt_customer_service")) {
            new KFServiceLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_kf_dialog"));

        } else if (viewId == ResourceUtil.getId(context, "down_btn1")) {
            if (!isShowPwd) {
                isShowPwd = true;
                // HideReturnsTransformationMethod shows the characters as typed;
                // PasswordTransformationMethod in the other branch masks them again.
                etLoginPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                showPwd.setImageResource(ResourceUtil.getDrawableId(context, "sh_show_pwd"));
            } else {
                isShowPwd = false;
                etLoginPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPwd.setImageResource(ResourceUtil.getDrawableId(context, "sh_hide_pwd"));
            }
        } else if (viewId == ResourceUtil.getId(context, "mtv_lb")) {
            new LbContentLayout(loginDialog, ResourceUtil.getLayoutId(context, "sh_lb_content_dialog"));
        }

    }

    private void loginLogic(String uname, String pwd, int loginType) {

        // The login strategy is created lazily and stored on the SDK singleton, so later logins
        // reuse whichever LoginMethod is already stored there.
        if (SDKEntry.getSdkInstance().loginMethod == null) {
            loginMethod = new LoginWith921(context);
            SDKEntry.getSdkInstance().loginMethod = loginMethod;
        }
        // The map carries the credentials as typed, the login type as a string, the dialog object
        // itself, and the URL-encoded model and SDK version. The result comes back through the
        // dialog's callback.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("uname", uname);
        map.put("pwd", pwd);
        map.put("loginType", loginType + "");
        map.put("loginDialog", loginDialog);
        map.put("model", Utils.toURLEncoded(SDKSettings.model));
        map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));

        SDKEntry.getSdkInstance().loginMethod.login(map, context, loginDialog.callback);
    }

    //显示列表
    private void showListView() {
        // An empty history shows the no-accounts text instead of the list. isShowList becomes true
        // in both cases, so the next tap on the arrow closes it.
        if (adapter.list.size() == 0) {
            noAccountText.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noAccountText.setVisibility(View.GONE);
        }
        isShowList = true;
    }

    //隐藏列表
    private void hideListView() {
        listView.setVisibility(View.GONE);
        noAccountText.setVisibility(View.GONE);
        isShowList = false;
        showListView.setImageResource(ResourceUtil.getDrawableId(context, "sh_down_account"));
    }

    //获取历史登录账号
    private ArrayList<User> getData() {
        ArrayList<User> userList = new ArrayList<User>();
        dbHelper = new DatabaseHelper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // The column order in the select fixes the indexes read below: 0 is name and 1 is pwd.
        // Rows come newest first by time.
        String qurey_sql = "select name,pwd from user order by time desc";
        Cursor cursor = database.rawQuery(qurey_sql, null);
        while (cursor.moveToNext()) {
            User user = new User();
            user.uname = cursor.getString(0);
            user.pwd = cursor.getString(1);
            userList.add(user);
        }
        // The cursor and database are closed before returning; with no rows the returned list is
        // empty.
        cursor.close();
        database.close();
        return userList;
    }

}
