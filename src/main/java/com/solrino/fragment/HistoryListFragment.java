/*
 * Shows the user's order history and booking history in two tabs, each backed by a ListView that
 * loads pages from the web service. onCreateView builds the tabs, fires the first GET for /orders
 * and for /appointments/bookings, and starts a background polling thread. Each first callback
 * parses its rows into its list and only then builds that tab's ListView and adapter. Scrolling a
 * list to its bottom raises its page counter and runs the matching add method, whose callback
 * appends the next page's rows to the same list and refreshes the adapter. The page counters,
 * lists and the single mWebServiceAsyncTask field are shared by all these callbacks.
 */
package com.solrino.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.solrino.Adapter.AppointmentHistoryListAdapter;
import com.solrino.Adapter.DemandHistoryListAdapter;
import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.Utility.DialogHelper;
import com.solrino.domain.Appointment_Info;
import com.solrino.domain.Demand_Info;
import com.solrino.flyingsoul.R;
import com.solrino.module.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryListFragment extends Fragment {

	public ListView demandListView , appointmentListView;
	public BaseAdapter mDemandListAdapter , mAppointmentListAdapter;
	/**
	 * Next page of orders to request; starts at 1, is raised by one on each scroll to the bottom
	 * and is then replaced by the current_page the server returns.
	 */
	public int DemandListPage = 1;
	public int AppointmentListPage = 1;
	/**
	 * Index of the tab shown first: 0 for the orders tab and 1 for bookings, following the order
	 * in which initTabView adds them.
	 */
	public int mTabPosition = 0;
	/**
	 * Last push value copied from Config.PushExtras by the polling thread; it starts as "1" and is
	 * written only there.
	 */
	private String mExtras = "1";
	
	/**
	 * Holds whichever request was started last; each load method replaces it with a new task
	 * because an AsyncTask can be executed only once.
	 */
	public WebServiceAsyncTask mWebServiceAsyncTask;
	/**
	 * Created in initMyAppointmentList and afterwards only appended to; the adapter is given this
	 * same list object.
	 */
	private List<Appointment_Info> AppointmentList;
	private List<Demand_Info> DemandList;
    
    /**
     * Stores the tab index in the arguments under "TabPosition", so it survives recreation by the
     * framework and is read back in onCreate.
     */
    public static HistoryListFragment newInstance(int TabPosition) {
    	HistoryListFragment fragment = new HistoryListFragment();
        Bundle args = new Bundle();
        args.putInt("TabPosition", TabPosition);
        fragment.setArguments(args);
        return fragment;
    }
	
    /**
     * No-argument constructor the framework needs to recreate the fragment; a tab index reaches it
     * only through newInstance's arguments.
     */
    public HistoryListFragment() {
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mTabPosition stays 0, so the orders tab opens first.
        if (getArguments() != null) {
        	mTabPosition = getArguments().getInt("TabPosition");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.fragment_history, container, false);
    	// The two initial requests start one after the other without waiting for each other, so
    	// either list may appear first.
    	initTabView(rootView);
		initDemandList(rootView);
		initMyAppointmentList(rootView);
		PushListener();
        return rootView;
    }
    
    /**
     * 初始化 TabView
     */
    private void initTabView(View rootView){
    	TabHost tabHost = (TabHost) rootView.findViewById(R.id.tabHost);
        // setup() is needed before adding tabs when the TabHost comes from a layout rather than a
        // TabActivity.
        tabHost.setup();
        TabSpec spec1 = tabHost.newTabSpec("tab1");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(getString(R.string.demand_service));
        TabSpec spec2 = tabHost.newTabSpec("tab2");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator(getString(R.string.appointment_service));
        tabHost.addTab(spec1);
        tabHost.addTab(spec2);
        tabHost.setCurrentTab(mTabPosition);
    }
    
    public void PushListener(){
    	// Runs on a plain background thread, not the UI thread; the loop ends only at its next
    	// isAdded() check, so the thread can outlive the fragment by up to two seconds.
    	new Thread(new Runnable() {
            @Override
            public void run() {
                while (isAdded()) {
            		// Polls the shared Config.PushExtras every 2 seconds and copies it into
            		// mExtras only when it changes, until this fragment is removed. An interrupt
            		// is caught, so it keeps polling till then.
            		if (Config.PushExtras != null && mExtras != null && !Config.PushExtras.equals(mExtras)) {
            			System.out.println("PushListener => " + Config.PushExtras);
            			mExtras = Config.PushExtras;
            		}
            		try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
              }
        }).start();
    }
    
    /**
     * 取得需求列表
     */
	public void initDemandList(final View rootView){
		// A fresh list each time the view is created, so rows from an earlier view are not kept.
		DemandList = new ArrayList<Demand_Info>();
		mWebServiceAsyncTask = new WebServiceAsyncTask();
		mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
			
			@Override
			public void onCallBack(String value) {
				// getActivity() and getString() need an attached fragment, so a response arriving
				// after the fragment is removed is dropped before any parsing.
				if(isAdded() && Validation.CheckAPI(getActivity(), value)){
					Map<String , String> MapInfo = Validation.GetDemandList(value);
					if(MapInfo.get("is_empty").equals("false")){
						// Syncs the counter with the page the server says it returned, for example
						// 1 on the first load.
						DemandListPage = Integer.valueOf(MapInfo.get("current_page"));
						try {
							// A missing key in any row makes getString throw JSONException, which
							// ends the loop; rows added before it stay in the list.
							JSONArray ListInfo = new JSONArray(MapInfo.get("data"));
							
							for(int i=0;i<ListInfo.length();i++)
					        {
					        	JSONObject dataObject = ListInfo.getJSONObject(i);
					        	Demand_Info info = new Demand_Info();
								info.setDemandID(dataObject.getString("service_provider_code"));
								info.setDateTime(dataObject.getString("created_at"));
								info.setDemandType(dataObject.getString("consult_method_name"));
								info.setProblemSolver(dataObject.getString("doctor_name") + " "+ dataObject.getString("doctor_title"));
								info.setStatusBtn(dataObject.getString("order_type"));
								info.setLocation_name(dataObject.getString("location_name"));
								info.setLocation_address(dataObject.getString("location_address"));
								DemandList.add(info);
								// The row is already in the list, but it is the same object, so
								// setting the remark after add still reaches the adapter. Only
								// OnlineProccessing orders get room id and password joined with a
								// comma; all others get the literal string "null".
								if(dataObject.getString("order_type").equals("OnlineProccessing")){
									info.setRemarkValue(dataObject.getString("v2_room_id") + "," + dataObject.getString("v2_password"));
								}else{
									info.setRemarkValue("null");
								}
					        }
			        		
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}else{
						DialogHelper.ShowRemind(getActivity(), getString(R.string.error), getString(R.string.system_error));
					}
					// The list view is built only after the first response passes CheckAPI, while this
					// fragment is still added. If there are no orders, it is built on an empty list
					// after the error dialog.
					initDemandListView(rootView);
				}
			}
		};
		// Arguments are method, path, token and page number, in that order. The first request uses
		// DemandListPage, which starts at 1.
		mWebServiceAsyncTask.execute("GET", "/orders", Config.LoginToken, String.valueOf(DemandListPage));
	}
	
	/**
	 * 初始化需求列表值
	 */
	public void initDemandListView(View rootView){
		demandListView = (ListView) rootView.findViewById(R.id.listView_demand);
		// The adapter is bound to the same DemandList that DemandAddList later appends to.
		mDemandListAdapter = new DemandHistoryListAdapter(getActivity(), DemandList);
		demandListView.setAdapter(mDemandListAdapter);
		
		demandListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// True when scrolling stops with the last row visible: with 10 rows getCount() is
				// 10, so the last visible position must be 9. A list short enough to fit on screen
				// meets this on every stop.
				if(scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&view.getLastVisiblePosition()== view.getCount()-1){
					//判断滚动到底部
					System.out.println("最下面");
					// Raised before the request so DemandAddList asks for the next page, for
					// example 1 becomes 2; the response then overwrites it with the server's
					// current_page.
					DemandListPage = DemandListPage+1;
					// The adapter refresh right after this call runs before the response arrives,
					// so it shows only rows already loaded; the callback refreshes again once the
					// new rows are in.
					DemandAddList();
					((DemandHistoryListAdapter) mDemandListAdapter).updateAdapterList(DemandList);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}
	
	/**
	 * Fetches page DemandListPage of /orders and appends its rows to DemandList; when is_empty is
	 * not "false" the list and adapter are left as they are and no dialog is shown.
	 */
	public void DemandAddList(){
		mWebServiceAsyncTask = new WebServiceAsyncTask();
		mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
			
			@Override
			public void onCallBack(String value) {
				if(Validation.CheckAPI(getActivity(), value)){
					Map<String , String> MapInfo = Validation.GetDemandList(value);
					if(MapInfo.get("is_empty").equals("false")){
						DemandListPage = Integer.valueOf(MapInfo.get("current_page"));
						try {
							JSONArray ListInfo = new JSONArray(MapInfo.get("data"));
							// An empty page sets the counter back to the server's last_page:
							// asking for page 4 when last_page is 3 sets it to 3, so the next
							// scroll asks for page 4 again.
							if(ListInfo.toString().equals("[]")){
								DemandListPage = Integer.valueOf(MapInfo.get("last_page"));
							}
							for(int i=0;i<ListInfo.length();i++)
					        {
					        	JSONObject dataObject = ListInfo.getJSONObject(i);
					        	Demand_Info info = new Demand_Info();
					        	info.setDemandID(dataObject.getString("service_provider_code"));
					        	info.setDateTime(dataObject.getString("created_at"));
					        	info.setDemandType(dataObject.getString("consult_method_name"));
					        	info.setProblemSolver(dataObject.getString("doctor_name") + " "+ dataObject.getString("doctor_title"));
					        	info.setStatusBtn(dataObject.getString("order_type"));
					        	info.setLocation_name(dataObject.getString("location_name"));
					        	info.setLocation_address(dataObject.getString("location_address"));
					        	// Same rule as the first load: room id and password joined with a
					        	// comma for OnlineProccessing orders, otherwise the string "null".
					        	info.setRemarkValue(dataObject.getString("order_type").equals("OnlineProccessing") ? dataObject.getString("v2_room_id") + "," + dataObject.getString("v2_password") : "null");
								DemandList.add(info);
					        }
						} catch (JSONException e) {
							e.printStackTrace();
						}
						((DemandHistoryListAdapter) mDemandListAdapter).updateAdapterList(DemandList);
					}
				}
			}
		};
		mWebServiceAsyncTask.execute("GET", "/orders", Config.LoginToken, String.valueOf(DemandListPage));
	}
    
	/**
	 * Does for bookings what initDemandList does for orders, but when is_empty is not "false" it
	 * skips parsing without a dialog and still builds the list view on the empty list.
	 */
	private void initMyAppointmentList(final View rootView){
		AppointmentList = new ArrayList<Appointment_Info>();
		mWebServiceAsyncTask = new WebServiceAsyncTask();
		mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
			
			@Override
			public void onCallBack(String value) {
				if(isAdded() && Validation.CheckAPI(getActivity(), value)){
					Map<String , String> MapInfo = Validation.GetMyAppointmentList(value);
					if(MapInfo.get("is_empty").equals("false")){
						AppointmentListPage = Integer.valueOf(MapInfo.get("current_page"));
						try {
							JSONArray ListInfo = new JSONArray(MapInfo.get("data"));
							
							for(int i=0;i<ListInfo.length();i++)
					        {
					        	JSONObject dataObject = ListInfo.getJSONObject(i);
					        	Appointment_Info info = new Appointment_Info();
					        	// Every field is read with getString, so each row must carry all
					        	// 18 keys; one missing key throws and stops the loop, keeping the
					        	// rows already added.
					        	info.setAppointmentID(dataObject.getString("id"));
								info.setAppointmentProviderName(dataObject.getString("name"));
								info.setAppointmentProviderJobTitle(dataObject.getString("job_title"));
								info.setAppointmentStartTime(dataObject.getString("start_time"));
								info.setAppointmentPrice(dataObject.getString("price"));
								info.setAppointmentProviderAvatar(dataObject.getString("thumb_avatar"));
								info.setAppointmentDuration(dataObject.getString("duration"));
								info.setAppointmentStatus(dataObject.getString("status"));
								info.setAppointmentConsultMethodID(dataObject.getString("consult_method_id"));
								info.setAppointmentConsultMethodName(dataObject.getString("consult_method_name"));
								info.setAppointmentLocationID(dataObject.getString("location_id"));
								info.setAppointmentLocationName(dataObject.getString("location_name"));
								info.setAppointmentLocationAddress(dataObject.getString("location_address"));
								info.setAppointmentProviderRoomID(dataObject.getString("v2_room_id"));
								info.setAppointmentProviderRoomPassword(dataObject.getString("v2_room_password"));
								info.setAppointmentEvaluationID(dataObject.getString("evaluation_id"));
								info.setAppointmentEvaluationScore(dataObject.getString("evaluation_score"));
								info.setAppointmentEvaluationComment(dataObject.getString("evaluation_comment"));
								AppointmentList.add(info);
					        }
			        		
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					initMyAppointmentListView(rootView);
				}
			}
		};
		// Both initial requests ask for page 1, since both counters start there and change only
		// through responses and scrolling.
		mWebServiceAsyncTask.execute("GET", "/appointments/bookings", Config.LoginToken, String.valueOf(AppointmentListPage));
	}

	 private void initMyAppointmentListView(View v){
		 
		 	appointmentListView = (ListView) v.findViewById(R.id.listView_myappointment);
			// The adapter is bound to the same AppointmentList that ApponitmentAddList later
			// appends to.
			mAppointmentListAdapter = new AppointmentHistoryListAdapter(getActivity(), AppointmentList);
			appointmentListView.setAdapter(mAppointmentListAdapter);
			
			appointmentListView.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Same bottom test as the orders list: the scroll has stopped and the last
					// visible position equals getCount() minus one.
					if(scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&view.getLastVisiblePosition()== view.getCount()-1){
						//判断滚动到底部
						System.out.println("最下面");
						// For example, after page 1 this becomes 2; the callback then replaces it
						// with the server's current_page.
						AppointmentListPage = AppointmentListPage+1;

						// Appends the next page of bookings to AppointmentList; the callback
						// refreshes the adapter again once the rows are in.
						ApponitmentAddList();
						((AppointmentHistoryListAdapter) mAppointmentListAdapter).updateAdapterList(AppointmentList);
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});
	 }
	 
	 /**
	  * Fetches page AppointmentListPage of /appointments/bookings and appends its rows to
	  * AppointmentList. Unlike DemandAddList, an empty data array leaves the counter at whatever
	  * current_page the server returned.
	  */
	 private void ApponitmentAddList(){
			mWebServiceAsyncTask = new WebServiceAsyncTask();
			mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
				
				@Override
				public void onCallBack(String value) {
					if(Validation.CheckAPI(getActivity(), value)){
						Map<String , String> MapInfo = Validation.GetMyAppointmentList(value);
						if(MapInfo.get("is_empty").equals("false")){
							// The server's current_page overrides the value raised by the scroll
							// listener.
							AppointmentListPage = Integer.valueOf(MapInfo.get("current_page"));
							try {
								JSONArray ListInfo = new JSONArray(MapInfo.get("data"));
								
								// A missing key in a row throws JSONException and stops the loop;
								// the adapter is still refreshed afterwards with the rows added so
								// far.
								for(int i=0;i<ListInfo.length();i++)
						        {
						        	JSONObject dataObject = ListInfo.getJSONObject(i);
						        	Appointment_Info info = new Appointment_Info();
						        	info.setAppointmentID(dataObject.getString("id"));
									info.setAppointmentProviderName(dataObject.getString("name"));
									info.setAppointmentProviderJobTitle(dataObject.getString("job_title"));
									info.setAppointmentStartTime(dataObject.getString("start_time"));
									info.setAppointmentPrice(dataObject.getString("price"));
									info.setAppointmentProviderAvatar(dataObject.getString("thumb_avatar"));
									info.setAppointmentDuration(dataObject.getString("duration"));
									info.setAppointmentStatus(dataObject.getString("status"));
									info.setAppointmentConsultMethodID(dataObject.getString("consult_method_id"));
									info.setAppointmentConsultMethodName(dataObject.getString("consult_method_name"));
									info.setAppointmentLocationID(dataObject.getString("location_id"));
									info.setAppointmentLocationName(dataObject.getString("location_name"));
									info.setAppointmentLocationAddress(dataObject.getString("location_address"));
									info.setAppointmentProviderRoomID(dataObject.getString("v2_room_id"));
									info.setAppointmentProviderRoomPassword(dataObject.getString("v2_room_password"));
									info.setAppointmentEvaluationID(dataObject.getString("evaluation_id"));
									info.setAppointmentEvaluationScore(dataObject.getString("evaluation_score"));
									info.setAppointmentEvaluationComment(dataObject.getString("evaluation_comment"));
									AppointmentList.add(info);
						        }
				        		
							} catch (JSONException e) {
								e.printStackTrace();
							}
							((AppointmentHistoryListAdapter) mAppointmentListAdapter).updateAdapterList(AppointmentList);
						}
					}
				}
			};
			mWebServiceAsyncTask.execute("GET", "/appointments/bookings", Config.LoginToken, String.valueOf(AppointmentListPage));
		}
	 
	/**
	 * Checks the launcher apps for an installed V2 conferencing client.
	 */
	private String CheckAppList(){
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(mainIntent,0);
		String Check = null;
		for (int i=0;i<list.size();i++) {
		       ResolveInfo info = list.get(i);
		       String APPPackageName = info.activityInfo.applicationInfo.packageName;
		       if(APPPackageName.equals("com.v2.phone") || APPPackageName.equals("com.v2.pad")){
		    	   Check = "v2meet";
		       }else if(info.activityInfo.applicationInfo.packageName.equals("com.v2")){
		    	   Check = "v2tech";
		       }
		}
		return Check;
	}

}
