/*
 * Shows one provider's details and appointments in two tabs, loading both from the web service.
 * onCreate sets up the range buttons and tabs, then starts two independent requests: provider
 * info, whose callback stores Config.ProviderDetailInfo and fills the detail views, and the
 * appointment list, whose callback parses rows into ProviderAppointmentInfo and builds the
 * adapter. Picking a range resets ListPage to 1, sets AppointmentDays and reloads; scrolling to
 * the bottom raises ListPage and appends the next page to the same list. The provider is the one
 * at Config.ProviderPosition in Config.ProvidersID.
 */
package com.solrino.flyingsoul;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrino.Adapter.ProviderAppointmentListAdapter;
import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAPI;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.domain.ProviderAppointment_info;
import com.solrino.module.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentDetailActivity extends AppCompatActivity {
    /**
     * Page sent with each list request: reset to 1 when a range is picked, raised by one at the
     * list bottom, then overwritten by the current_page the server returns.
     */
    public int ListPage = 1;
    /**
     * Sent as the last request parameter; changeButtonStatus sets "3", "7" or "30" for buttons 0,
     * 1 and 2.
     */
    public String AppointmentDays = "3";
    /**
     * The list the adapter shows; each range load replaces it with a new list, and that identity
     * tells a range callback whether its answer is still current.
     */
    private List<ProviderAppointment_info> ProviderAppointmentInfo;
    /**
     * A new task is made for every request, so this refers only to the most recent one.
     */
    public WebServiceAsyncTask mWebServiceAsyncTask;
    /**
     * Recreated on every list build; the scroll listener casts it back to
     * ProviderAppointmentListAdapter.
     */
    public BaseAdapter mListAdapter;
    public ListView listView;


    private int buttonStatus;


    private String ConsultTypeStr;

    private TextView ProviderFullnameView;
    private TextView ProviderJobTitleView;
    private TextView ProviderLicenseView;
    private TextView ProviderSpecialtyView;
    private TextView ProviderPresentJobView;
    private TextView ProviderEducationView;
    private TextView ProviderExperienceView;
    private ImageView ProviderAvatarImg;

    /**
     * Passed to the adapter on each list build; the order code is regenerated every time.
     */
    private String productContent;
    private String productName;
    private String productOrderCode;

    private Button DaysBtn1;
    private Button DaysBtn2;
    private Button DaysBtn3;

    /**
     * initButtonGroup runs before initProviderAppointmentInfo so the first request goes out with
     * page 1 and the three-day range.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_detail);


//        自訂標題列
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_title_bar));
        initButtonGroup();
        initTabView();
        initProviderInfo();
        initProviderAppointmentInfo();


    }

    //    Button ListenerClick
    public View.OnClickListener ListOnClickListener = new View.OnClickListener() {
        // In each case changeButtonStatus runs before the reload because it sets the page and
        // range the new request reads.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.days_btn1:
                    buttonStatus = 0;
                    changeButtonStatus(buttonStatus);
                    initProviderAppointmentInfo();
                    break;
                case R.id.days_btn2:
                    buttonStatus = 1;
                    changeButtonStatus(buttonStatus);
                    initProviderAppointmentInfo();
                    break;
                case R.id.days_btn3:
                    buttonStatus = 2;
                    changeButtonStatus(buttonStatus);

                    initProviderAppointmentInfo();
                    break;
            }
        }
    };

    private void initButtonGroup() {

        DaysBtn1 = (Button) findViewById(R.id.days_btn1);
        DaysBtn2 = (Button) findViewById(R.id.days_btn2);
        DaysBtn3 = (Button) findViewById(R.id.days_btn3);

        buttonStatus = 0;
        changeButtonStatus(buttonStatus);
        DaysBtn1.setOnClickListener(ListOnClickListener);
        DaysBtn2.setOnClickListener(ListOnClickListener);
        DaysBtn3.setOnClickListener(ListOnClickListener);
    }

    /**
     * Colours the chosen button light blue and the others white and resets paging; a status
     * outside 0 to 2 changes nothing.
     */
    private void changeButtonStatus(int status) {
        switch (status) {
            case 0:
                DaysBtn1.setBackgroundResource(R.color.lightblue);
                DaysBtn2.setBackgroundResource(R.color.white);
                DaysBtn3.setBackgroundResource(R.color.white);
                ListPage = 1;
                AppointmentDays = "3";
                break;
            case 1:
                DaysBtn1.setBackgroundResource(R.color.white);
                DaysBtn2.setBackgroundResource(R.color.lightblue);
                DaysBtn3.setBackgroundResource(R.color.white);
                ListPage = 1;
                AppointmentDays = "7";
                break;
            case 2:
                DaysBtn1.setBackgroundResource(R.color.white);
                DaysBtn2.setBackgroundResource(R.color.white);
                DaysBtn3.setBackgroundResource(R.color.lightblue);
                ListPage = 1;
                AppointmentDays = "30";
                break;
        }
    }

    /**
     * A TabHost found with findViewById needs setup() before tabs are added; the first tab holds
     * the provider details, the second the appointment list.
     */
    private void initTabView() {

        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
//        裝入整個TabHost
        tabHost.setup();

        TabHost.TabSpec tabSpec1, tabSpec2;

        tabSpec1 = tabHost.newTabSpec("tab1");
        tabSpec1.setContent(R.id.tab1); //呼叫tabhost1
        tabSpec1.setIndicator(getString(R.string.detail));

        tabSpec2 = tabHost.newTabSpec("tab2");
        tabSpec2.setContent(R.id.tab2); //呼叫tabhost2
        tabSpec2.setIndicator(getString(R.string.appointment));

        tabHost.addTab(tabSpec1);
        tabHost.addTab(tabSpec2);
    }

    /**
     * Reads every value from Config.ProviderDetailInfo, so it runs only from the provider-info
     * callback after that map is set; labels are joined by string concatenation, so a missing key
     * shows "null" after its label.
     */
    private void initProviderView() {
        ProviderFullnameView = (TextView) findViewById(R.id.provider_full_name);
        ProviderJobTitleView = (TextView) findViewById(R.id.provider_job_title);
        ProviderLicenseView = (TextView) findViewById(R.id.provider_license);
        ProviderSpecialtyView = (TextView) findViewById(R.id.provider_specialty);
        ProviderPresentJobView = (TextView) findViewById(R.id.provider_present_job);
        ProviderEducationView = (TextView) findViewById(R.id.provider_education);
        ProviderExperienceView = (TextView) findViewById(R.id.provider_experience);
        ProviderAvatarImg = (ImageView) findViewById(R.id.provider_avatar);

        ProviderFullnameView.setText(Config.ProviderDetailInfo.get("full_name"));
        ProviderJobTitleView.setText(Config.ProviderDetailInfo.get("job_title"));
        ProviderLicenseView.setText(getString(R.string.license) + Config.ProviderDetailInfo.get("license"));
        ProviderSpecialtyView.setText(getString(R.string.specialty) + Config.ProviderDetailInfo.get("specialty"));
        ProviderPresentJobView.setText(getString(R.string.present_job) + Config.ProviderDetailInfo.get("present_job"));
        ProviderEducationView.setText(getString(R.string.education) + Config.ProviderDetailInfo.get("education"));
        ProviderExperienceView.setText(getString(R.string.experience) + Config.ProviderDetailInfo.get("experience"));

        WebServiceAPI.getURLImg(ProviderAvatarImg, Config.ProviderDetailInfo.get("avatar"));
    }

    /**
     * This request passes the provider ID before the login token, the reverse of the list
     * request's order.
     */
    public void initProviderInfo() {
        mWebServiceAsyncTask = new WebServiceAsyncTask();
        mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
            @Override
            public void onCallBack(String value) {

                // Only a response accepted by Validation.CheckAPI replaces the shared map and
                // fills the views.
                if (Validation.CheckAPI(AppointmentDetailActivity.this, value)) {
                    Config.ProviderDetailInfo = Validation.GetAPIAppointmentProviderDetail(value);
                    initProviderView();
                }
            }
        };
        mWebServiceAsyncTask.execute("GET", "/appointments/provider-info", Config.ProvidersID.get(Config.ProviderPosition), Config.LoginToken);

    }

    /**
     * A new empty list becomes ProviderAppointmentInfo at once, so a callback from an earlier
     * range sees a different list and drops its answer.
     */
    public void initProviderAppointmentInfo() {
        //清空 List
        final List<ProviderAppointment_info> RangeList = new ArrayList<ProviderAppointment_info>();
        ProviderAppointmentInfo = RangeList;
        mWebServiceAsyncTask = new WebServiceAsyncTask();
        mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
            @Override
            public void onCallBack(String value) {
                // A range chosen after this request has its own list; this answer is then dropped.
                if (RangeList == ProviderAppointmentInfo && Validation.CheckAPI(AppointmentDetailActivity.this, value)) {
                    Map<String, String> MapInfo = Validation.GetProviderAppointmentList(value);

                    // Any is_empty value other than "false" skips parsing, leaving the new list
                    // empty.
                    if (MapInfo.get("is_empty").equals("false")) {
                        ListPage = Integer.valueOf(MapInfo.get("current_page"));
                        try {
                            JSONArray ListInfo = new JSONArray(MapInfo.get("data"));
                            // getString throws JSONException on a missing key and the catch ends
                            // the loop, keeping rows already added; if the third entry lacks
                            // price, two rows remain.
                            for (int i = 0; i < ListInfo.length(); i++) {
                                JSONObject dataObject = ListInfo.getJSONObject(i);
                                ProviderAppointment_info info = new ProviderAppointment_info();
                                info.setAppointmentID(dataObject.getString("id"));
                                info.setAppointmentStatus(dataObject.getString("status"));
                                info.setAppointmentStartTime(dataObject.getString("start_time"));
                                info.setAppointmentTimeLength(dataObject.getString("duration"));
                                info.setAppointmentPrice(dataObject.getString("price"));
                                // Both tests detect an empty string; an empty consult_method_id is
                                // stored as the text "null".
                                if (dataObject.getString("consult_method_id").isEmpty()||dataObject.getString("consult_method_id").equals("")) {
                                    info.setConsult_method_id("null");
                                }else{
                                    info.setConsult_method_id(dataObject.getString("consult_method_id"));
                                }
                                ProviderAppointmentInfo.add(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
//                    *注意AppointmentListAdapter 必須在外面
                    initProviderAppointmentListView();
                }
            }
        };
        // Arguments are method, path, token, provider ID, page and range; with the defaults this
        // asks for page "1" of range "3".
        mWebServiceAsyncTask.execute("GET", "/appointments/", Config.LoginToken, Config.ProvidersID.get(Config.ProviderPosition), String.valueOf(ListPage), AppointmentDays);

    }

    /**
     * Builds a new adapter on every range load, an empty one included, so the view always shows
     * the latest range; the product text reads Config.ProviderDetailInfo as filled by
     * initProviderInfo.
     */
    public void initProviderAppointmentListView() {
        productName = getResources().getString(R.string.appointment_action_product);
        // %n inserts the platform line separator, putting the job title on a line under the name.
        productContent = String.format("%s%n%s", Config.ProviderDetailInfo.get("full_name"), Config.ProviderDetailInfo.get("job_title"));
        productOrderCode = getOutTradeNo();
        listView = (ListView) findViewById(R.id.listView_provider_appointment);
        mListAdapter = new ProviderAppointmentListAdapter(this, ProviderAppointmentInfo,productOrderCode,productName,productContent);
        listView.setAdapter(mListAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Fires when scrolling stops with the last row visible: with 10 rows getCount() is
                // 10 and the last visible position must be 9.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    System.out.println("最下面");
                    // Raised before the request so it asks for the following page, page 2 after
                    // page 1.
                    ListPage++;
                    // The callback appends to ProviderAppointmentInfo, the same list object passed
                    // to the adapter below, and tells the adapter.
                    ProviderAppointmentAddList();
                    ((ProviderAppointmentListAdapter) mListAdapter).updateAdapterList(ProviderAppointmentInfo);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Fetches the page in ListPage and appends its rows to whatever list ProviderAppointmentInfo
     * holds when the answer arrives; it does not compare lists as the range load does.
     */
    public void ProviderAppointmentAddList() {
        mWebServiceAsyncTask = new WebServiceAsyncTask();
        mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
            @Override
            public void onCallBack(String value) {
                if (Validation.CheckAPI(AppointmentDetailActivity.this, value)) {
                    Map<String, String> MapInfo = Validation.GetProviderAppointmentList(value);

                    if (MapInfo.get("is_empty").equals("false")) {
                        ListPage = Integer.valueOf(MapInfo.get("current_page"));
                        try {
                            JSONArray ListInfo = new JSONArray(MapInfo.get("data"));
                            for (int i = 0; i < ListInfo.length(); i++) {
                                JSONObject dataObject = ListInfo.getJSONObject(i);
                                ProviderAppointment_info info = new ProviderAppointment_info();
                                info.setAppointmentID(dataObject.getString("id"));
                                info.setAppointmentStatus(dataObject.getString("status"));
                                info.setAppointmentStartTime(dataObject.getString("start_time"));
                                info.setAppointmentTimeLength(dataObject.getString("duration"));
                                info.setAppointmentPrice(dataObject.getString("price"));
                                // Only an empty string becomes "null", the same result as the
                                // double test in the range load.
                                info.setConsult_method_id(dataObject.getString("consult_method_id").isEmpty() ? "null" : dataObject.getString("consult_method_id"));
                                ProviderAppointmentInfo.add(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs only when the page had rows, so an empty page leaves the list as it
                        // is.
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        mWebServiceAsyncTask.execute("GET", "/appointments/", Config.LoginToken, Config.ProvidersID.get(Config.ProviderPosition), String.valueOf(ListPage), AppointmentDays);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /**
     * Builds a 15-character code: "MMddHHmmss" gives 10 digits, then the first five characters of
     * a random int follow; ten digits T plus 1234567890 give T12345, and a negative int keeps its
     * minus sign.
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
}
