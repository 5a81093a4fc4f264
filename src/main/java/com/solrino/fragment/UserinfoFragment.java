/*
 * Fills a profile form from the UserInfo preferences cache and posts the edited values back to the
 * service. onCreateView loads that cache into Config.CacheInfo through CacheHelper.UploadCache,
 * then copies its entries into the text fields, the gender radio group and the age spinner. Saving
 * checks the required fields, shows the shared mDialogCustom waiting dialog and runs a
 * WebServiceAsyncTask. Its callback dismisses that dialog and, when Validation accepts the reply,
 * writes the returned user info back into the same cache, so the next view shows it.
 */
package com.solrino.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.Utility.DialogUtility.mDialogCustom;
import com.solrino.flyingsoul.R;
import com.solrino.module.CacheHelper;
import com.solrino.module.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the cached profile and saves changes through /user/update.
 */
public class UserinfoFragment extends Fragment {

    private EditText name_edit, email_edit, emergency_name_edit, emergency_phone_edit;
    private RadioGroup sex_radio_group;
    private Spinner AgeSpinner;
    public WebServiceAsyncTask mWebServiceAsyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_userinfo, container, false);
        name_edit = (EditText) rootView.findViewById(R.id.name_edit);
        email_edit = (EditText) rootView.findViewById(R.id.email_edit);
        emergency_name_edit = (EditText) rootView.findViewById(R.id.emergency_name_edit);
        emergency_phone_edit = (EditText) rootView.findViewById(R.id.emergency_phone_edit);
        sex_radio_group = (RadioGroup) rootView.findViewById(R.id.sex_radio_group);
        AgeSpinner = (Spinner) rootView.findViewById(R.id.age_spinner);

        //年齡 18~98，與註冊相同
        List<String> AgeList = new ArrayList<String>();
        // Positions 0 to 80 hold ages 18 to 98, so position p means age p + 18; SaveUserInfo
        // relies on that offset.
        for (int i = 18; i < 99; i++) {
            AgeList.add(String.valueOf(i));
        }
        AgeSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_demand_type, AgeList));

        // Must run before the reads below, which take their values from the map this call
        // replaces.
        CacheHelper.UploadCache(getActivity(), "UserInfo");
        name_edit.setText((String) Config.CacheInfo.get("UserFullname"));
        email_edit.setText((String) Config.CacheInfo.get("UserEmail"));
        // Any stored gender other than exactly "female", including a missing one, checks male.
        sex_radio_group.check("female".equals(Config.CacheInfo.get("UserGender")) ? R.id.sex_female : R.id.sex_male);
        // indexOf gives -1 for a missing or out-of-range age such as "17", and max turns that into
        // position 0, age 18.
        AgeSpinner.setSelection(Math.max(0, AgeList.indexOf((String) Config.CacheInfo.get("age"))));
        emergency_name_edit.setText((String) Config.CacheInfo.get("contact_name"));
        emergency_phone_edit.setText((String) Config.CacheInfo.get("contact_mobile"));

        ((Button) rootView.findViewById(R.id.save_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveUserInfo();
            }
        });
        return rootView;
    }

    private void SaveUserInfo() {
        String name = name_edit.getText().toString().trim();
        String email = email_edit.getText().toString().trim();
        String contactName = emergency_name_edit.getText().toString().trim();
        String contactPhone = emergency_phone_edit.getText().toString().trim();
        //必填欄位，與註冊相同
        if (name.equals("") || contactName.equals("") || contactPhone.equals("")) {
            Toast.makeText(getActivity(), getString(R.string.UpdateUserNotWriteFill), Toast.LENGTH_SHORT).show();
            return;
        }
        String gender = sex_radio_group.getCheckedRadioButtonId() == R.id.sex_female ? "female" : "male";
        // Reverses the spinner layout: position 12 becomes "30".
        String age = String.valueOf(AgeSpinner.getSelectedItemPosition() + 18);

        // Status 1 stores the waiting dialog in mDialogCustom.waitProgressDialog, where the
        // callback below finds it.
        new mDialogCustom(getActivity(), getString(R.string.load), getString(R.string.loading), "Webservice", false, 1);
        mWebServiceAsyncTask = new WebServiceAsyncTask();
        mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
            @Override
            public void onCallBack(String value) {
                // Dismissed before validation, so the dialog closes whatever the reply says.
                mDialogCustom.waitProgressDialog.dismiss();
                if (Validation.CheckAPI(getActivity(), value)) {
                    // Only an accepted reply overwrites the cached profile; a rejected one leaves
                    // the old values in place.
                    CacheHelper.SaveCache(getActivity(), "UserInfo", Validation.GetAPIUserInfo(value));
                    Toast.makeText(getActivity(), getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The password comes from Config.UserPassword, not from the form, so it is sent unchanged
        // with the profile.
        mWebServiceAsyncTask.execute("POST", "/user/update", Config.LoginToken, name, age, gender, contactName, contactPhone, Config.UserPassword, email);
    }
}
