/*
 * Shows a user's demand history as list rows, each with a date, problem solver, demand type,
 * location and a status button whose label and click action depend on the demand's status string.
 * getView binds a row and wires the button. An online-processing demand opens a video room through
 * V2Helper, and an evaluation-status demand opens a rating dialog. The dialog posts the rating and
 * comment to the evaluation endpoint, and on a confirmed reply marks that demand "Finish" and
 * refreshes the list. updateAdapterList swaps the whole list, and later binds and clicks read the
 * new one.
 */
package com.solrino.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.domain.Demand_Info;
import com.solrino.flyingsoul.R;
import com.solrino.module.Config;
import com.solrino.module.V2Helper;

import java.util.List;
import java.util.Map;

public class DemandHistoryListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Backing list shared by getView, the button listeners and the rating dialog;
     * updateAdapterList replaces the reference rather than copying the list.
     */
    List<Demand_Info> DemandList;
    private Context context;
    private WebServiceAsyncTask mWebServiceAsyncTask;
    /**
     * Set each time the rating dialog is built and read by its confirm listener, so both point at
     * the views of the most recently built dialog.
     */
    private RatingBar RatingBar;
    private EditText EvaluationComment;

    public DemandHistoryListAdapter(Context context, List<Demand_Info> DemandList) {
        this.context = context;
        this.DemandList = DemandList;
        inflater = LayoutInflater.from(context);
        // The list's size is read here, so the list passed in must not be null.
        Log.i("lengh", "" + DemandList.size());
    }

    @Override
    public int getCount() {
        return DemandList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the demand's problem solver value rather than the Demand_Info itself, so callers
        // of getItem get only that field.
        return DemandList.get(position).getProblemSolver();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewTag tag = new ViewTag();

        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // ViewTag stored on it, so every field below is set again on each bind so the row does not
        // show another demand's data.
        if (view == null) {
            view = inflater.inflate(R.layout.list_demand, null);
            tag.mDateTime = (TextView) view.findViewById(R.id.date_time);
            tag.mProblemSolver = (TextView) view.findViewById(R.id.problem_solver);
            tag.mDemandType = (TextView) view.findViewById(R.id.demand_type);
            tag.tvLocationName = (TextView) view.findViewById(R.id.tvLocationName);
            tag.tvLocationAddress = (TextView) view.findViewById(R.id.tvLocationAddress);
            tag.mOptionBtn = (Button) view.findViewById(R.id.option_btn);
            view.setTag(tag);
        } else {
            tag = (ViewTag) view.getTag();
        }

        tag.mDateTime.setText(DemandList.get(position).getDateTime());
        tag.mProblemSolver.setText(DemandList.get(position).getProblemSolver());
        tag.mDemandType.setText(DemandList.get(position).getDemandType());
        tag.mOptionBtn.setText(buttonStatus(DemandList.get(position).getStatusBtn()));
        tag.tvLocationName.setText(DemandList.get(position).getLocation_name());
        tag.tvLocationAddress.setText(DemandList.get(position).getLocation_address());
        //按鈕點擊
        tag.mOptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //非等待回應狀態
                if (!DemandList.get(position).getStatusBtn().equals("AlreadyPay")) {
                    //線上諮詢:開啟視訊房間
                    if (DemandList.get(position).getStatusBtn().equals("OnlineProccessing")) {
                        // The remark holds a room ID and password separated by a comma, e.g.
                        // "R1,pw" opens room R1 with password pw; any other number of parts,
                        // including a remark with no comma, opens nothing.
                        String[] Remark = DemandList.get(position).getRemarkValue().split(",");
                        if (Remark.length == 2) {
                            String RoomID = Remark[0];
                            String RoomPassword = Remark[1];
                            V2Helper.openV2(context, RoomID, RoomPassword);
                        }
                    } else if (!DemandList.get(position).getStatusBtn().equals("OfflineProccessing")) {
                        //評價
                        if (DemandList.get(position).getStatusBtn().equals("Evaluation")) {
                            // Only the "Evaluation" status opens the rating dialog; "AlreadyPay"
                            // and "OfflineProccessing" clicks do nothing.
                            ShowEvaluationDialog(position);
                            //已完成評價
                        } else if (DemandList.get(position).getStatusBtn().equals("Finish")) {
                        }
                    }
                }
            }
        });
        return view;
    }

    //狀態按鈕
    private String buttonStatus(String status) {
        // Maps a status string to its button label; an unknown status yields an empty label, and a
        // null status throws from the string switch.
        String result = "";
        switch (status) {
            case "AlreadyPay":
                result = context.getString(R.string.waiting_for_responses);
                break;
            case "OnlineProccessing":
                result = context.getString(R.string.accept_invite);
                break;
            case "OfflineProccessing":
                result = context.getString(R.string.waiting_for_meeting);
                break;
            case "Evaluation":
                result = context.getString(R.string.evaluations);
                break;
            case "Finish":
                result = context.getString(R.string.already_finish);
                break;
        }

        return result;
    }

    //更新VIEW
    public void updateAdapterList(List<Demand_Info> DemandList) {
        this.DemandList = DemandList;
        notifyDataSetChanged();
    }

    /**
     * Holds one row's child views so a recycled row skips the findViewById lookups.
     */
    public class ViewTag {
        TextView mDateTime;
        TextView mProblemSolver;
        TextView mDemandType;
        public TextView tvLocationName;
        public TextView tvLocationAddress;
        Button mOptionBtn;
    }

    //評價dialog
    public void ShowEvaluationDialog(final int position) {
        // A fresh dialog is built on every call from dialog_evaluation_option, and its rating and
        // comment views are stored in adapter fields for the confirm listener.
        Dialog EvaluationDialog = new Dialog(context);
        EvaluationDialog.setTitle(context.getString(R.string.evaluations));
        EvaluationDialog.setContentView(R.layout.dialog_evaluation_option);
        RatingBar = (RatingBar) EvaluationDialog.findViewById(R.id.ratingbar);
        EvaluationComment = (EditText) EvaluationDialog.findViewById(R.id.evaluation_comment);
        Button ConfirmBtn = (Button) EvaluationDialog.findViewById(R.id.ConfirmBtn);
        Button CloseBtn = (Button) EvaluationDialog.findViewById(R.id.CloseBtn);

        //確認評價
        ConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String EvaluationCommentValue = EvaluationComment.getText().toString();
                // The rating is sent as float text, e.g. three and a half stars becomes "3.5".
                String RatingBarSmallValue = String.valueOf(RatingBar.getRating());
                final Demand_Info RatedDemand = DemandList.get(position);
                mWebServiceAsyncTask = new WebServiceAsyncTask();
                mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
                    @Override
                    public void onCallBack(String value) {
                        // Only a reply that passes CheckAPI, has is_empty "false" and status
                        // "true" marks the demand finished; any other reply leaves the list as it
                        // was.
                        if (Validation.CheckAPI(context, value)) {
                            Map<String, String> MapInfo = Validation.GetPayInfo(value);
                            if (MapInfo.get("is_empty").equals("false")) {
                                if (MapInfo.get("status").equals("true")) {
                                    Toast mToast = Toast.makeText(context, context.getString(R.string.evaluations_finish), Toast.LENGTH_SHORT);
                                    mToast.show();
                                    // The demand rated, even if the list changed meanwhile.
                                    RatedDemand.setStatusBtn("Finish");
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }
                };

                // Sends the demand ID, rating, comment and login token asynchronously; the dialog
                // closes at once, before any reply arrives.
                mWebServiceAsyncTask.execute("POST", "/orders/evaluation", DemandList.get(position).getDemandID(), RatingBarSmallValue, EvaluationCommentValue, Config.LoginToken);
                EvaluationDialog.dismiss();
            }
        });

        //關閉評價
        CloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvaluationDialog.dismiss();
            }
        });

        EvaluationDialog.show();
    }
}
