/*
 * Collects a phone number and submits it for verification, returning to the login screen when the
 * server accepts it. onCreate wires the next button. Its click reads the field, shows a blocking
 * progress dialog and starts a WebServiceAsyncTask. That task's callback dismisses the dialog and
 * checks the reply with Validation.CheckAPI; only if the check passes does it clear the field and
 * open LoginActivity.
 */
package com.solrino.flyingsoul;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.Utility.DialogUtility.mDialogCustom;
import com.solrino.module.Config;

public class PhoneWriteActivity extends AppCompatActivity {

    private Button NextBtn;
    private EditText phone_edit;
    private WebServiceAsyncTask task;
    /**
     * Holds the text read at click time, which is the value the request sends, not a live view of
     * the field.
     */
    public String PhoneCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_write);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_title_bar));

        NextBtn = (Button) findViewById(R.id.next_btn);
        phone_edit = (EditText) findViewById(R.id.phone_edit);

        NextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneCode = phone_edit.getText().toString();

                String title = getString(R.string.load);
                String Msg = getString(R.string.loading);
                String Type = "Webservice";
                // Non-cancelable, so the wait dialog stays up while the request is pending; the
                // callback dismisses it through the static mDialogCustom.waitProgressDialog.
                Boolean isCancelAble = false;
                int status = 1;
                new mDialogCustom(PhoneWriteActivity.this, title, Msg, Type, isCancelAble, status);

                task = new WebServiceAsyncTask();
                task.mWebServiceCallBack = new WebServiceCallBack() {
                    @Override
                    public void onCallBack(String value) {
                        mDialogCustom.waitProgressDialog.dismiss();
                        if (Validation.CheckAPI(PhoneWriteActivity.this, value)){
                            Log.i("regist_callback","進入解析:"+ value);
                            doEdiClear();
                            Intent intent = new Intent();
                            intent.setClass(PhoneWriteActivity.this, LoginActivity.class);
                            // CLEAR_TOP finishes any activities above an existing LoginActivity in
                            // the back stack instead of stacking a new copy on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                };
                task.execute("POST", "/user/verify", Config.LoginToken, "mobile", PhoneCode);
            }
        });
    }

    private void doEdiClear() {
        phone_edit.setText("");
        phone_edit.setFocusable(true);
    }
}
