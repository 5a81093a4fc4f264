/*
 * Lists a provider's appointment slots with status, start time, length and price, and lets the
 * user book, pay for or cancel a slot through dialogs. Each bound row gets a listClick holding
 * that slot's ID and position. A free slot, marked by the string "null", opens a booking dialog
 * that posts consult type and location and on success moves the slot to "NotPay". A "NotPay" slot
 * opens a pay dialog that either creates an order and starts PayUtility or cancels the appointment
 * back to "null". Order code, product name and content come from the constructor and are reused
 * for every payment, while the pay text and price are rebuilt on each pay click.
 */
package com.solrino.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.Utility.DialogHelper;
import com.solrino.Utility.PayModuleUtility.PayUtility;
import com.solrino.domain.ProviderAppointment_info;
import com.solrino.flyingsoul.R;
import com.solrino.module.Config;
import com.solrino.module.V2Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProviderAppointmentListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Backing list read by getView and by every listClick at click time; updateAdapterList
     * replaces the reference rather than copying it.
     */
    private List<ProviderAppointment_info> ProviderAppointmentInfo;
    private Context context;
    /**
     * Product data fixed at construction and passed, with each order, to PayUtility.
     */
    private String productOrderCode;
    private String productName;
    private String productContent;
    /**
     * Set on each pay click and read later by the order callback, so they hold the values from the
     * latest pay click.
     */
    private String productContent_post;
    private float productPrice;
    private String ConsultTypeStr;
    private WebServiceAsyncTask mWebServiceAsyncTask;

    public ProviderAppointmentListAdapter(Context context, List<ProviderAppointment_info> ProviderAppointmentInfo, String productOrderCode, String productName, String productContent) {
        this.context = context;
        this.ProviderAppointmentInfo = ProviderAppointmentInfo;
        this.productOrderCode = productOrderCode;
        this.productName = productName;
        this.productContent = productContent;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ProviderAppointmentInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the appointment ID string rather than the info object.
        return ProviderAppointmentInfo.get(position).getAppointmentID();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup viewGroup) {
        ViewTag tag;
        if (convertview == null) {
            // Inflated against the parent without attaching it, so the row gets layout params from
            // the list.
            convertview = inflater.inflate(R.layout.list_provider_appointment, viewGroup, false);
            tag = new ViewTag();
            tag.mAppointmentStatus = (TextView) convertview.findViewById(R.id.appointment_status);
            tag.mAppointmentStartTime = (TextView) convertview.findViewById(R.id.appointment_start_time);
            tag.mAppointmentTimeLength = (TextView) convertview.findViewById(R.id.appointment_time_length);
            tag.mAppointmentPrice = (TextView) convertview.findViewById(R.id.appointment_price);
            convertview.setTag(tag);
        } else {
            tag = (ViewTag) convertview.getTag();
        }
        tag.mAppointmentStatus.setText(getStatus(ProviderAppointmentInfo.get(position).getAppointmentStatus()));
        tag.mAppointmentStartTime.setText(context.getString(R.string.start_time) + ProviderAppointmentInfo.get(position).getAppointmentStartTime());
        // Labels are concatenated from string resources, e.g. a 30-minute slot shows the
        // time-length label, then 30, then the minute label.
        tag.mAppointmentTimeLength.setText(context.getString(R.string.time_length) + ProviderAppointmentInfo.get(position).getAppointmentTimeLength() + context.getString(R.string.minute));
        tag.mAppointmentPrice.setText(context.getString(R.string.price) + ProviderAppointmentInfo.get(position).getAppointmentPrice() + context.getString(R.string.price_unit));
        // A new listClick is attached on each bind, capturing the current ID and position so a
        // recycled row acts on the slot it now shows.
        convertview.setOnClickListener(new listClick(ProviderAppointmentInfo.get(position).getAppointmentID(), position));
        return convertview;
    }

    //狀態判斷
    public String getStatus(String result) {
        String value = "";
        // The literal string "null", not a Java null, marks a slot with no booking; statuses not
        // matched below give an empty label.
        if (result.equals("null")) {
            value = context.getString(R.string.can_reservation);
        } else if (result.equals("NotPay")) {
            value = context.getString(R.string.not_pay);
        } else if (result.equals("AlreadyPay")) {
            value = context.getString(R.string.already_pay);
        } else if (result.equals("OrderSuccess")) {
            value = context.getString(R.string.order_success);
        } else if (result.equals("Finish")) {
            value = context.getString(R.string.finish_reservation);
        } else if (result.equals("Cancel")) {
            value = context.getString(R.string.cancel);
        }
        return value;
    }

    //更新adapter
    public void updateAdapterList(List<ProviderAppointment_info> ProviderAppointmentInfo) {
        this.ProviderAppointmentInfo = ProviderAppointmentInfo;
        notifyDataSetChanged();
    }

    /**
     * Refreshes rows after a dialog callback has changed a slot's status in place.
     */
    public void update() {
        notifyDataSetChanged();
    }

    /**
     * Caches one row's text views so a recycled row skips the lookups.
     */
    public class ViewTag {
        TextView mAppointmentStatus;
        TextView mAppointmentStartTime;
        TextView mAppointmentTimeLength;
        TextView mAppointmentPrice;
    }

    //狀態需要顯示Dialog做下一步
    class listClick implements View.OnClickListener {
        /**
         * Click target for one row; the appointment ID and position are fixed when the row is
         * bound.
         */
        private String AppointmentID;
        private int Position;
        /**
         * The spinner and its adapter are set only by the booking dialog.
         */
        private Spinner PayOptionSpinner;
        private ArrayAdapter<String> SpinnerList;

        private listClick(String AppointmentID, int Position) {
            this.AppointmentID = AppointmentID;
            this.Position = Position;
        }

        @Override
        public void onClick(View view) {
            // Statuses other than "null" and "NotPay" make the row click do nothing.
            if (ProviderAppointmentInfo.get(Position).getAppointmentStatus().equals("null")) {
                ShowBookingOptionDialog(Position);
            } else if (ProviderAppointmentInfo.get(Position).getAppointmentStatus().equals("NotPay")) {
                ShowPayOptionDialog(Position);
            }
        }

        //付款Dialog
        public void ShowPayOptionDialog(final int position) {
            // Uses the same dialog_pay_option layout as booking but hides the consult type and
            // location choices, which were made at booking time.
            Dialog ShowPayOption = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
            ShowPayOption.setContentView(R.layout.dialog_pay_option);
            ShowPayOption.setTitle(context.getString(R.string.please_pay_orderform));
            Button PayBtn = (Button) ShowPayOption.findViewById(R.id.PayBtn);
            Button CloseBtn = (Button) ShowPayOption.findViewById(R.id.CloseBtn);
            PayBtn.setText(context.getString(R.string.pay));
            CloseBtn.setText(context.getString(R.string.cancel_order));
            final RadioGroup mConsultTypeRadioGroup = (RadioGroup) ShowPayOption.findViewById(R.id.cousult_type_radio_group);
            Spinner mLocationSpinner = (Spinner) ShowPayOption.findViewById(R.id.locations_spinner);

            //隱藏諮詢方式與地點選擇
            mConsultTypeRadioGroup.setVisibility(View.GONE);
            mLocationSpinner.setVisibility(View.GONE);


            //press confirm pay
            PayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consult type comes from the stored consult_method_id: "0" gives the online
                    // label, "1" the offline label, and "null" or any other value an empty label.
                    String ConsultType = "null";
                    if(!ProviderAppointmentInfo.get(position).getConsult_method_id().equals("null")){
                        ConsultType = ProviderAppointmentInfo.get(position).getConsult_method_id();
                    }
                    Log.i("ConsultType", ConsultType);
                    Log.i("statusResult", position + " _ " + ProviderAppointmentInfo.get(position).getAppointmentStatus());
                    switch (ConsultType) {
                        case "0":
                            ConsultTypeStr = context.getResources().getString(R.string.online_consulting);
                            break;
                        case "1":
                            ConsultTypeStr = context.getResources().getString(R.string.offline_consulting);
                            break;
                        default:
                            ConsultTypeStr = "";
                            break;
                    }
                    String startTime = context.getString(R.string.start_time) + ProviderAppointmentInfo.get(position).getAppointmentStartTime();
                    String length = context.getString(R.string.time_length) + ProviderAppointmentInfo.get(position).getAppointmentTimeLength() + context.getString(R.string.minute);
                    // Builds a four-line description with platform line separators: product
                    // content, consult label, start time and length.
                    productContent_post = String.format("%s%n%s%n%s%n%s", productContent, ConsultTypeStr, startTime, length);
                    // The price is parsed from its stored text, e.g. "500" becomes 500.0f.
                    productPrice = Float.parseFloat(ProviderAppointmentInfo.get(position).getAppointmentPrice());
                    Log.i("Appoint _ productPrice", "" + productPrice);
                    //面諮或是有安裝視訊者付款
                    if (ConsultType.equals("1") || V2Helper.CheckV2(context)) {
                        mWebServiceAsyncTask = new WebServiceAsyncTask();
                        mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
                            @Override
                            public void onCallBack(String value) {
                                if (Validation.CheckAPI(context, value)) {
                                    Map<String, String> MapInfo = Validation.GetPayInfo(value);
                                    if (MapInfo.get("is_empty").equals("false")) {
                                        if (MapInfo.get("status").equals("true")) {
                                            // On a confirmed order the main tab index is set to 1
                                            // and PayUtility starts payment with the constructor's
                                            // product data plus the content and price from the
                                            // latest pay click.
                                            Config.MAIN_TABPOINT = 1;
                                            new PayUtility(context, productName, productContent_post, productPrice, productOrderCode);
                                        }
                                    }
                                }
                            }
                        };

                        // Arguments are method, path, login token, an empty string, order code and
                        // appointment ID; the dialog closes before the reply arrives.
                        mWebServiceAsyncTask.execute("POST", "/orders", Config.LoginToken, "", productOrderCode, AppointmentID);
                        ShowPayOption.dismiss();
                        //線上諮詢但未安裝視訊
                    } else if (ConsultType.equals("0")) {
                        DialogHelper.ShowDownloadDialog(context);
                        //其他情況關閉
                    } else {
                        ShowPayOption.dismiss();
                    }
                }
            });


            //取消預約
            CloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel posts the appointment ID; on a confirmed reply the slot reverts to
                    // "null", so it shows as bookable and its next click opens the booking dialog.
                    mWebServiceAsyncTask = new WebServiceAsyncTask();
                    mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
                        @Override
                        public void onCallBack(String value) {
                            Log.i("callbackvalue", value);
                            if (Validation.CheckAPI(context, value)) {
                                Map<String, String> MapInfo = Validation.GetPayInfo(value);
                                if (MapInfo.get("is_empty").equals("false")) {
                                    if (MapInfo.get("status").equals("true")) {
                                        ProviderAppointmentInfo.get(Position).setAppointmentStatus("null");
                                        update();
                                    }
                                }
                            }
                        }
                    };
                    Log.i("AppointmentID", AppointmentID);
                    mWebServiceAsyncTask.execute("POST", "/appointments/cancel", Config.LoginToken, AppointmentID);
                    ShowPayOption.dismiss();
                }
            });

            ShowPayOption.show();
        }

        //選擇預約方式
        public void ShowBookingOptionDialog(int position) {
            // Same layout as the pay dialog, but the consult type and location choices stay
            // visible and the buttons are relabelled for booking.
            final Dialog ShowBookingOption = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
            ShowBookingOption.setTitle(context.getString(R.string.please_choose_consult_type));
            ShowBookingOption.setContentView(R.layout.dialog_pay_option);
            Button PayBtn = (Button) ShowBookingOption.findViewById(R.id.PayBtn);
            Button CloseBtn = (Button) ShowBookingOption.findViewById(R.id.CloseBtn);
            CloseBtn.setText(context.getString(R.string.cancel));
            PayBtn.setText(context.getString(R.string.reservation));
            final RadioGroup mConsultTypeRadioGroup = (RadioGroup) ShowBookingOption.findViewById(R.id.cousult_type_radio_group);
            final Spinner mLocationSpinner = (Spinner) ShowBookingOption.findViewById(R.id.locations_spinner);
            // Locations for the current provider come from three comma-separated Config lists
            // indexed by ProviderPosition; they must line up by index, and the detail list needs
            // at least as many entries as the name list.
            final String[] locationID = Config.ProvidersLocationsID.get(Config.ProviderPosition).split(",");
            final String[] locationName = Config.ProvidersLocationsName.get(Config.ProviderPosition).split(",");
            final String[] locationDetailName = Config.ProvidersLocationsDetailName.get(Config.ProviderPosition).split(",");

            //新增地點清單
            ArrayList<String> locationList = new ArrayList<>();
            for (int i = 0; i < locationName.length; ++i) {
                // Each item shows name and detail on two lines, e.g. names "A,B" with details
                // "x,y" give the items "A" over "x" and "B" over "y".
                locationList.add(locationName[i] + "\n" + locationDetailName[i]);
            }

            //受預約的地點SPINNER
            PayOptionSpinner = (Spinner) ShowBookingOption.findViewById(R.id.locations_spinner);
            SpinnerList = new ArrayAdapter<>(context, R.layout.spinner_pay_location, locationList);
            PayOptionSpinner.setAdapter(SpinnerList);


            PayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Defaults to online unless the offline radio button is checked.
                    String ConsultType = "0";//線上
                    if (mConsultTypeRadioGroup.getCheckedRadioButtonId() == R.id.cousult_offline) {
                        ConsultType = "1";//面諮
                    }
                    // The spinner position indexes locationID, so choosing the second item sends
                    // locationID[1].
                    String LocationID = locationID[mLocationSpinner.getSelectedItemPosition()];
                    // Copied to a final local so the callback can store the chosen type on the
                    // slot.
                    final String BookedConsultType = ConsultType;
                    mWebServiceAsyncTask = new WebServiceAsyncTask();
                    mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
                        @Override
                        public void onCallBack(String value) {
                            if (Validation.CheckAPI(context, value)) {
                                Map<String, String> MapInfo = Validation.GetPayInfo(value);
                                if (MapInfo.get("is_empty").equals("false")) {
                                    if (MapInfo.get("status").equals("true")) {
                                        // A confirmed booking moves the slot to "NotPay" with the
                                        // chosen consult type, so the next click opens the pay dialog.
                                        ProviderAppointmentInfo.get(Position).setAppointmentStatus("NotPay");
                                        ProviderAppointmentInfo.get(Position).setConsult_method_id(BookedConsultType);
                                        update();
                                    }
                                }
                            }
                        }
                    };
                    Log.i("AppointmentID", AppointmentID);
                    Log.i("ConsultType", ConsultType);
                    Log.i("LocationID", LocationID);
                    // Posts token, appointment ID, consult type and location ID; the dialog closes
                    // at once, and only a confirmed reply changes the slot.
                    mWebServiceAsyncTask.execute("POST", "/appointments/booking", Config.LoginToken, AppointmentID, ConsultType, LocationID);
                    ShowBookingOption.dismiss();
                }
            });

            // Closing the booking dialog sends no request and leaves the slot unchanged.
            CloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowBookingOption.dismiss();
                }
            });
            ShowBookingOption.show();
        }
    }
}
