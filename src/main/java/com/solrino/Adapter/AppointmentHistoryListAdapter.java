/*
 * Binds a list of Appointment_Info records to rows of list_myappointment, showing provider
 * details, price, duration, consult method, location, and a status line whose value decides which
 * action buttons appear. Provider avatars are downloaded once per row position by HistoryAsycTask
 * and kept in the shared Config.cachBitmap_History list, which updateAdapterList grows with
 * placeholders so getView can index it by position. The pay and evaluation actions post to the web
 * service through a fresh WebServiceAsyncTask. On a successful reply they change the row's status
 * in place and call notifyDataSetChanged so the row is bound again. Tapping a row copies its
 * record into the static Config.AppointmentProviderDetail fields and then starts
 * AppointmentProviderDetailActivity.
 */
package com.solrino.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAPI;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.Utility.DialogHelper;
import com.solrino.domain.Appointment_Info;
import com.solrino.domain.BitmapLoad;
import com.solrino.flyingsoul.AppointmentProviderDetailActivity;
import com.solrino.flyingsoul.R;
import com.solrino.module.Config;
import com.solrino.module.V2Helper;

import java.util.List;
import java.util.Map;

public class AppointmentHistoryListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Held by reference, not copied. The pay and evaluation callbacks call setAppointmentStatus on
     * its elements, so those status changes land in the caller's objects as well.
     */
    private List<Appointment_Info> AppointmentList;
    /**
     * Holds a row's child views. It is made once per inflated row and attached with setTag, so a
     * recycled row skips the findViewById lookups.
     */
    public  class ViewTag{
        public TextView mAppointmentProviderName;
        public TextView mAppointmentProviderJobTitle;
        public TextView mAppointmentStartTime;
        public TextView mAppointmentPrice;
        public TextView mAppointmentDuration;
        public TextView mAppointmentConsultMethodName;
        public TextView mAppointmentLocationName;
        public TextView mAppointmentStatus;
        public Button mPayBtn ,mCancelBtn,mOpenV2Btn,mEvaluation;
        public ImageView mAppointmentProviderAvatar;

    }
    /**
     * Reassigned each time ShowEvaluationDialog runs. The confirm listener reads this field and
     * mRatingBar rather than locals, so they refer to the widgets of the most recently opened
     * dialog.
     */
    private EditText EvaluationComment;
    private RatingBar mRatingBar;
    private Context   context ;
    /**
     * Replaced by a new task on every pay or evaluation click, because an AsyncTask instance can
     * be executed only once.
     */
    private WebServiceAsyncTask mWebServiceAsyncTask;
    /**
     * Starts a new avatar cache for this list. getView reads the entry at each position, so the
     * cache must hold at least getCount() entries.
     */
    public AppointmentHistoryListAdapter(Context context, List<Appointment_Info> AppointmentList){
        this.context=context;
        inflater = LayoutInflater.from(this.context);
        // Empties the shared history cache before the list is set. This way updateAdapterList
        // refills it from index 0 with entries that belong to this list's positions, not to an
        // earlier adapter's list.
        Config.cachBitmap_History.clear();
        updateAdapterList(AppointmentList);
    }
    @Override
    public int getCount() {
        return AppointmentList.size();
    }

    @Override
    public Object getItem(int i) {

        // Returns the provider's name string, not the Appointment_Info record.
        return AppointmentList.get(i).getAppointmentProviderName();
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewTag viewTag;
        // Only a fresh row is inflated and given a ViewTag. A recycled view reuses its tag, so
        // everything below, including visibility and listeners, must be set on every call, or a
        // recycled row would keep the previous position's state.
        if (view == null) {
            view = inflater.inflate(R.layout.list_myappointment, null);
            viewTag = new ViewTag();
            viewTag.mAppointmentProviderName = (TextView) view.findViewById(R.id.appointment_fullname);
            viewTag.mAppointmentProviderJobTitle = (TextView) view.findViewById(R.id.appointment_job_title);
            viewTag.mAppointmentStartTime = (TextView) view.findViewById(R.id.appointment_start_time);
            viewTag.mAppointmentPrice = (TextView) view.findViewById(R.id.appointment_price);
            viewTag.mAppointmentDuration = (TextView) view.findViewById(R.id.appointment_duration);
            viewTag.mAppointmentConsultMethodName = (TextView) view.findViewById(R.id.appointment_consult_type);
            viewTag.mAppointmentLocationName = (TextView) view.findViewById(R.id.appointment_location_name);
            viewTag.mAppointmentStatus = (TextView) view.findViewById(R.id.appointment_status);
            viewTag.mPayBtn    = (Button)view.findViewById(R.id.pay_btn);
            viewTag.mCancelBtn = (Button)view.findViewById(R.id.cancel_btn);
            viewTag.mOpenV2Btn = (Button)view.findViewById(R.id.openV2_btn);
            viewTag.mEvaluation = (Button)view.findViewById(R.id.evaluation_btn);
            viewTag.mAppointmentProviderAvatar = (ImageView) view.findViewById(R.id.appointment_avatar);
            view.setTag(viewTag);
        }
        else {
            viewTag = (ViewTag) view.getTag();
        }

        viewTag.mAppointmentProviderName.setText(AppointmentList.get(position).getAppointmentProviderName());
        viewTag.mAppointmentProviderJobTitle.setText(AppointmentList.get(position).getAppointmentProviderJobTitle());
        viewTag.mAppointmentStartTime.setText(AppointmentList.get(position).getAppointmentStartTime());
        // Built by plain concatenation with no separators: price label resource, then the raw
        // price value, then the unit resource. The duration and consult-method lines below follow
        // the same pattern.
        viewTag.mAppointmentPrice.setText(context.getResources().getString(R.string.price)+AppointmentList.get(position).getAppointmentPrice()+context.getResources().getString(R.string.price_unit));
        viewTag.mAppointmentDuration.setText(context.getResources().getString(R.string.time)+AppointmentList.get(position).getAppointmentDuration()+context.getResources().getString(R.string.minute));
        viewTag.mAppointmentConsultMethodName.setText(context.getResources().getString(R.string.title_consult_type)+AppointmentList.get(position).getAppointmentConsultMethodName());
        viewTag.mAppointmentLocationName.setText(context.getString(R.string.title_place)+AppointmentList.get(position).getAppointmentLocationName());
        // A false load flag means no download has started for this position. The flag is set true
        // right after starting the task, so binds that happen before it finishes show the cached
        // bitmap instead. That bitmap is still the placeholder until doInBackground stores the
        // result, and no second download is started.
        if(!Config.cachBitmap_History.get(position).getLoad()) {
            HistoryAsycTask asyncTask = new HistoryAsycTask(viewTag.mAppointmentProviderAvatar,position);
            asyncTask.execute(AppointmentList.get(position).getAppointmentProviderAvatar());
            Config.cachBitmap_History.get(position).setLoad(true);
        }
        else{
            viewTag.mAppointmentProviderAvatar.setImageBitmap(Config.cachBitmap_History.get(position).getBitmap());
        }
        // Consult method ID "0" hides the location line, and any other ID shows it. Both branches
        // are needed because a recycled row may carry the other visibility.
        if(AppointmentList.get(position).getAppointmentConsultMethodID().equals("0")){
            viewTag.mAppointmentLocationName.setVisibility(View.GONE);
        }
        else{
            viewTag.mAppointmentLocationName.setVisibility(View.VISIBLE);
        }

        // Maps the status string to a label. Only "OnlineProccessing" shows the open button, and
        // only "Evaluation" shows the evaluation button; every other status hides both. An unknown
        // status gets the same label as "OnlineProccessing". The pay and cancel buttons'
        // visibility is not set here.
        if(AppointmentList.get(position).getAppointmentStatus().equals("NotPay")) {
            viewTag.mAppointmentStatus.setText(context.getString(R.string.title_status) + context.getResources().getString(R.string.not_pay));
            viewTag.mOpenV2Btn.setVisibility(View.GONE);
            viewTag.mEvaluation.setVisibility(View.GONE);
        }
        else if(AppointmentList.get(position).getAppointmentStatus().equals("OrderSuccess")){
            viewTag.mAppointmentStatus.setText(context.getString(R.string.title_status)+context.getResources().getString(R.string.order_success));
            viewTag.mOpenV2Btn.setVisibility(View.GONE);
            viewTag.mEvaluation.setVisibility(View.GONE);
        }
        else if(AppointmentList.get(position).getAppointmentStatus().equals("AlreadyPay")){
            viewTag.mAppointmentStatus.setText(context.getString(R.string.title_status)+context.getResources().getString(R.string.already_pay));
            viewTag.mOpenV2Btn.setVisibility(View.GONE);
            viewTag.mEvaluation.setVisibility(View.GONE);
        }
        else if(AppointmentList.get(position).getAppointmentStatus().equals("OnlineProccessing")){
            viewTag.mAppointmentStatus.setText(context.getString(R.string.title_status) + context.getResources().getString(R.string.wait_appointment));
            viewTag.mOpenV2Btn.setVisibility(View.VISIBLE);
            viewTag.mEvaluation.setVisibility(View.GONE);
        }
        else if(AppointmentList.get(position).getAppointmentStatus().equals("Evaluation")){
            viewTag.mAppointmentStatus.setText(context.getString(R.string.title_status) + context.getResources().getString(R.string.waiting_for_evaluations));
            viewTag.mOpenV2Btn.setVisibility(View.GONE);
            viewTag.mEvaluation.setVisibility(View.VISIBLE);
        }
        else if(AppointmentList.get(position).getAppointmentStatus().equals("Finish")){
            viewTag.mAppointmentStatus.setText(context.getString(R.string.title_status) + context.getResources().getString(R.string.already_finish));
            viewTag.mOpenV2Btn.setVisibility(View.GONE);
            viewTag.mEvaluation.setVisibility(View.GONE);
        }
        else{
            viewTag.mAppointmentStatus.setText(context.getString(R.string.title_status)+context.getResources().getString(R.string.wait_appointment));
            viewTag.mOpenV2Btn.setVisibility(View.GONE);
            viewTag.mEvaluation.setVisibility(View.GONE);
        }
        // Listeners are attached on every bind so that the captured position matches the record
        // now shown in a possibly recycled row.
        viewTag.mOpenV2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the room ID and room password of the provider in the clicked row.
                V2Helper.openV2(context,AppointmentList.get(position).getAppointmentProviderRoomID(),AppointmentList.get(position).getAppointmentProviderRoomPassword());
            }
        });
        viewTag.mEvaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowEvaluationDialog(position);
            }
        });
        viewTag.mPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebServiceAsyncTask = new WebServiceAsyncTask();
                mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
                    @Override
                    public void onCallBack(String Json) {
                        // Nothing further happens unless Validation.CheckAPI accepts the reply. An
                        // "is_empty" value of "false" means the reply carries data, and a "status"
                        // of "true" then counts as a paid booking.
                        if (Validation.CheckAPI(context, Json)) {
                            Map<String, String> MapInfo = Validation.GetPayInfo(Json);
                            if(MapInfo.get("is_empty").equals("false") )
                            {
                                if(MapInfo.get("status").equals("true")){
                                    DialogHelper.ShowRemind(context,context.getString(R.string.error), context.getString(R.string.pay_success));
                                    // Marks the row as paid and rebinds, so the status label
                                    // switches to the already-paid text.
                                    AppointmentList.get(position).setAppointmentStatus("AlreadyPay");
                                    notifyDataSetChanged();
                                }
                                else{
                                    DialogHelper.ShowRemind(context,context.getString(R.string.error), context.getString(R.string.pay_unsuccess));
                                }
                            }
                            else{
                                DialogHelper.ShowRemind(context,context.getString(R.string.error), context.getString(R.string.system_error));
                            }
                        }
                    }
                };
                // The values are passed by position to WebServiceAsyncTask: HTTP method, path,
                // login token, appointment ID, consult method ID and location ID.
                mWebServiceAsyncTask.execute("POST","/appointments/booking",Config.LoginToken,AppointmentList.get(position).getAppointmentID(),AppointmentList.get(position).getAppointmentConsultMethodID(),AppointmentList.get(position).getAppointmentLocationID());
            }
        });
        // A new row listener is made per bind and keeps the current position. The record itself is
        // read only when the row is clicked.
        view.setOnClickListener(new listClick(AppointmentList.get(position).getAppointmentID(),position));

        return view;
    }
    /**
     * Opens the detail screen for one row. onClick looks up the record by the stored position at
     * click time, so it sees any status written by the pay or evaluation callbacks since the row
     * was bound.
     */
    class listClick implements View.OnClickListener {
        private String ID;
        private int position;
        private  listClick(String AppointmentID,int position)
        {
            this.ID = AppointmentID;
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            // The Intent below carries no extras. The record reaches the detail screen only
            // through these static fields, so every field is filled before startActivity.
            Config.AppointmentProviderDetail.AppointmentID = AppointmentList.get(this.position).getAppointmentID();
            Config.AppointmentProviderDetail.ProviderFullname = AppointmentList.get(this.position).getAppointmentProviderName();
            Config.AppointmentProviderDetail.ProviderJobTitle = AppointmentList.get(this.position).getAppointmentProviderJobTitle();
            Config.AppointmentProviderDetail.ProviderAvatar = AppointmentList.get(this.position).getAppointmentProviderAvatar();
            Config.AppointmentProviderDetail.AppointmentStatus = AppointmentList.get(this.position).getAppointmentStatus();
            Log.i("AppointmentStatus",Config.AppointmentProviderDetail.AppointmentStatus);
            Config.AppointmentProviderDetail.AppointmentStartTime = AppointmentList.get(this.position).getAppointmentStartTime();
            Config.AppointmentProviderDetail.AppointmentDuration = AppointmentList.get(this.position).getAppointmentDuration();
            Config.AppointmentProviderDetail.AppointmentPrice = AppointmentList.get(this.position).getAppointmentPrice();
            Config.AppointmentProviderDetail.AppointmentConsultTypeID = AppointmentList.get(this.position).getAppointmentConsultMethodID();
            Config.AppointmentProviderDetail.AppointmentConsultTypeName = AppointmentList.get(this.position).getAppointmentConsultMethodName();
            Config.AppointmentProviderDetail.AppointmentLocationID = AppointmentList.get(this.position).getAppointmentLocationID();
            Config.AppointmentProviderDetail.AppointmentLocationName = AppointmentList.get(this.position).getAppointmentLocationName();
            Config.AppointmentProviderDetail.AppointmentLocationAddress = AppointmentList.get(this.position).getAppointmentLocationAddress();
            Config.AppointmentProviderDetail.AppointmentEvaluationID = AppointmentList.get(this.position).getAppointmentEvaluationID();
            Config.AppointmentProviderDetail.AppointmentEvaluationScore = AppointmentList.get(this.position).getAppointmentEvaluationScore();
            Config.AppointmentProviderDetail.AppointmentEvaluationComment = AppointmentList.get(this.position).getAppointmentEvaluationComment();
            Intent intent = new Intent(view.getContext(), AppointmentProviderDetailActivity.class);
            view.getContext().startActivity(intent);
        }
    }
    /**
     * Downloads one avatar off the UI thread. It writes the result into the cache entry for its
     * position and then shows it in the ImageView it was given.
     */
    public class HistoryAsycTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;
        private BitmapLoad cache;

        public HistoryAsycTask(ImageView imageView,int position) {
            this.imageView=imageView;
            // The cache entry is captured on the UI thread when the task is built, before
            // doInBackground runs.
            this.cache = Config.cachBitmap_History.get(position);
        }
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap result = WebServiceAPI.getBitmapFromURL(url);
            // Stores the result, even if null, so later binds for this position reuse it instead
            // of downloading again. The entry is the one taken when the task was made, as a new
            // list may have replaced the cache meanwhile.
            this.cache.setBitmap(result);
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread. The ImageView may since have been recycled for another
            // position, so the notifyDataSetChanged call below rebinds the visible rows from the
            // cache, which puts the right image back on each row.
            super.onPostExecute(bitmap);
            this.imageView.setImageBitmap(bitmap);
            notifyDataSetChanged();
        }
    }
    /**
     * Builds a new dialog on each call, holding a rating bar, a comment box, and confirm and close
     * buttons. Confirming posts the evaluation for the row at this position.
     */
    public void ShowEvaluationDialog(final int position)
    {
        final Dialog EvaluationDialog = new Dialog(this.context,android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        EvaluationDialog.setTitle(this.context.getString(R.string.evaluations));
        EvaluationDialog.setContentView(R.layout.dialog_evaluation_option);
        this.mRatingBar        = (RatingBar)EvaluationDialog.findViewById(R.id.ratingbar);
        this.EvaluationComment = (EditText)EvaluationDialog.findViewById(R.id.evaluation_comment);
        final Button ConfirmBtn = (Button)EvaluationDialog.findViewById(R.id.ConfirmBtn);
        final Button CloseBtn   = (Button)EvaluationDialog.findViewById(R.id.CloseBtn);
        ConfirmBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String EvaluationCommentValue = EvaluationComment.getText().toString();
                        // The float rating becomes text with a decimal point: 3.5 stars gives
                        // "3.5", and 4 stars gives "4.0".
                        String RatingBarSmallValue = String.valueOf(mRatingBar.getRating());
                        mWebServiceAsyncTask = new WebServiceAsyncTask();
                        mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
                            @Override
                            public void onCallBack(String Json) {
                                if (Validation.CheckAPI(context, Json)) {
                                    Map<String, String> MapInfo = Validation.GetPayInfo(Json);
                                    // Parsed with the same GetPayInfo helper as payment replies.
                                    // Only a non-empty reply with status "true" shows the toast
                                    // and sets the row to "Finish". That rebinds the row and hides
                                    // its evaluation button. Any other reply shows nothing here.
                                    if(MapInfo.get("is_empty").equals("false") && MapInfo.get("status").equals("true"))
                                    {
                                        Toast mToast = Toast.makeText(context,context.getString(R.string.evaluations_finish),Toast.LENGTH_SHORT);
                                        mToast.show();
                                        AppointmentList.get(position).setAppointmentStatus("Finish");
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        };
                        // The argument order differs from the booking call: appointment ID,
                        // rating, comment, and then the login token last.
                        mWebServiceAsyncTask.execute("POST","/appointments/evaluation",AppointmentList.get(position).getAppointmentID(),RatingBarSmallValue,EvaluationCommentValue,Config.LoginToken);
                        // The dialog closes as soon as the request starts, without waiting for the
                        // reply. The callback needs only the position and the context, not the
                        // dialog.
                        EvaluationDialog.dismiss();
                    }
                }
        );
        CloseBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EvaluationDialog.dismiss();
                    }
                }
        );
        EvaluationDialog.show();
    }
    /**
     * Replaces the list and appends one placeholder cache entry, its load flag false, for every
     * row the cache does not cover yet.
     */
    public void updateAdapterList(List<Appointment_Info> AppointmentList){
        this.AppointmentList = AppointmentList;
        // Starts at the current cache size, so existing entries and their loaded avatars are kept.
        // For example, a cache of 10 with a new list of 15 appends entries 10 to 14. A list no
        // longer than the cache appends nothing.
        for(int  i =Config.cachBitmap_History.size() ; i<this.AppointmentList.size();i++){
            BitmapLoad LoadItem = new BitmapLoad();
            // Each placeholder is decoded from the ic_logout drawable, and a row shows it until
            // its avatar download stores the real image.
            LoadItem.setBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_logout));
            LoadItem.setLoad(false);
            Config.cachBitmap_History.add(LoadItem);
        }
        notifyDataSetChanged();
    }
}
