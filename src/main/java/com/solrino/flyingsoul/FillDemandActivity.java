/*
 * Collects a consultation request (category, price, online or offline type, detail text and
 * address) and posts it to /locatables/demand. The two spinners are filled from
 * Config.DemandTypeList and Config.DemandPriceList, and the radio group keeps ConsultType in step
 * with the user's choice. The button copies the form into the m fields and then calls
 * DemandRequest. DemandRequest shows a blocking dialog and sends the request. When the reply
 * accepts it, the returned locations are stored in Config.PlaceIDList and Config.PlaceNameList and
 * ProviderDetailActivity opens. Config.isDamand is raised on each press and cleared after a
 * handled reply.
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
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.Utility.DialogHelper;
import com.solrino.Utility.DialogUtility.mDialogCustom;
import com.solrino.module.Config;
import com.solrino.module.V2Helper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FillDemandActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener{

    //DemandTypeSpinner
    private Spinner DemandTypeSpinner;
    private ArrayAdapter<String> DemandTypeSpinnerList;
    //DemandPriceSpinner
    private Spinner DemandPriceSpinner;
    private ArrayAdapter<String> DemandPriceSpinnerList;
    //other
    private Button DefineCallBtn;
    private EditText DemandDetailEdit, ConsultAddress;
    private RadioGroup RadioGroup;
    //service
    public WebServiceAsyncTask mWebServiceAsyncTask;

    public String mDemandDetail,mDemandConsultAddress;
    public int mDemandConsultPrice,mDemandCategory,mDemandConsultType;
    /**
     * 0 means online and 1 means offline, as set by onCheckedChanged. It starts at 0, so online is
     * assumed until a radio button is picked.
     */
    int ConsultType= 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_demand);

        //標題列背景圖換掉
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_title_bar));


        initDemandTypeSpinner(Config.DemandTypeList);
        initDemandPriceSpinner(Config.DemandPriceList);


        DefineCallBtn = (Button) findViewById(R.id.define_call_btn);
        DemandDetailEdit = (EditText) findViewById(R.id.demand_detail_edit);
        ConsultAddress = (EditText) findViewById(R.id.consult_address);


        // The address field is prefilled from Config.consultAddress and stays editable.
        ConsultAddress.setText(Config.consultAddress);

        RadioGroup = (RadioGroup) findViewById(R.id.cousult_type_radio_group);
        RadioGroup.setOnCheckedChangeListener(this);

        //demand跳轉
        DefineCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raised before any request, because the reply handler in DemandRequest only acts
                // while this flag is true.
                Config.isDamand = true;

                //設定要傳輸的值
                mDemandDetail = DemandDetailEdit.getText().toString();
                mDemandConsultAddress = ConsultAddress.getText().toString();
                mDemandConsultType = ConsultType;
                // ArrayAdapter item IDs are positions, so these are zero-based indexes into the
                // spinner lists, not the shown values. Picking the third price sends 2.
                mDemandCategory = (int) DemandTypeSpinner.getSelectedItemId();
                mDemandConsultPrice = (int) DemandPriceSpinner.getSelectedItemId();

                //除錯用
                if (Config.DebugMode == true) {
                    Intent intent = new Intent();
                    intent.setClass(FillDemandActivity.this, ProviderDetailActivity.class);
                    startActivity(intent);
                } else {
                    //如果是離線就不需要跳V2驗證
                    if (ConsultType == 0) {
                        //線上驗證
                        if (V2Helper.CheckV2(FillDemandActivity.this)) {
                            DemandRequest();
                        } else {
                            DialogHelper.ShowDownloadDialog(FillDemandActivity.this);
                        }
                    } else {
                        //離線需求
                        DemandRequest();
                    }
                }
            }
        });


    }

    public void initDemandPriceSpinner(List<String> GetAPIList){
        DemandPriceSpinnerList =  new ArrayAdapter<String>(this, R.layout.spinner_demand_price, GetAPIList);
        DemandPriceSpinner = (Spinner) findViewById(R.id.demand_price_spinner);
        DemandPriceSpinner.setAdapter(DemandPriceSpinnerList);
    }

    public void initDemandTypeSpinner(List<String> GetAPIList){
        DemandTypeSpinnerList =  new ArrayAdapter<>(this, R.layout.spinner_demand_type, GetAPIList);
        DemandTypeSpinner = (Spinner) findViewById(R.id.demand_type_spinner);
        DemandTypeSpinner.setAdapter(DemandTypeSpinnerList);
    }




    /**
     * Must run after the click handler has set the m fields, because it reads them for both Config
     * and the request. Its first step empties both place lists, so locations from an earlier
     * demand cannot mix with the new ones, which are added by index from zero.
     */
    public void DemandRequest(){

        //需要初始化
        Config.PlaceIDList.clear();Config.PlaceNameList.clear();

        String title = getString(R.string.demand);
        String Msg = getString(R.string.demanding);
        String Type = "Demand";
        Boolean isCancelAble = false;
        int status=1;
        // The dialog cannot be cancelled by the user. It is closed through the static
        // mDialogCustom.waitProgressDialog at the end of the callback, whatever the reply.
        new mDialogCustom(FillDemandActivity.this, title, Msg, Type, isCancelAble,status);

        mWebServiceAsyncTask = new WebServiceAsyncTask();
        mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
            @Override
            public void onCallBack(String value) {
                if (Validation.CheckAPI(FillDemandActivity.this, value)) {
                    if(Config.isDamand) {

                        Config.ProviderInfo = Validation.GetAPIProviderInfo(value);

                        Boolean check = false;
                        try {
                            // A missing is_accept key makes get return null and the equals call
                            // throw. The catch turns that into false, so such a reply counts as no
                            // provider.
                            check = Config.ProviderInfo.get("is_accept").equals("true");
                        } catch (Exception e) {
                            check = false;
                        }

                        if (check) {
                            try {
                                // locations holds a JSON array of objects with id and name. Each
                                // pair is added at its own index, so the two lists stay parallel
                                // and element 0's id and name both sit at index 0. If parsing
                                // fails partway, the lists keep what was already added and the
                                // screen still opens.
                                JSONArray dataArray = new JSONArray(Config.ProviderInfo.get("locations"));
                                for (int i = 0; i < dataArray.length(); i++) {
                                    Config.PlaceIDList.add(i, dataArray.getJSONObject(i).getString("id"));
                                    Config.PlaceNameList.add(i, dataArray.getJSONObject(i).getString("name"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Intent intent = new Intent();
                            intent.setClass(FillDemandActivity.this, ProviderDetailActivity.class);
                            startActivity(intent);
                        } else {
                            DialogHelper.ShowRemind(FillDemandActivity.this, getString(R.string.no_provider), getString(R.string.try_again));
                        }
                        // Cleared only after a reply that passed CheckAPI. Further replies are
                        // then ignored until the next press raises it again.
                        Config.isDamand = false;
                    }
                }
                mDialogCustom.waitProgressDialog.dismiss();
            }
        };



        // The price index, category index and consult type are also stored in the shared Config
        // fields before sending.
        Config.DemandConsultPrice = mDemandConsultPrice;
        Config.DemandCategory = mDemandCategory;
        Config.DemandConsultType = mDemandConsultType;


        Log.i("result_即將要丟出去的資料", "consultLat:" + String.valueOf(Config.consultLat) +
                "\nconsultLng:" + String.valueOf(Config.consultLng) +
                "\nmDemandConsultPrice:" + String.valueOf(mDemandConsultPrice) +
                "\nmDemandCategory:" + String.valueOf(mDemandCategory) +
                "\nmDemandConsultType:" + String.valueOf(mDemandConsultType) +
                "\nmDemandDetail:" + mDemandDetail +
                "\nmDemandConsultAddress:" + mDemandConsultAddress +
                "\nDemandLBSListItem:" + Config.DemandLBSListItem);

        // After method and path, the parameters are token, latitude, longitude, price index,
        // category index, consult type, detail, address, and then Config.DemandLBSListItem as
        // text.
        mWebServiceAsyncTask.execute(
                "POST",
                "/locatables/demand",
                Config.LoginToken,
                String.valueOf(Config.consultLat),
                String.valueOf(Config.consultLng),
                String.valueOf(mDemandConsultPrice),
                String.valueOf(mDemandCategory),
                String.valueOf(mDemandConsultType),
                mDemandDetail,
                mDemandConsultAddress,
                String.valueOf(Config.DemandLBSListItem)
        );

    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int res) {
        // IDs other than the two radio buttons leave ConsultType unchanged.
        switch (res) {
            case R.id.cousult_online:
                ConsultType= 0;
                break;
            case R.id.cousult_offline:
                ConsultType= 1;
                break;
        }
    }
}
