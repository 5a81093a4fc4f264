/*
 * Shows two tabs, service address and service type, each holding a list over the shared store and
 * category lists in Config. AppointmentFragment.ShowListView fills those lists, and this screen
 * reads them in place through its adapters without fetching anything.
 */
package com.solrino.flyingsoul;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.solrino.Adapter.SearchCategoriesListAdapter;
import com.solrino.Adapter.SearchLocationsListAdapter;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.module.Config;

import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    public ListView locationsListView,categoriesListView;
    public BaseAdapter mLocationsListAdapter, mCategoriesListAdapter;
    public static JSONObject SouceDataObject;
    public WebServiceAsyncTask mWebServiceAsyncTask;
    private String mExtras = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        //action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_title_bar));

        // Tabs are built before the lists, and each tab's content is a view that already exists in
        // the layout.
        initTabView();
        initListView();
    }



    private void initTabView(){

        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        TabHost.TabSpec tab1,tab2;
        // setup() is required before addTab on a TabHost found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();
        //Tab1
        tab1 = tabHost.newTabSpec("tab1");
        //塞頁面內容
        tab1.setContent(R.id.tab1);
        //上方分頁的顯示文字
        tab1.setIndicator(getString(R.string.service_address));

        //Tab2
        tab2 = tabHost.newTabSpec("tab2");
        //塞頁面內容
        tab2.setContent(R.id.tab2);
        //上方分頁的顯示文字
        tab2.setIndicator(getString(R.string.service_type));

        tabHost.addTab(tab1);
        tabHost.addTab(tab2);
    }
    private void initListView(){
        locationsListView = (ListView)findViewById(R.id.listView_localtions);
        // The store lists are parallel, so one index refers to the same store in each list,
        // including StoresLat, StoresLng and the check flags.
        mLocationsListAdapter = new SearchLocationsListAdapter(this,Config.StoresID,Config.StoresName,Config.StoresAddress,
                Config.StoresLat,Config.StoresLng,Config.StoresCheck);
        locationsListView.setAdapter(mLocationsListAdapter);

        categoriesListView = (ListView)findViewById(R.id.listView_categories);
        mCategoriesListAdapter = new SearchCategoriesListAdapter(this,Config.CategoriesID,Config.CategoriesName, Config.CategoriesCheck);
        categoriesListView.setAdapter(mCategoriesListAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The home (up) button closes this screen. Every other item goes to the default
            // handling.
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
