/*
 * Screen where the user types the SMS verification code. Next shows a wait dialog and posts the
 * code with Config.LoginToken to /user/verify; an accepted response clears the field and opens
 * LoginActivity. The resend button starts disabled while a Timer counts down 60 seconds, its label
 * updated through mhandler on the main thread. Each resend tap first runs delayTouchAgain, which
 * compares the shared Config.SendMobileTime with now in whole minutes against Config.SENDSOPTIME,
 * and either posts /user/presend or shows how many minutes remain. onDestroy stops the timer.
 */
package com.solrino.flyingsoul;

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
import com.solrino.module.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneCodeActivity extends AppCompatActivity
{
    private Button NextBtn, AgainBtn;
    private EditText phone_code_edit;
    /**
     * Code read from the input field on the last Next tap.
     */
    public String PhoneCode;

    /**
     * Each tap builds a new WebServiceAsyncTask and stores it here, replacing the previous one.
     */
    private WebServiceAsyncTask task;

    //region count down change label
    private TimerTask mTimerTask;
    /**
     * The Timer runs mTimerTask on its own background thread; both are created in
     * doSendAgainButton and cancelled and cleared in stopTimer.
     */
    private Timer mTimer;

    /**
     * Counts down once per timer tick, on the timer thread only.
     */
    private int maxdelayTime = 60;
    /**
     * Created while the activity is constructed, so it runs on the main thread and is the only way
     * timer ticks reach AgainBtn: message 1 carries the seconds left in arg1, message 2 restores
     * the label and enables the button.
     */
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The timer thread counts down and sends the new value: the first tick shows
                    // 59. The tick that shows 0 leaves the value at 0, and the next tick sends
                    // message 2.
                    String str = String.format("%s 秒后可以重新发送", msg.arg1);
                    AgainBtn.setText(str);
                    break;
                case 2:
                    AgainBtn.setText(getString(R.string.again));
                    AgainBtn.setEnabled(true);
                    break;
            }
        }
    };
    //endregion

    private Boolean isCanTouch;
    /**
     * isCanTouch and min are both set by delayTouchAgain; min holds whole minutes since the last
     * recorded send and keeps its previous value (0 at first) when parsing fails.
     */
    private int min;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_code);
        Log.i("onCreate", "onCreate");

        ActionBar actionBar = getSupportActionBar();

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_title_bar));

        NextBtn = (Button)findViewById(R.id.next_btn);
        AgainBtn = (Button)findViewById(R.id.again_btn);
        //EditText field
        phone_code_edit = (EditText)findViewById(R.id.phone_code_edit);

        //touch AgainBtn
        isCanTouch = false;
        // Only message 2 from the countdown enables the button, so the resend handler cannot run
        // during roughly the first 60 seconds.
        AgainBtn.setEnabled(false);

        doSendAgainButton();

        NextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                PhoneCode = phone_code_edit.getText().toString();

                String title = getString(R.string.load);
                String Msg = getString(R.string.loading);
                String Type = "Webservice";
                Boolean isCancelAble = false;
                int status = 1;
                // Non-cancelable wait dialog; the callback dismisses it through
                // mDialogCustom.waitProgressDialog before checking the response.
                new mDialogCustom(PhoneCodeActivity.this, title, Msg, Type, isCancelAble, status);

                //Start execute AsyncTask
                task = new WebServiceAsyncTask();
                task.mWebServiceCallBack = new WebServiceCallBack() {
                    @Override
                    public void onCallBack(String value)
                    {
                        //Close mDialogCustom
                        mDialogCustom.waitProgressDialog.dismiss();
                        // Only a response accepted by Validation.CheckAPI clears the field and
                        // opens LoginActivity; FLAG_ACTIVITY_CLEAR_TOP closes any activities above
                        // an existing LoginActivity in the task.
                        if (Validation.CheckAPI(PhoneCodeActivity.this, value))
                        {
                            Log.i("regist_callback", "進入解析:" + value);
                            //clear phoneCode edit
                            doEdiClear();

                            //go to login
                            Intent intent = new Intent();
                            intent.setClass(PhoneCodeActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                };

                //驗證手機驗證碼
                task.execute("POST", "/user/verify", Config.LoginToken, "mobile", PhoneCode);
            }
        });

        AgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Runs first and sets isCanTouch, recording the send time in Config.SendMobileTime
                // whenever it allows the send.
                delayTouchAgain();

                if(isCanTouch)
                {
                    Log.i("true_","可以點擊");

                    String title = getString(R.string.load);
                    String Msg = getString(R.string.loading);
                    String Type = "Webservice";
                    Boolean isCancelAble = false;
                    int status = 1;
                    new mDialogCustom(PhoneCodeActivity.this, title, Msg, Type, isCancelAble, status);

                    //Start execute AsyncTask
                    task = new WebServiceAsyncTask();
                    task.mWebServiceCallBack = new WebServiceCallBack() {
                        @Override
                        public void onCallBack(String value)
                        {
                            //Close mDialogCustom
                            mDialogCustom.waitProgressDialog.dismiss();
                            // A send that failed is shown and does not start the cooldown.
                            if (!Validation.CheckAPI(PhoneCodeActivity.this, value))
                            {
                                Config.SendMobileTime = "";
                            }
                        }
                    };

                    //重新發送手機驗證碼
                    task.execute("POST", "/user/presend", Config.LoginToken, "mobile");
                }else
                {
                    Log.i("false_","時間未到");

                    String title = getString(R.string.again_title);
                    // Remaining wait is Config.SENDSOPTIME - min; with a limit of 5 and min of 4
                    // the dialog shows 1.
                    String Msg = String.format(getString(R.string.again_content), Config.SENDSOPTIME - min);
                    Boolean isCancelAble = false;
                    int status = 0;
                    int btnStatus = 0;
                    new mDialogCustom(PhoneCodeActivity.this, title, Msg, "", getString(R.string.cancel), isCancelAble, status, btnStatus);
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i("onResume", "onResume");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling here means the timer thread runs no further ticks after the screen is
        // destroyed.
        stopTimer();
    }

    /**
     * With no recorded time the send is allowed and now is recorded. Otherwise minutes come from
     * two "yyyy-MM-dd HH:mm:ss" strings with truncating division: sent 10:00:00, now 10:04:59
     * gives 299000 ms / 60000 = 4, refused under a limit of 5; at 10:05:00 it gives 5, is allowed,
     * and now becomes the new send time.
     */
    private void delayTouchAgain()
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=new Date(System.currentTimeMillis());

        if(!Config.SendMobileTime.equals("") && !Config.SendMobileTime.isEmpty())
        {
            String EndTime = df.format(date);

            try
            {
                Date firstDate = df.parse(Config.SendMobileTime);
                Date SecondDate = df.parse(EndTime);

                //距上次發送經過的分鐘數
                min = (int) ((SecondDate.getTime() - firstDate.getTime()) / 60000L);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            if(min >= Config.SENDSOPTIME)
            {
                isCanTouch = true;
                Config.SendMobileTime = EndTime;
            }else
            {
                isCanTouch = false;
            }
        }else
        {
            Config.SendMobileTime = df.format(date);
            isCanTouch = true;
        }
    }

    private void doEdiClear()
    {
        //clear
        phone_code_edit.setText("");
        //reset cursor focus
        phone_code_edit.setFocusable(true);
    }

    /**
     * Started once from onCreate. Timer and task are created only when null; stopTimer clears
     * both, so a later call here builds fresh ones, since a cancelled Timer or TimerTask cannot be
     * scheduled again.
     */
    private void doSendAgainButton()
    {
        //如果開啟定時任務
        if (mTimer == null)
        {
            mTimer = new Timer();
        }
        if (mTimerTask == null)
        {
            mTimerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    if (maxdelayTime > 0)
                    {
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = --maxdelayTime;
                        mhandler.sendMessage(message);
                    } else if (maxdelayTime == 0)
                    {
                        Message message = new Message();
                        message.what = 2;
                        mhandler.sendMessage(message);
                    } else
                    {
                        //停止定時任務
                        stopTimer();
                    }
                }
            };
        }

        if (mTimer != null && mTimerTask != null)
        {
            //delay 0ms and execute timer task 1s
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    /**
     * Cancels and clears each of the two only when present, so calling it again does nothing.
     */
    private void stopTimer()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
}
