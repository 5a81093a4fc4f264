/*
 * Shows a chosen provider's profile and lets the user either reject the demand or place a paid
 * order. onCreate picks the consult-type label from Config.DemandConsultType and fills the views
 * from Config.ProviderInfo, or from fixed sample text in debug mode. It then wires the two buttons
 * and fills the place spinner from Config.PlaceNameList. Both buttons post through
 * WebServiceAsyncTask with Config.LoginToken and the provider's demand_id. The pay path asks the
 * server to create the order and, on an accepted reply, hands the same order code and price to
 * PayUtility.
 */
package com.solrino.flyingsoul;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAPI;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.Utility.DialogHelper;
import com.solrino.Utility.DialogUtility.mDialogCustom;
import com.solrino.Utility.PayModuleUtility.PayUtility;
import com.solrino.module.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ProviderDetailActivity extends AppCompatActivity {

    private TextView ProviderFullnameView;
    private TextView ProviderJobTitleView;
    private TextView ProviderLicenseView;
    private TextView ProviderSpecialtyView;
    private TextView ProviderPresentJobView;
    private TextView ProviderEducationView;
    private TextView ProviderExperienceView;
    private TextView ProviderPriceView;
    private ImageView ProviderAvatarImg;

    private Button ReCallBtn;
    private Button PayBtn;

    /**
     * Filled when the pay button is clicked and read later by the async callback, so they keep the
     * exact values that were sent with the order.
     */
    private String productName;
    private String productContent;
    private String productOrderCode;
    private int productPrice;
    private String ConsultTypeStr;

    public WebServiceAsyncTask mWebServiceAsyncTask;

    private Spinner PlaceSpinner;
    private ArrayAdapter<String> SpinnerList;
    private TextView TitlePlace;

    public static String[] SpinnerItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_detail);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_title_bar));

        // Only types 0 and 1 set ConsultTypeStr; any other value leaves it null, which the pay
        // button's String.format prints as the word null.
        switch (Config.DemandConsultType){
            case 0:
                ConsultTypeStr = getResources().getString(R.string.online_consulting);
                break;
            case 1:
                ConsultTypeStr = getResources().getString(R.string.offline_consulting);
                break;
        }

        initView();
        initButtonClick();
        initPlaceSpinner(Config.PlaceNameList);
    }

    private void initView() {
        ProviderFullnameView = (TextView) findViewById(R.id.provider_full_name);
        ProviderJobTitleView = (TextView) findViewById(R.id.provider_job_title);
        ProviderLicenseView = (TextView) findViewById(R.id.provider_license);
        ProviderSpecialtyView = (TextView) findViewById(R.id.provider_specialty);
        ProviderPresentJobView = (TextView) findViewById(R.id.provider_present_job);
        ProviderEducationView = (TextView) findViewById(R.id.provider_education);
        ProviderExperienceView = (TextView) findViewById(R.id.provider_experience);
        ProviderPriceView = (TextView) findViewById(R.id.provider_price);
        ProviderAvatarImg = (ImageView) findViewById(R.id.provider_avatar);
        ReCallBtn = (Button) findViewById(R.id.recall_btn);
        PayBtn = (Button) findViewById(R.id.pay_btn);

        // Debug mode fills every field with fixed sample text and a fixed avatar URL, and reads
        // nothing from Config.ProviderInfo.
        if (Config.DebugMode) {
            ProviderFullnameView.setText("林小華");
            ProviderJobTitleView.setText("諮商心理師");
            ProviderLicenseView.setText(getString(R.string.license) + "諮心字第000000號");
            ProviderSpecialtyView.setText(getString(R.string.specialty) + "1.特殊兒童與青少年身心發展與適應\n" +
                    "2.人際關係與互動溝通議題\n" + "3.自我探索、情緒管理與壓力調適");
            ProviderPresentJobView.setText(getString(R.string.present_job) + "寬心自在心理師商所/專任諮商心理師\n社團法人苗栗縣寬心自在協會/個案管理師");
            ProviderEducationView.setText(getString(R.string.education) + "國立新竹教育大學/教育心理與諮商學系/碩士");
            ProviderExperienceView.setText(getString(R.string.experience) + "1. 新竹市米可之家／青少年輔導團體帶領者／特約諮商心理師\n" +
                    "2. 新竹市大庄國小／特約諮商心理師\n" +
                    "3. 苗栗縣學生諮商中心／特約諮商心理師\n" +
                    "4. 竹南衛生所／特約講師\n" +
                    "5. 南投陳綢少年家園／青少年團體探索諮商領導者\n" +
                    "6. 育達科技大學／輔導團體帶領者\n" +
                    "7. 新竹縣家庭暴力暨性侵害防治中心／兒少保護特約諮商專員\n" +
                    "8. 君毅中學／特約諮商心理師\n" +
                    "9. 財團法人漢慈基金會／兒童諮商團體帶領者");
            ProviderPriceView.setText(getString(R.string.price) + "100" + getString(R.string.price_unit));
            WebServiceAPI.getURLImg(ProviderAvatarImg, "http://images.example/uploads/article/600x0/avatar.jpg");
        } else {
            // Each view shows its label resource followed by the ProviderInfo value under the
            // matching key; the price is also followed by the unit resource.
            ProviderFullnameView.setText(Config.ProviderInfo.get("full_name"));
            ProviderJobTitleView.setText(Config.ProviderInfo.get("job_title"));
            ProviderLicenseView.setText(getString(R.string.license) + Config.ProviderInfo.get("license"));
            ProviderSpecialtyView.setText(getString(R.string.specialty) + Config.ProviderInfo.get("specialty"));
            ProviderPresentJobView.setText(getString(R.string.present_job) + Config.ProviderInfo.get("present_job"));
            ProviderEducationView.setText(getString(R.string.education) + Config.ProviderInfo.get("education"));
            ProviderExperienceView.setText(getString(R.string.experience) + Config.ProviderInfo.get("experience"));
            ProviderPriceView.setText(getString(R.string.price) + Config.ProviderInfo.get("price") + getString(R.string.price_unit));
            WebServiceAPI.getURLImg(ProviderAvatarImg, Config.ProviderInfo.get("avatar"));
        }
    }

    private void initButtonClick() {
        ReCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebServiceAsyncTask = new WebServiceAsyncTask();
                mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
                    @Override
                    public void onCallBack(String value) {
                        // Finishes on any reply without checking it, so the screen closes whether
                        // or not the rejection succeeded.
                        finish();
                    }
                };
                // The reject request carries only the token and the demand id taken from
                // ProviderInfo.
                mWebServiceAsyncTask.execute("POST", "/demands/reject", Config.LoginToken, Config.ProviderInfo.get("demand_id"));
            }
        });

        PayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productName = getResources().getString(R.string.demand_action_product);
                // %n inserts the platform line separator, giving three lines: provider name, job
                // title, then the consult-type label.
                productContent = String.format("%s%n%s%n%s", Config.ProviderInfo.get("full_name"), Config.ProviderInfo.get("job_title"), ConsultTypeStr);
                productOrderCode = getOutTradeNo();
                // Price must be an integer string; anything else makes Integer.parseInt throw
                // NumberFormatException before any request is sent.
                productPrice = Integer.parseInt(Config.ProviderInfo.get("price"));
                Log.i("demand _ productPrice", productPrice+"");
                String PlaceID = "";
                // Online consults (type 0) hide the spinner and send an empty PlaceID. Otherwise
                // the spinner position indexes Config.PlaceIDList, which must line up item for
                // item with Config.PlaceNameList. ArrayAdapter reports an item's id as its
                // position, so selecting the third place gives id 2 and PlaceIDList.get(2).
                if (Config.DemandConsultType != 0){
                    PlaceID = Config.PlaceIDList.get((int) PlaceSpinner.getSelectedItemId());
                }
                Log.i("即時PlaceID",PlaceID);

                mWebServiceAsyncTask = new WebServiceAsyncTask();
                mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
                    @Override
                    public void onCallBack(String value) {
                        if (Validation.CheckAPI(ProviderDetailActivity.this,value)){
                            Map<String,String> MapInfo = Validation.GetPayInfo(value);
                            // Payment starts only when GetPayInfo reports is_empty "false" and
                            // status "true". A non-empty reply with another status shows the
                            // pay-failure dialog, and an empty one shows the system-error dialog.
                            if (MapInfo.get("is_empty").equals("false")){
                                if (MapInfo.get("status").equals("true")){
                                    Config.MAIN_TABPOINT = 0;
                                    new PayUtility(ProviderDetailActivity.this, productName, productContent, productPrice, productOrderCode);
                                }else {
                                    DialogHelper.ShowRemind(ProviderDetailActivity.this, getString(R.string.error), getString(R.string.pay_unsuccess));
                                }
                            }else {
                                DialogHelper.ShowRemind(ProviderDetailActivity.this, getString(R.string.error), getString(R.string.system_error));
                            }
                        }
                        // Runs after every branch, including a reply that fails CheckAPI, so the
                        // static mDialogCustom.waitProgressDialog must already exist when this
                        // callback runs.
                        mDialogCustom.waitProgressDialog.dismiss();
                    }
                };
                // Sends the token, demand id, locally generated order code, an empty string and
                // PlaceID, in that order; the same order code later goes to PayUtility.
                mWebServiceAsyncTask.execute("POST", "/orders", Config.LoginToken, Config.ProviderInfo.get("demand_id"), productOrderCode, "", PlaceID);
            }
        });
    }

    /**
     * Builds a 15-character order code from the current time and a random number. The MMddHHmmss
     * prefix is 10 digits; the signed random int is appended and the result is cut to 15. For
     * example, the 10 time digits plus 123456789 make 19 characters, which are trimmed to the time
     * digits followed by 12345. A negative draw puts its minus sign at the 11th character.
     */
    private String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * Binds the given name list to the spinner with the spinner_place item layout. For online
     * consults (type 0), the spinner and its title are both hidden, but the adapter is still set.
     */
    public void initPlaceSpinner(List<String> GetAPIList) {
        PlaceSpinner = (Spinner) findViewById(R.id.provider_place_spinner);
        TitlePlace = (TextView) findViewById(R.id.provider_title_place);

        //將可選內容與ArrayAdapter連結
        SpinnerList = new ArrayAdapter<String>(this,R.layout.spinner_place, GetAPIList);
        PlaceSpinner.setAdapter(SpinnerList);

        if (Config.DemandConsultType == 0){
            PlaceSpinner.setVisibility(View.GONE);
            TitlePlace.setVisibility(View.GONE);
        }
    }
}
