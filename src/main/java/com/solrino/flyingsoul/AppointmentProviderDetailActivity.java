/*
 * Shows the details of one appointment with a provider and lets the user rate it once. Every value
 * shown comes from the shared Config.AppointmentProviderDetail fields, so they must be filled
 * before this screen starts. onCreate fills the provider header first, then the appointment
 * fields, then the evaluation area. The evaluation area is either an open form that posts a rating
 * or a read-only view of the stored rating. A successful post switches the form to that same
 * locked state without reloading the screen.
 */
package com.solrino.flyingsoul;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAPI;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.module.Config;

import java.util.Map;

public class AppointmentProviderDetailActivity extends AppCompatActivity {

    //Provider
    private TextView ProviderFullnameView,ProviderJobTitleView;
    private ImageView ProviderAvatarImg;
    //service
    public WebServiceAsyncTask mWebServiceAsyncTask;
    //appointment
    private TextView AppointmentStartTime, AppointmentDuration,
            AppointmentPrice,AppointmentConsultTypeName,
            AppointmentLocationName,AppointmentLocationAddress;
    //Evaluation
    private RatingBar AppointmentRatingBarSmall;
    private EditText AppointmentEvaluationComment;
    private Button AppointmentEvaluationBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_provider_detail);

        //標題列背景圖換掉
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_title_bar));

        initProviderInfo();
        initAppointmentInfo();
        initEvaluation();

    }

    /**
     * The name and job title are set as plain text, and the avatar view and the stored image
     * reference are passed to WebServiceAPI.getURLImg to load the picture.
     */
    private void initProviderInfo(){
        ProviderFullnameView=(TextView)findViewById(R.id.provider_full_name);
        ProviderJobTitleView=(TextView)findViewById(R.id.provider_job_title);
        ProviderAvatarImg=(ImageView)findViewById(R.id.provider_avatar);

        ProviderFullnameView.setText(Config.AppointmentProviderDetail.ProviderFullname);
        ProviderJobTitleView.setText(Config.AppointmentProviderDetail.ProviderJobTitle);
        WebServiceAPI.getURLImg(ProviderAvatarImg,Config.AppointmentProviderDetail.ProviderAvatar);
    }

    private void initAppointmentInfo(){
        AppointmentStartTime=(TextView)findViewById(R.id.appointment_start_time);
        AppointmentDuration=(TextView)findViewById(R.id.appointment_duration);
        AppointmentPrice=(TextView)findViewById(R.id.appointment_price);
        AppointmentConsultTypeName=(TextView)findViewById(R.id.appointment_consult_type);
        AppointmentLocationName=(TextView)findViewById(R.id.appointment_location_name);
        AppointmentLocationAddress=(TextView)findViewById(R.id.appointment_location_address);

        AppointmentStartTime.setText(Config.AppointmentProviderDetail.AppointmentStartTime);
        // Each label is built as prefix string, then stored value, then unit string. A duration of
        // 60 shows as the time_length text, then 60, then the minute text, and the price line
        // follows the same pattern.
        AppointmentDuration.setText(getString(R.string.time_length)+Config.AppointmentProviderDetail.AppointmentDuration+getString(R.string.minute));
        AppointmentPrice.setText(getString(R.string.price)+Config.AppointmentProviderDetail.AppointmentPrice+getString(R.string.price_unit));
        AppointmentConsultTypeName.setText(Config.AppointmentProviderDetail.AppointmentConsultTypeName);
        AppointmentLocationName.setText(Config.AppointmentProviderDetail.AppointmentLocationName);
        AppointmentLocationAddress.setText(Config.AppointmentProviderDetail.AppointmentLocationAddress);


    }


    private void initEvaluation(){
        AppointmentRatingBarSmall=(RatingBar)findViewById(R.id.ratingbar_Small);
        AppointmentEvaluationComment=(EditText)findViewById(R.id.evaluation_comment);
        AppointmentEvaluationBtn=(Button) findViewById(R.id.evaluation_btn);


        // The form stays open only when AppointmentEvaluationID holds the literal text "null" and
        // the status is exactly "Evaluation". Any other combination takes the read-only branch
        // below.
        if(Config.AppointmentProviderDetail.AppointmentEvaluationID.equals("null") && Config.AppointmentProviderDetail.AppointmentStatus.equals("Evaluation")){
            AppointmentEvaluationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both values are read when the button is pressed, not when the screen opens.
                    // The rating becomes its float text, so three stars is sent as "3.0".
                    String EvaluationComment = AppointmentEvaluationComment.getText().toString();
                    String RatingBarSmall = String.valueOf(AppointmentRatingBarSmall.getRating());

                    mWebServiceAsyncTask = new WebServiceAsyncTask();
                    mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
                        @Override
                        public void onCallBack(String value) {
                            // The form locks only when CheckAPI passes and the parsed reply has
                            // is_empty "false" and status "true". In every other case it stays
                            // editable, so the user can press again.
                            if (Validation.CheckAPI(AppointmentProviderDetailActivity.this, value)) {
                                Map<String, String> MapInfo = Validation.GetPayInfo(value);
                                if (MapInfo.get("is_empty").equals("false") && MapInfo.get("status").equals("true")) {
                                    AppointmentRatingBarSmall.setIsIndicator(true);
                                    AppointmentEvaluationComment.setEnabled(false);
                                    AppointmentEvaluationBtn.setVisibility(View.GONE);
                                }
                            }
                        }
                    };

                    // Arguments go in the order method, path, appointment ID, rating, comment,
                    // login token.
                    mWebServiceAsyncTask.execute("POST", "/appointments/evaluation", Config.AppointmentProviderDetail.AppointmentID,RatingBarSmall,EvaluationComment,Config.LoginToken);
                }
            });
        }else{
            AppointmentRatingBarSmall.setIsIndicator(true);
            // The stored score must be text that Float.valueOf can parse, such as "4.5". The bar
            // is made an indicator first, so the user cannot change the shown score.
            AppointmentRatingBarSmall.setRating(Float.valueOf(Config.AppointmentProviderDetail.AppointmentEvaluationScore));
            AppointmentEvaluationComment.setText(Config.AppointmentProviderDetail.AppointmentEvaluationComment);
            AppointmentEvaluationBtn.setVisibility(View.GONE);
            AppointmentEvaluationComment.setEnabled(false);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status;
        switch (item.getItemId()) {
            case android.R.id.home: // 標題列選單按鈕的ID
                finish(); // 結束Activity並回到上一頁
                status = true; // 事件完成後不再繼續傳遞
                break;
            default:
                status = super.onOptionsItemSelected(item);
        }
        return status;
    }

}
