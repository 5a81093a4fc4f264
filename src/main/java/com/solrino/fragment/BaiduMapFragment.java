/*
 * Shows a map screen that follows the device's location and loads location providers from a web
 * service around a chosen point. The first location fix centres the map and calls getLBSList for
 * it; a long press on the map calls getLBSList for the pressed point and also marks that point. A
 * valid response clears the map, starts a reverse geocode, draws a marker per provider and stores
 * the provider keys and demand lists in static Config fields. The reverse-geocode callback then
 * fills the address box and Config's consult fields. The lifecycle methods start and stop the
 * location client and forward calls to the MapView.
 */
package com.solrino.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.Utility.AsyncTaskUtility.WebServiceAsyncTask;
import com.solrino.Utility.AsyncTaskUtility.WebServiceCallBack;
import com.solrino.Utility.DialogUtility.mDialogCustom;
import com.solrino.flyingsoul.FillDemandActivity;
import com.solrino.flyingsoul.R;
import com.solrino.module.Config;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as its own long-press and geocoder listener; initBaidu registers both.
 */
public class BaiduMapFragment extends Fragment implements BaiduMap.OnMapLongClickListener,
	OnGetGeoCoderResultListener{

	public static final String LTAG = BaiduMapFragment.class.getSimpleName();
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private EditText mEditAddress;
	private Button mLocationBtn,mCallBtn;
	private View mLocationView;
	public LocationClientOption option;
	private GeoCoder mGeoCode = null; // 搜索模块，用于反地理编码
	BitmapDescriptor mCurrentMarker,MarkPoint,MarkPointList;
	LocationClient mLocClient;
	/**
	 * Built when the field is initialised, so it already exists when initBaidu registers it with
	 * the location client.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	public WebServiceAsyncTask mWebServiceAsyncTask;
	/**
	 * Only the first fix centres the map and loads the provider list; later fixes, every 1500 ms,
	 * just move the location dot. Nothing in this class sets it back to true.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_baidu_map,container, false);
		String title = getString(R.string.load);
		String Msg = getString(R.string.loading);
		String Type = "Webservice";
		Boolean isCancelAble = false;
		int status = 1;
		// The callback in getLBSList later dismisses mDialogCustom.waitProgressDialog, even when
		// the response fails validation.
		new mDialogCustom(getActivity(), title, Msg, Type, isCancelAble,status);
		// Order matters: initBaidu needs mMapView and initListener needs the buttons, and
		// initComponent assigns both.
		initComponent(rootView);
		initBaidu(rootView);
		initListener(rootView);
		return rootView;
	}

	private void initComponent(View view) {
		mMapView = (MapView) view.findViewById(R.id.frg_map);
		mEditAddress = (EditText) view.findViewById(R.id.et_lbs_address);
		mLocationBtn = (Button) view.findViewById(R.id.my_location_btn);
		mLocationView = view.findViewById(R.id.my_location_btn);
		// Alpha runs from 0 to 255, so 185 leaves the button background about 73% opaque.
		mLocationView.getBackground().setAlpha(185);
		mCallBtn = (Button) view.findViewById(R.id.call_btn);
		MarkPoint = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_mark_blue);
		MarkPointList = BitmapDescriptorFactory.fromResource(R.drawable.ic_mark);

	}
	private void initBaidu(View view){
		// 地图初始化
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapLongClickListener(this);
		mMapView.showZoomControls(false);
		// 初始化搜索模块，注册事件监听
		mGeoCode = GeoCoder.newInstance();
		mGeoCode.setOnGetGeoCodeResultListener(this);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位图层显示方式
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,true,null));
	        //定位初始化
		mLocClient = new LocationClient(view.getContext());
		mLocClient.registerLocationListener(myListener);
		option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setNeedDeviceDirect(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//设置坐标类型
		// Asks for a new fix every 1500 ms, so onReceiveLocation keeps being called while the
		// client runs.
		option.setScanSpan(1500);
		mLocClient.setLocOption(option);
		mLocClient.start();
		//放大到17级
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.zoomTo(17f);
		// Zoom level 17 is also the level goLocation uses.
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
	}
	
	private void initListener(View view) {
		mLocationBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				goLocation(); 
			}
		});
		mCallBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Cancels any pending post of Config.mRunnable on Config.mHandler before leaving
				// for FillDemandActivity.
				Config.mHandler.removeCallbacks(Config.mRunnable);
				Intent intent = new Intent();
				intent.setClass(getActivity(), FillDemandActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 位置提供者列表
	 * 
	 * @param latlng
	 */
	public void getLBSList(final LatLng latlng, final Boolean showLocation) {
		// A new task is made on each call because a task instance runs only once; the field keeps
		// the latest one.
		mWebServiceAsyncTask = new WebServiceAsyncTask();
		mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
			@Override
			public void onCallBack(String value) {
				if (Validation.CheckAPI(getActivity(), value)) {
					// Clearing first removes the previous point's markers, so marker sets from
					// earlier requests don't pile up.
					mBaiduMap.clear();
					// 反Geo搜索
					mGeoCode.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
					// True for a long press, false for the first fix, where the location dot
					// already shows the point.
					if (showLocation) {
						// 自己位置
						MarkerOptions mMarkerOptions = new MarkerOptions().position(
								latlng).icon(MarkPoint).zIndex(9).draggable(false);
						mBaiduMap.addOverlay(mMarkerOptions);
					}
					// 位置提供者列表
					Map<String, String> MapLBSListItem = Validation.GetAPILBSList(value);
					MarkLBSListItem(MapLBSListItem);
					ArrayList<String> ArrayLBSListItem = new ArrayList<String>();
					for (String key : MapLBSListItem.keySet()) {
						ArrayLBSListItem.add(key);
					}
					// ArrayList's string form is used, so keys "7" and "12" become "[7, 12]", in
					// the map's iteration order.
					Config.DemandLBSListItem = String.valueOf(ArrayLBSListItem);
					//需求类型列表
					Config.DemandTypeList = Validation.GetAPIJSONArray("demand_types",value);
					//价格列表
					Config.DemandPriceList = Validation.GetAPIJSONArray("provider_levels",value);
				}
				mDialogCustom.waitProgressDialog.dismiss();
			}
		};
		String LoginToken = (String) Config.CacheInfo.get("LoginToken");
		String latitude = String.valueOf(latlng.latitude);
		String longitude = String.valueOf(latlng.longitude);
		// Arguments go in this order: method, path, login token, latitude, longitude.
		mWebServiceAsyncTask.execute("GET", "/locatables", LoginToken, latitude, longitude);
	}

	/**
	 * 百度Nearby
	 * 
	 * @param latLng
	 */
	public void getBaiduLBS(LatLng latLng) {
		// Longitude comes before latitude here, so (31.2, 121.5) becomes "&location=121.5,31.2".
		String s = "&location=" + latLng.longitude + "," + latLng.latitude;
		mWebServiceAsyncTask = new WebServiceAsyncTask();
		// Unlike getLBSList, this does not clear the map, so its markers are added on top of the
		// existing ones.
		mWebServiceAsyncTask.mWebServiceCallBack = new WebServiceCallBack() {
			@Override
			public void onCallBack(String value) {
				Map<String, String> MapLBSList = Validation.GetBaiduAPILBSList(value);
				MarkLBSListItem(MapLBSList);
			}
		};
		mWebServiceAsyncTask.execute("GET", "/nearby",
				"?ak=YOUR_BAIDU_AK&mcode=YOUR_MCODE;com.solrino.flyingsoul&geotable_id=YOUR_GEOTABLE_ID"
						+ s + "&radius=30000");
	}
	
	/**
	 * 地图定位我的位置
	 */
	public void goLocation(){
		// Moves at once, without animation, to the position saved from the first fix.
		MapStatus mMapStatus = new MapStatus.Builder().target(Config.mLocationLatLng).zoom(17).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}
	
	/**
	 * 长按点
	 */
	@Override
	public void onMapLongClick(LatLng point) {
		// Passing true also places the blue marker at the pressed point.
		getLBSList(point,true);
	}

	
	/**
	 * 标记标注点LBS位置位置
	 * 
	 * @param MapLBSListItem
	 */
	public void MarkLBSListItem(Map<String, String> MapLBSListItem) {
		// A null map draws nothing.
		if (MapLBSListItem != null) {
			for (String key : MapLBSListItem.keySet()) {
				String LatLngValue = MapLBSListItem.get(key);
				// Each value must be "lat,lng". For example, "31.23,121.47" gives lat 31.23 and
				// lng 121.47; a value without a comma throws ArrayIndexOutOfBoundsException.
				String[] LatLngValueList = LatLngValue.split(",");
				double lat = Double.valueOf(LatLngValueList[0]);
				double lng = Double.valueOf(LatLngValueList[1]);
				LatLng latLng = new LatLng(lat, lng);
				MarkerOptions mMarkerOptions = new MarkerOptions()
						.position(latLng).icon(MarkPointList).zIndex(9)
						.draggable(false);
				mMarkerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
				mBaiduMap.addOverlay(mMarkerOptions);
			}
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes can arrive before the view exists or with no data, so both cases are ignored.
			if (location == null || mMapView == null)
				return;
			// The circle's accuracy radius comes from the fix, and the heading is a fixed 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
				// Saved for goLocation and for later provider requests.
				Config.mLocationLatLng = ll;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);			
				getLBSList(Config.mLocationLatLng,false);
			}
		}

		/**
		 * Does nothing; POI results are not used.
		 */
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	
	/**
	 * 正向地理编码结果（未使用）
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	
	/**
	 * 根据GPS点位获取详细地址
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// 检索失败时没有位置
		if (result == null || result.getLocation() == null)
			return;
		// Overwrites the shared consult fields each time, so they always hold the last geocoded
		// point.
		Config.consultLat = result.getLocation().latitude;
		Config.consultLng = result.getLocation().longitude;
		Config.consultAddress = result.getAddress();
		// The geocoder listener is registered in initBaidu, and this method sets the text
		// directly, which assumes the result is delivered on the UI thread.
		mEditAddress.setText(result.getAddress());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onStart() {
		super.onStart();
    }
	
	@Override
    public void onResume() {
		// Restarts the updates that onStop stopped and turns the location layer back on, so the
		// dot resumes when the screen returns.
		mLocClient.start(); //获取位置信息
		mBaiduMap.setMyLocationEnabled(true);
		// MapView has to receive the fragment's resume and pause calls to handle its rendering.
		mMapView.onResume();
		super.onResume();        
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
    @Override
    public void onPause() {
		mMapView.onPause();
        super.onPause();       
    }
    
	@Override
    public void onStop() {
		// Stops location updates while the fragment is not visible.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		super.onStop();
    }
	 
	@Override
    public void onDestroy() {
		// Stops the client again in case onStop was skipped, then destroys the geocoder and
		// recycles both marker bitmaps; the descriptors cannot be used after this.
		if (mLocClient != null) 
			mLocClient.stop();
		mMapView.onDestroy();
		mGeoCode.destroy();
		MarkPoint.recycle();
		MarkPointList.recycle();
		super.onDestroy();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
