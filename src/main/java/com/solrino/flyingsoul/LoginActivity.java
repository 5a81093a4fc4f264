/*
 * Signs the user in and sends them on to the next screen. onCreate binds the views and buttons,
 * loads the cached account and user info into Config and the two edit fields, and then asks the
 * server for the current app version. If that version is not above 103 and a cached token and both
 * filled fields exist, login starts on its own; otherwise the login button starts it. A successful
 * login saves the typed credentials and the returned user info to the cache, then opens the next
 * screen chosen by Config.type.
 */
package com.solrino.flyingsoul;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.Utility.DialogHelper;
import com.solrino.Utility.DialogUtility.mDialogCustom;
import com.solrino.module.CacheHelper;
import com.solrino.module.Config;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    public WebServiceAsyncTask mWebServiceAsyncTask;

    private Button LoginBtn, RegisterBtn, ForgetBtn;
    private EditText UserAccountEdit, UserPasswordEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        // The order matters. initCache writes into the edit fields that LoginInit looks up, and
        // the version callback reads those fields and the token that initCache restores.
        LoginInit();    //初始化按鍵，跟EDITTEXT控制
        initCache();    //初始化快取
        CheckVersion(); //確認版本

    }

    /**
     * 確認版本資訊
     */
    private void CheckVersion() {
        mWebServiceAsyncTask = new WebServiceAsyncTask();
        mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
            @Override
            public void onCallBack(String value) {
                if (Validation.CheckAPI(LoginActivity.this, value)) {
                    int version = Validation.GetVersionCode(value);
                    // The server value is compared with 103. A value of 104 shows the update
                    // dialog and stops here, while 103 or lower may go on to automatic login.
                    if (103 < version) {  //如果伺服器上的版本(version)較高
                        DialogHelper.ShowUpdateDialog(LoginActivity.this);
                    } else {
                        // Automatic login needs a non-empty cached token and both fields filled,
                        // which initCache does from the AccountInfo cache.
                        if (Config.LoginToken != null && !Config.LoginToken.isEmpty() &&
                                !UserAccountEdit.getText().toString().isEmpty() &&
                                !UserPasswordEdit.getText().toString().isEmpty()) {
                            LoginAsyncTask();
                        }
                    }
                }
            }
        };
        mWebServiceAsyncTask.execute("GET", "/app/version", "com.solrino.uberpsycho", "android");
    }

    private void LoginInit() {
        LoginBtn = (Button) findViewById(R.id.login_btn);
        RegisterBtn = (Button) findViewById(R.id.register_btn);
        ForgetBtn = (Button) findViewById(R.id.forget_btn);
        UserAccountEdit = (EditText) findViewById(R.id.email_login_edit);
        UserPasswordEdit = (EditText) findViewById(R.id.password_login_edit);

        LoginBtn.setOnClickListener(LBOnClickListener);
        RegisterBtn.setOnClickListener(LBOnClickListener);
        ForgetBtn.setOnClickListener(LBOnClickListener);
    }


    /**
     * One listener serves all three buttons and picks the action by view ID.
     */
    public View.OnClickListener LBOnClickListener = new View.OnClickListener() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.login_btn:
                    LoginAsyncTask();
                    break;
                case R.id.forget_btn:
                    Intent forget_intent = new Intent(LoginActivity.this, ForgetActivity.class);
                    startActivity(forget_intent);
                    break;
                case R.id.register_btn:
                    Intent register_intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(register_intent);
                    break;
            }
        }
    };

    /**
     * 登入的非同步執行
     */
    private void LoginAsyncTask() {
        String title = getString(R.string.load);
        String Msg = getString(R.string.loading);
        String Type = "Webservice";
        Boolean isCancelAble = false;
        int status = 1;
        new mDialogCustom(LoginActivity.this, title, Msg, Type, isCancelAble, status);

        mWebServiceAsyncTask = new WebServiceAsyncTask();
        mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
            @Override
            public void onCallBack(String value) {
                // The dialog is dismissed before validation, so it closes even when CheckAPI
                // rejects the reply.
                mDialogCustom.waitProgressDialog.dismiss();

                if (Validation.CheckAPI(LoginActivity.this, value)) {
                    //存入帳密
                    Map<String, String> MapAccountInfo = new HashMap<>();
                    // The account and password are read from the fields again when the reply
                    // arrives and saved under AccountInfo, the cache that initCache reads on the
                    // next start.
                    MapAccountInfo.put("UserAccount", UserAccountEdit.getText().toString());
                    MapAccountInfo.put("UserPassword", UserPasswordEdit.getText().toString());
                    CacheHelper.SaveCache(LoginActivity.this, "AccountInfo", MapAccountInfo);

                    //存入登入後取得的資訊
                    Map<String, String> MapUserInfo = Validation.GetAPIUserInfo(value);
                    // The parsed user info is saved under UserInfo, the second cache that
                    // initCache restores.
                    CacheHelper.SaveCache(LoginActivity.this, "UserInfo", MapUserInfo);

                    Login();
                }
            }
        };
        // The credentials are sent exactly as typed in the two fields.
        mWebServiceAsyncTask.execute("POST", "/login", UserAccountEdit.getText().toString(), UserPasswordEdit.getText().toString());
    }

    /**
     * 登入。確認註冊步驟
     */
    public void Login() {
        Intent intent = new Intent();
        // Routes by Config.type as it stands when the reply arrives: "mobile" opens
        // PhoneCodeActivity, while "email" and "finished" open Main2Activity with a success toast.
        // This screen is finished afterwards, so pressing back does not return to it.
        switch (Config.type) {
            case "mobile":
                intent.setClass(this, PhoneCodeActivity.class);
                break;
            case "email":
            case "finished":
                intent.setClass(this, Main2Activity.class);
                Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                break;
        }
        startActivity(intent);
        finish();
    }

    private void initCache() {
        //*取得帳密快取
        CacheHelper.UploadCache(this, "AccountInfo");
        // These reads take values from Config.CacheInfo right after the AccountInfo cache is
        // loaded. They must stay between that load and the UserInfo load that follows.
        Config.UserAccount = (String) Config.CacheInfo.get("UserAccount");
        Config.UserPassword = (String) Config.CacheInfo.get("UserPassword");
        //*取得登入資訊快取
        CacheHelper.UploadCache(this, "UserInfo");
        // These reads come after the UserInfo load. They include LoginToken, which the
        // CheckVersion callback needs later.
        Config.UserID = (String) Config.CacheInfo.get("UserID");
        Config.UserFullname = (String) Config.CacheInfo.get("UserFullname");
        Config.UserGender = (String) Config.CacheInfo.get("UserGender");
        Config.UserMobile = (String) Config.CacheInfo.get("UserMobile");
        Config.UserEmail = (String) Config.CacheInfo.get("UserEmail");
        Config.LoginToken = (String) Config.CacheInfo.get("LoginToken");
        //*設定帳密
        UserAccountEdit.setText(Config.UserAccount);
        UserPasswordEdit.setText(Config.UserPassword);

    }


    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }


    /**
     * JPushInterface.onResume here and JPushInterface.onPause below are tied to this screen's
     * resume and pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //JPush
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //JPush
        JPushInterface.onPause(this);
    }
}
