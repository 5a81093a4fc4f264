/*
 * Collects a registration form, checks that the required fields are filled, and posts them to the
 * "/user" web service through WebServiceAsyncTask. A click on the next button copies every field
 * into the User* and Emergency* fields. Only when checkColumn passes does it show a progress
 * dialog and start the request. The callback dismisses that dialog. On a valid reply it caches the
 * returned user info and the mobile/password pair, copies them into the static Config fields,
 * clears the form and opens PhoneCodeActivity.
 */
package com.solrino.flyingsoul;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.Utility.DialogUtility.mDialogCustom;
import com.solrino.module.CacheHelper;
import com.solrino.module.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity {
    private Button NextBtn;
    private EditText mobile_edit,email_edit,password_edit,name_edit;
    private RadioGroup sex_radio_group;
    private RadioButton sex_male;
    private Spinner AgeSpinner;
    private ArrayAdapter<String> SpinnerList;
    List<String> GetAgeList;
    private WebServiceAsyncTask task;
    private EditText emergency_name_edit,emergency_phone_edit;

    /**
     * Snapshot of the form taken on each click. The callback reads UserMobile and UserPassword
     * from here, so it caches the values that were sent, not what the fields hold when the reply
     * arrives.
     */
    private String UserMobile,UserEmail,UserPassword,UserName,UserSex,EmergencyName,EmergencyPhone;
    private int UserAge;

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_title_bar));

        // registInit must run before initAgeSpinner, because the adapter is set on the AgeSpinner
        // view that registInit looks up.
        registInit();
        initAgeSpinner();
    }

    private void registInit(){
        NextBtn = (Button) findViewById(R.id.next_btn);
        mobile_edit = (EditText) findViewById(R.id.phone_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        name_edit = (EditText) findViewById(R.id.name_edit);
        // The email field is found by the id mobile_edit and the mobile field by phone_edit, so
        // field names and layout ids do not match one to one.
        email_edit =(EditText) findViewById(R.id.mobile_edit);
        sex_radio_group = (RadioGroup)findViewById(R.id.sex_radio_group);
        sex_male = (RadioButton)findViewById(R.id.sex_male);
        // Male is checked by default, so a fresh form always sends "male" unless the user changes
        // it.
        sex_male.setChecked(true);
        AgeSpinner =(Spinner)findViewById(R.id.age_spinner);
        emergency_name_edit = (EditText)findViewById(R.id.emergency_name_edit);
        emergency_phone_edit = (EditText)findViewById(R.id.emergency_phone_edit);
        NextBtn.setOnClickListener(RegistOnClickListener);
    }

    public View.OnClickListener RegistOnClickListener = new View.OnClickListener(){

        @Override
        public void onClick(
                View v) {
            switch (v.getId()){
                case R.id.next_btn:
                    //預存帳號的cache
                    UserMobile = mobile_edit.getText()
                            .toString().trim();
                    UserEmail = email_edit.getText()
                            .toString().trim();
                    UserPassword = password_edit.getText()
                            .toString().trim();
                    UserName = name_edit.getText()
                            .toString().trim();

                    // Any checked id other than sex_male gives "female".
                    if(sex_radio_group.getCheckedRadioButtonId()==R.id.sex_male){
                        UserSex = "male";
                    }
                    else{
                        UserSex = "female";
                    }

                    // Spinner positions map to ages by adding 18, matching the list built in
                    // initAgeSpinner: position 0 gives 18, position 80 gives 98.
                    UserAge = AgeSpinner.getSelectedItemPosition()+18;
                    EmergencyName = emergency_name_edit.getText()
                            .toString().trim();
                    EmergencyPhone = emergency_phone_edit.getText()
                            .toString().trim();

                    final String title = getString(R.string.load);
                    final String Msg = getString(R.string.loading);
                    final String Type = "Webservice";
                    final Boolean isCancelAble = false;
                    final int status = 1;

                    // When checkColumn fails it has already shown its toast, and no dialog is
                    // shown and nothing is sent.
                    if (checkColumn()) {
                        // The dialog must exist before the task runs, since the callback dismisses
                        // it through the static mDialogCustom.waitProgressDialog.
                        new mDialogCustom(
                                RegisterActivity.this,
                                title, Msg, Type, isCancelAble, status);

                        task = new WebServiceAsyncTask();
                        task.mWebServiceCallBack = new WebServiceCallBack() {
                            @Override
                            public void onCallBack(String value) {
                                // Dismissed on every reply, valid or not, before the reply is
                                // checked.
                                mDialogCustom.waitProgressDialog.dismiss();
                                if (Validation.CheckAPI(RegisterActivity.this, value)) {
                                    //跳到填驗證碼的page

                                    Log.i("regist_callback","進入解析");
                                    Map<String, String> MapUserInfo = Validation.GetAPIUserInfo(value);
                                    // User info is stored under the key UserInfo. The mobile
                                    // number, as UserAccount, and the password are stored under
                                    // AccountInfo. initCache reads both keys back.
                                    CacheHelper.SaveCache(RegisterActivity.this, "UserInfo", MapUserInfo);
                                    Map<String, String> MapAccountInfo = new HashMap<String, String>();
                                    MapAccountInfo.put("UserAccount", UserMobile);
                                    MapAccountInfo.put("UserPassword", UserPassword);
                                    CacheHelper.SaveCache(RegisterActivity.this, "AccountInfo", MapAccountInfo);
                                    //global 變數
                                    initCache();
                                    Log.i("token_regist","token cached");
                                    // Clearing comes after initCache, which reads from the cache
                                    // and not from the form.
                                    doEdiClear();
                                    Intent intent = new Intent();
                                    intent.setClass(RegisterActivity.this, PhoneCodeActivity.class);
                                    startActivity(intent);
                                }
                            }
                        };
                        // After the method and path, the form values are passed by position, with
                        // the age as a decimal string. The task receives them in this order.
                        task.execute("POST", "/user", UserMobile,UserEmail,UserPassword,UserName,UserSex,String.valueOf(UserAge),EmergencyName,EmergencyPhone);

                    }
                    break;
            }
        }
    };


    /**
     * Each group of Config reads follows the UploadCache call for its key and reads
     * Config.CacheInfo, so keep each group right after its call. Every value is cast to String, so
     * a cached value that is not a String fails here.
     */
    private void initCache() {
        CacheHelper.UploadCache(RegisterActivity.this,"AccountInfo");
        Config.UserAccount = (String) Config.CacheInfo.get("UserAccount");
        Config.UserPassword = (String) Config.CacheInfo.get("UserPassword");

        CacheHelper.UploadCache(RegisterActivity.this,"UserInfo");
        Config.UserID = (String) Config.CacheInfo.get("UserID");
        Config.UserFullname = (String) Config.CacheInfo.get("UserFullname");
        Config.UserGender = (String) Config.CacheInfo.get("UserGender");
        Config.UserMobile = (String) Config.CacheInfo.get("UserMobile");
        Config.UserEmail =  (String) Config.CacheInfo.get("UserEmail");
        Config.LoginToken =  (String) Config.CacheInfo.get("LoginToken");
    }

    /**
     * Builds ages 18 to 98, 81 entries, because the bound 99 is exclusive. Each age is added at
     * index i-18, so position p holds age p+18, which the click handler relies on.
     */
    public void initAgeSpinner() {
        GetAgeList = new ArrayList<String>();
        for(int i=18;i<99;i++){
            GetAgeList.add(i-18 , String.valueOf(i));
        }
        SpinnerList = new ArrayAdapter<String>(this,R.layout.spinner_demand_type, GetAgeList);
        AgeSpinner.setAdapter(SpinnerList);

    }

    /**
     * Resets the form after a successful registration. Selection 0 brings the spinner back to age
     * 18.
     */
    private void doEdiClear() {
        mobile_edit.setText("");
        email_edit.setText("");
        password_edit.setText("");
        name_edit.setText("");
        sex_male.setChecked(true);
        AgeSpinner.setSelection(0);
        mobile_edit.setFocusable(true);
    }

    /**
     * Checks mobile, password, name, emergency name and emergency phone in that order, after
     * trimming, so whitespace-only input counts as empty. The else-if chain stops at the first
     * empty field, so each click shows at most one toast. The email field is not checked and may
     * be sent empty.
     */
    private Boolean checkColumn(){
        Boolean Result = true;

        if (mobile_edit.getText().toString().trim().equals("")) {
            Result = false;
            mobile_edit.setFocusable(true);
            Toast.makeText(this, getResources().getString(R.string.UpdateUserNotWriteFill),
                    Toast.LENGTH_SHORT).show();
        } else if (password_edit.getText().toString().trim().equals("")) {
            Result = false;
            password_edit.setFocusable(true);
            Toast.makeText(this, getResources().getString(R.string.UpdateUserNotWriteFill),
                    Toast.LENGTH_SHORT).show();
        } else if (name_edit.getText().toString().trim().equals("")) {
            Result = false;
            name_edit.setFocusable(true);
            Toast.makeText(this, getResources().getString(R.string.UpdateUserNotWriteFill),
                    Toast.LENGTH_SHORT).show();
        }
        else if (emergency_name_edit.getText().toString().trim().equals("")) {
            Result = false;
            emergency_name_edit.setFocusable(true);
            Toast.makeText(this, getResources().getString(R.string.UpdateUserNotWriteFill),
                    Toast.LENGTH_SHORT).show();
        }
        else if (emergency_phone_edit.getText().toString().trim().equals("")) {
            Result = false;
            emergency_phone_edit.setFocusable(true);
            Toast.makeText(this, getResources().getString(R.string.UpdateUserNotWriteFill),
                    Toast.LENGTH_SHORT).show();
        }
        return Result;
    }
}
