/*
 * Screen where the user enters an emailed verification code and can ask for it to be sent again.
 * Next sends the trimmed code to /user/verify with Config.LoginToken, and when Validation.CheckAPI
 * accepts the response the field is cleared and the app returns to LoginActivity. The resend
 * button starts disabled while a Timer counts down from 60 once a second, posting to mhandler,
 * which relabels the button on the UI thread and enables it at zero. A resend tap first goes
 * through delayTouchAgain, which uses the shared Config.SendEmailTime stamp to allow one send per
 * Config.SENDSOPTIME minutes, and a failed resend clears that stamp. onDestroy stops the timer.
 */
package com.solrino.NoUse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.solrino.flyingsoul.LoginActivity;
import com.solrino.flyingsoul.R;
import com.solrino.module.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class EmailCodeActivity extends AppCompatActivity {

    private Button NextBtn,AgainBtn;
    private EditText email_code_edit;

    /**
     * Holds the last trimmed code entered, sent as the final argument of the verify request.
     */
    public String EmailCode;
    private WebServiceAsyncTask task;

    /**
     * Whole minutes since the recorded send, set by delayTouchAgain; it keeps its previous value
     * if parsing fails.
     */
    private int min;
    /**
     * Seconds left on the button countdown. Only the timer thread decrements it.
     */
    private int maxdelayTime = 60;
    /**
     * The timer and its task are created once by doSendAgainButton and cleared by stopTimer.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Set by delayTouchAgain on each resend tap to decide whether a request goes out.
     */
    private Boolean isCanTouch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_code);

        //// Title bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_title_bar));

        //// initial
        NextBtn = (Button) findViewById(R.id.next_btn);
        AgainBtn = (Button) findViewById(R.id.again_btn);
        email_code_edit = (EditText) findViewById(R.id.email_code_edit);

        // The resend button starts disabled, and only handler message 2 enables it.
        isCanTouch = false;
        AgainBtn.setEnabled(false);
        // Starts the 60-second countdown as soon as the screen is created.
        doSendAgainButton();
        //// setOnClickListener
        NextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailCode = email_code_edit.getText().toString().trim();

                String title = getString(R.string.load);
                String Msg = getString(R.string.loading);
                String Type = "Webservice";

                Boolean isCancelAble = false;
                int status = 1;

                // Shows a progress dialog that cannot be cancelled, and the callback dismisses it
                // through the static waitProgressDialog.
                new mDialogCustom(EmailCodeActivity.this ,title ,Msg ,Type , isCancelAble , status);

                task = new WebServiceAsyncTask();
                task.mWebServiceCallBack = new WebServiceCallBack() {
                    @Override
                    public void onCallBack(String value) {
                        mDialogCustom.waitProgressDialog.dismiss();
                        // Only an accepted response leaves this screen; otherwise the user stays
                        // and can retry.
                        if(Validation.CheckAPI(EmailCodeActivity.this,value)) {
                            Log.i("email_callback" , "進入解析:" + value);
                            doEdiClear();

                            Intent intent = new Intent();
                            intent.setClass(EmailCodeActivity.this,LoginActivity.class);
                            // CLEAR_TOP removes activities above an existing LoginActivity in the
                            // task, and finish also removes this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                    }
                };

                // Posts the code to /user/verify with the login token, and the callback above
                // handles the reply.
                task.execute("POST", "/user/verify" , Config.LoginToken , "email" , EmailCode);

            }
        });
        AgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Must run before the isCanTouch check, because it sets that flag and may record a
                // new send time.
                delayTouchAgain();

                if(isCanTouch){
                    Log.i("true_" , "可以點擊");
                    String title = getString(R.string.load);
                    String Msg = getString(R.string.loading);
                    String Type = "Webservice";

                    Boolean isCancelAble = false;
                    int status = 1;

                    new mDialogCustom(EmailCodeActivity.this ,title ,Msg ,Type , isCancelAble , status);

                    task = new WebServiceAsyncTask();
                    task.mWebServiceCallBack = new WebServiceCallBack() {
                        @Override
                        public void onCallBack(String value) {
                            mDialogCustom.waitProgressDialog.dismiss();
                            // A send that failed is shown and does not start the limit window.
                            if(!Validation.CheckAPI(EmailCodeActivity.this, value)){
                                Config.SendEmailTime = "";
                            }
                        }
                    };

                    // Asks the server to send a new code by email.
                    task.execute("POST", "/user/presend" , Config.LoginToken , "email" );

                }else{
                    Log.i("false_" , "時間未到");
                    String title = getString(R.string.again_title);
                    // Remaining minutes are shown as the resend limit minus whole minutes elapsed.
                    // With the limit at 5, after 4 minutes it shows 1.
                    String Msg = String.format(getString(R.string.again_content) , Config.SENDSOPTIME - min );

                    Boolean isCancelAble = false;
                    int status = 0;
                    int btnStatus = 0;

                    new mDialogCustom(EmailCodeActivity.this ,title ,Msg ,"" ,getString(R.string.cancel), isCancelAble , status , btnStatus);

                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i("onResume" , "onResume");

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    /**
     * Created with the activity on the main thread, so messages posted from the timer thread are
     * handled on the UI thread where the button can be changed.
     */
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 carries the seconds left in arg1, and message 2 marks the end of the
            // countdown.
            switch (msg.what) {
                case 1:
                    // The timer thread counts down and sends the new value, so the first tick
                    // shows 59.
                    String again = String.format("%s 秒後可以重新發送", msg.arg1);
                    AgainBtn.setText(again);
                    break;
                case 2:
                    AgainBtn.setText(getString(R.string.again));
                    AgainBtn.setEnabled(true);
                    break;
            }
        }
    };
    private void delayTouchAgain(){
        // Times are stored in Config as strings at whole-second precision in this format and
        // parsed back with the same pattern.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//設定Format
        Date date = new Date(System.currentTimeMillis());

        //// 是否有發送驗證碼的記錄
        if(Config.SendEmailTime.equals("") || Config.SendEmailTime.isEmpty()){
            Config.SendEmailTime = df.format(date);
            isCanTouch = true;
        }else{//有發送過再來設定發送分鐘限制
            String EndTime = df.format(date);

            try
            {
                Date firstDate = df.parse(Config.SendEmailTime);
                Date SecondDate = df.parse(EndTime);

                // The millisecond gap is divided by 60000 and truncated, so 4 min 59 s gives 4.
                min = (int) ((SecondDate.getTime() - firstDate.getTime()) / (60 * 1000));

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        //// 避免多次發送驗證碼
            if(min >= Config.SENDSOPTIME){
                isCanTouch = true;
                Config.SendEmailTime = EndTime;
            }else{
                isCanTouch = false;
            }
        }

    }

    private void doEdiClear(){
        email_code_edit.setText("");
        // Only makes the field focusable; it does not request focus.
        email_code_edit.setFocusable(true);
    }

    private void doSendAgainButton(){

        // An existing timer or task is reused, so a second call does not create another.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                public void run() {

                    // Starting at 60, the ticks send 59 down to 0 through message 1. Once the
                    // value reaches 0, each later tick sends message 2.
                    if (maxdelayTime > 0) {
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = --maxdelayTime;
                        mhandler.sendMessage(message);
                    } else if(maxdelayTime == 0){
                        Message message = new Message();
                        message.what = 2;
                        mhandler.sendMessage(message);
                    }
                    else{
                        stopTimer();
                    }
                }
            };
        }

        // The first run is at once (delay 0), and later runs follow every 1000 ms.
        if (mTimer != null && mTimerTask != null )
            mTimer.schedule(mTimerTask, 0, 1000);

    }

    /**
     * Cancels and nulls both objects so the timer thread stops posting to the handler, and a later
     * doSendAgainButton call would build new ones.
     */
    private void stopTimer(){
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }


}
