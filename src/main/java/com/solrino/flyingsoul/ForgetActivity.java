/*
 * Asks the server to send a password by text message to the mobile number typed in. Each press of
 * the send button builds a task and callback and posts the number to /user/forget-password. Only a
 * reply that passes CheckAPI with is_empty "false" and status "true" shows a toast and closes the
 * screen.
 */
package com.solrino.flyingsoul;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;

import java.util.Map;

public class ForgetActivity extends AppCompatActivity {

    private Button SendBtn;
    private EditText mobile_edit;
    public String mobile;
    private WebServiceAsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        //標題列背景圖換掉
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_title_bar));

        SendBtn = (Button) findViewById(R.id.send_btn);
        mobile_edit = (EditText) findViewById(R.id.mobile_edit);

        SendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read when the button is pressed and sent exactly as typed, with no
                // checks here.
                mobile = mobile_edit.getText().toString();

                // A new task and callback are made on every press, so each request carries its own
                // handler.
                task = new WebServiceAsyncTask();
                task.mWebServiceCallBack = new WebServiceCallBack() {
                    @Override
                    public void onCallBack(String value) {
                        Log.i("status",value);
                        if (Validation.CheckAPI(ForgetActivity.this, value)) {

                            Map<String, String> MapInfo = Validation.GetPayInfo(value);

                            // is_empty is checked first. If it is not "false", or status is not
                            // "true", the reply is only logged and the screen stays open for
                            // another try.
                            if (MapInfo.get("is_empty").equals("false")) {
                                if(MapInfo.get("status").equals("true")){
                                    Log.i("status","成功寄發密碼簡訊");
                                    Toast.makeText(ForgetActivity.this,getString(R.string.sendMessagePassword),Toast.LENGTH_SHORT).show();
                                        finish();

                                }
                                else{
                                    Log.i("狀態status","false");
                                }

                            }
                            else{
                                Log.i("資料is_empty","true");
                            }

                        }
                    }
                };

                // The mobile number is the only parameter after the method and path.
                task.execute("POST", "/user/forget-password", mobile);
            }
        });
    }

}
