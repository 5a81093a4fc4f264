/*
 * Fetches the appointment data for the logged-in user, flattens its stores, categories and
 * providers into parallel lists held in Config, and shows the providers in a ListView. GetList
 * sends a GET with Config.LoginToken. Its callback parses the reply into the static
 * SouceDataObject, calls ShowListView, then calls initListView to bind the adapter. Providers are
 * filtered by Config.FilterLocations and Config.FilterCategories while parsing, so onResume
 * re-runs clear, parse and bind from the kept JSON without another request. listClear must precede
 * ShowListView each time, because ShowListView only appends.
 */
package com.solrino.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solrino.Adapter.AppointmentListAdapter;
import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.Utility.AsyncTaskUtility.newWebServiceAsyncTask;
import com.solrino.Utility.DialogHelper;
import com.solrino.flyingsoul.R;
import com.solrino.module.Config;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentFragment extends Fragment {
    public ListView listView;
    public AppointmentListAdapter mListAdapter;
    /**
     * Static, so the last parsed reply outlives this fragment instance and is what onResume
     * rebuilds from.
     */
    public static JSONObject SouceDataObject;
    public newWebServiceAsyncTask mWebServiceAsyncTask;
    public int ListPage = 1;
    private String mExtras = "1";

    public AppointmentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater ,ViewGroup container, Bundle savedInstanceState) {
        Log.i("appoinment","onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_appointment, container, false);

        // Emptied before the request, so the reply appends to empty lists and not onto data from
        // an earlier visit.
        listClear();
        GetList();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("appoinment","onResume");
        //從篩選畫面返回時，依目前的篩選重新顯示已取得的清單
        if (SouceDataObject != null && mListAdapter != null) {
            listClear();
            ShowListView();
            initListView();
        }
    }

    public void GetList(){

        mWebServiceAsyncTask = new newWebServiceAsyncTask(getActivity());
        mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
            @Override
            public void onCallBack(String value) {

                // A screen left before the list came has nothing to show it in.
                if(isAdded() && Validation.CheckAPI(getActivity(),value)){
                    Map<String, String> MapInfo = Validation
                            .GetAppointmentList(value);
                    // Only "false" parses and shows the data, and any other value shows a system
                    // error dialog. initListView runs in both cases, so an empty reply or a failed
                    // parse binds whatever the lists hold.
                    if(MapInfo.get("is_empty").equals("false")) {
                        try {
                            SouceDataObject = new JSONObject(MapInfo.get("data"));
                            ShowListView();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        DialogHelper.ShowRemind(getActivity(), getString(R.string.error), getString(R.string.system_error));
                    }

                    initListView();
                }
            }
        };
        // The token is read from Config at call time and passed after the method and path.
        mWebServiceAsyncTask.execute("GET", "/appointments",Config.LoginToken);

    }

    /**
     * Appends stores and categories unfiltered, each with a false check flag, then appends only
     * the providers that pass the filter. A JSONException stops the parse where it occurs, keeps
     * everything appended so far, and is only printed.
     */
    private void ShowListView(){
        try {
            JSONArray StoresListInfo = new JSONArray(SouceDataObject.getString("stores"));
            for (int i = 0; i < StoresListInfo.length(); i++) {
                JSONObject dataObject = StoresListInfo.getJSONObject(i);
                Config.StoresID.add(dataObject.getString("id"));
                Config.StoresName.add(dataObject.getString("name"));
                Config.StoresAddress.add(dataObject.getString("address"));
                Config.StoresCheck.add(false);
            }

            JSONArray CategoriesListInfo = new JSONArray(SouceDataObject.getString("categories"));
            for (int i = 0; i < CategoriesListInfo.length(); i++) {
                JSONObject dataObject = CategoriesListInfo.getJSONObject(i);
                Config.CategoriesID.add(dataObject.getString("id"));
                Config.CategoriesName.add(dataObject.getString("name"));
                Config.CategoriesCheck.add(false);
            }

            JSONArray ProvidersListInfo = new JSONArray(SouceDataObject.getString("providers"));
            for (int i = 0; i < ProvidersListInfo.length(); i++) {
                JSONObject dataObject = ProvidersListInfo.getJSONObject(i);
                //每位提供者重新判斷是否符合篩選
                Boolean Show = Config.FilterCategories.size()==0&&Config.FilterLocations.size()==0;

                String ProvidersLocationsID = "";
                String ProvidersLocationsInfo = "";
                String ProvidersLocationsDetailInfo = "";

                JSONArray ProvidersLocationsListInfo = new JSONArray(dataObject.getString("locations"));
                for (int j = 0; j < ProvidersLocationsListInfo.length(); j++) {
                    JSONObject locationObject = ProvidersLocationsListInfo.getJSONObject(j);

                    if(Config.FilterLocations.contains(locationObject.getString("id"))){
                        Show = true;
                    }

                    // The last entry gets no trailing comma, so ids 2 and 3 give "2,3". Names and
                    // addresses are joined the same way and in the same order.
                    if(j==ProvidersLocationsListInfo.length()-1){
                        ProvidersLocationsID += locationObject.getString("id");
                        ProvidersLocationsInfo += locationObject.getString("name");
                        ProvidersLocationsDetailInfo += locationObject.getString("address");
                    }
                    else {
                        ProvidersLocationsID += locationObject.getString("id") + ",";
                        ProvidersLocationsInfo += locationObject.getString("name") + ",";
                        ProvidersLocationsDetailInfo += locationObject.getString("address") + ",";
                    }
                }

                String ProvidersCategoriesInfo = "";

                JSONArray ProvidersCategoriesListInfo = new JSONArray(dataObject.getString("doctor_categories"));
                for (int j = 0; j < ProvidersCategoriesListInfo.length(); j++) {
                    JSONObject categoryObject = ProvidersCategoriesListInfo.getJSONObject(j);

                    if(Config.FilterCategories.contains(categoryObject.getString("id"))){
                        Show = true;
                    }
                    if(j==ProvidersCategoriesListInfo.length()-1){
                        ProvidersCategoriesInfo += categoryObject.getString("name");
                    }
                    else {
                        ProvidersCategoriesInfo += categoryObject.getString("name") + ",";
                    }

                }
                if (Show) {
                    if(!Config.FilterLocations.contains(dataObject.getString("locations"))) {
                    }
                    if(!Config.FilterCategories.contains(dataObject.getString("doctor_categories"))){
                    }
                    // All eight provider lists get exactly one entry per shown provider, which
                    // keeps them index-aligned for the adapter.
                    Config.ProvidersID.add(dataObject.getString("id"));
                    // First and last name are joined with no separator.
                    Config.ProvidersFullName.add(dataObject.getString("first_name")+dataObject.getString("last_name"));
                    Config.ProvidersJobTitle.add(dataObject.getString("job_title"));
                    Config.ProvidersAvatar.add(dataObject.getString("thumb_avatar"));
                    Config.ProvidersLocationsID.add(ProvidersLocationsID);
                    Config.ProvidersLocationsName.add(ProvidersLocationsInfo);
                    Config.ProvidersLocationsDetailName.add(ProvidersLocationsDetailInfo);
                    Config.ProvidersCategoriesName.add(ProvidersCategoriesInfo);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties every Config list this fragment fills. It also empties StoresLat and StoresLng,
     * which the search screen's adapter reads.
     */
    public void listClear(){

        Config.StoresID.clear();
        Config.StoresName.clear();
        Config.StoresAddress.clear();
        Config.StoresLat.clear();
        Config.StoresLng.clear();
        Config.StoresCheck.clear();
        Config.CategoriesID.clear();
        Config.CategoriesName.clear();
        Config.CategoriesCheck.clear();
        Config.ProvidersID.clear();
        Config.ProvidersFullName.clear();
        Config.ProvidersJobTitle.clear();
        Config.ProvidersAvatar.clear();
        Config.ProvidersLocationsID.clear();
        Config.ProvidersLocationsName.clear();
        Config.ProvidersLocationsDetailName.clear();
        Config.ProvidersCategoriesName.clear();

    }

    /**
     * Removes the same index from the store, category and provider lists together. The index must
     * exist in every one of them, or remove throws IndexOutOfBoundsException. The check, latitude
     * and longitude lists are left as they are.
     */
    public void listRemove(int position){

        Config.StoresID.remove(position);
        Config.StoresName.remove(position);
        Config.StoresAddress.remove(position);
        Config.CategoriesID.remove(position);
        Config.CategoriesName.remove(position);
        Config.ProvidersID.remove(position);
        Config.ProvidersFullName.remove(position);
        Config.ProvidersJobTitle.remove(position);
        Config.ProvidersAvatar.remove(position);
        Config.ProvidersLocationsID.remove(position);
        Config.ProvidersLocationsName.remove(position);
        Config.ProvidersLocationsDetailName.remove(position);
        Config.ProvidersCategoriesName.remove(position);
    }

    /**
     * Looks the list up through the activity, so the fragment's view must already be attached.
     * Each call builds a new adapter over the current Config provider lists.
     */
    public void initListView(){
        listView = (ListView)getActivity().findViewById(R.id.listView);
        mListAdapter = new AppointmentListAdapter(getActivity(), Config.ProvidersID, Config.ProvidersFullName,Config.ProvidersJobTitle,
                Config.ProvidersAvatar,Config.ProvidersLocationsName, Config.ProvidersCategoriesName);
        listView.setAdapter(mListAdapter);
    }

    /**
     * From here on, the lifecycle overrides only call super and then log under the tag appoinment,
     * to trace the order of callbacks.
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        Log.i("appoinment","onAttach");
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        Log.i("appoinment","onDestroyView");
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.i("appoinment","onDestroy");
    }
    @Override
    public void onPause(){
        super.onPause();
        Log.i("appoinment","onPause");
    }
    @Override
    public void onStop(){
        super.onStop();
        Log.i("appoinment","onStop");
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.i("appoinment","onStart");
    }

    @Override
    public void onDetach(){
        super.onDetach();
        Log.i("appoinment","onDetach");
    }



}
