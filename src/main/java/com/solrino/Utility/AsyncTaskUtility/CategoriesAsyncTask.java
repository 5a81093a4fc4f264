/*
 * Maps a REST path to a handler, builds that handler's JSON body from positional string arguments,
 * and passes the method, path and body to WebServiceAPI.APIHttpRequest, returning its string
 * result. The constructor matches the path exactly against a fixed list and stores a dispatch key.
 * InputStreamToResult then switches on that key and calls one private builder. Every builder reads
 * the HTTP method from params[0] and its own fields from index 2 on; index 1 is never read here.
 * Builders write into the instance's jsonObj, and two of them also extend type, so state from a
 * first call carries into any later call on the same instance.
 */
package com.solrino.Utility.AsyncTaskUtility;

import android.util.Log;

import com.solrino.module.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesAsyncTask{
	
	/**
	 * Internal dispatch keys, compared only in InputStreamToResult and never sent in a body; the
	 * constructor stores exactly one of them in methodIndex per matched path.
	 */
	private final String LOGINACTIVITY_CHECKVERSION="VERSION";
	private final String LOGINACTIVITY_LOGIN="LOGIN";
	private final String MAINACTIVITY_BAIDUMAP_INFO="BAIDUMAP_INFO";
	private final String FILLDEMANDACTIVITY_CALLOUT="CALLOUT";
	private final String MAINACTIVITY_HISTORY_ORDERS_EVALUATION="ORDERS_EVALUATION";
	private final String MAINACTIVITY_HISTORY_APPOINTMENT_EVALUATION="APPOINTMENT_EVALUATION";
	private final String MAINACTIVITY_APPOINTMENT_PROVIDER_INFO="PROVIDER_INFO";
	private final String APPOINTMENTDETAILACTIVITY_BOOKING_ACTION="BOOKING_ACTION";
	private final String MAINACTIVITY_HISTORY_BOOKING_INFO="BOOKING_INFO";
	private final String PROVIDERDETAILACTIVITY_REJECT_EVALUATION="REJECT_EVALUATION";
	private final String APPOINTMENTDETAILACTIVITY_SCHEDULE="SCHEDULE";
	private final String APPOINTMENT_SCHEDULE="APPOINTMENT_SCHEDULE";
	private final String ORDERS="ORDERS";
	private final String REGIST_USER="USER";
	private final String CODE_VERIFICATION="VERIFICATION";
	private final String CODE_SENDAGAIN="SENDAGAIN";
	private final String APPOINTMENT_CANCEL="CANCEL";
	private final String LOGIN_FORGETPASSWORD="FORGETPASSWORD";
	private final String USER_UPDATE="UPDATE";
	
	/**
	 * Request path given to every API call; doProviderInfo and doItinerarySchedule append an id to
	 * it in place.
	 */
	private String type;
	/**
	 * Dispatch key chosen by the constructor; it stays null when the path matches none of the
	 * listed routes.
	 */
	private String methodIndex;
	/**
	 * Request body shared by all builders; it is created once per instance and never cleared, so
	 * keys written by one call remain for the next.
	 */
	private JSONObject jsonObj = new JSONObject();
	
	public CategoriesAsyncTask(String type){
		this.type = type;		
		// Matching is exact: "/appointments" and "/appointments/" go to different handlers, and
		// any trailing slash or query string on another path leaves methodIndex null. A null type
		// throws NullPointerException at equals. Example: "/user/verify" gives VERIFICATION.
		if(type.equals("/app/version")){methodIndex=LOGINACTIVITY_CHECKVERSION;}
		else if(type.equals("/login")){methodIndex=LOGINACTIVITY_LOGIN;}
		else if(type.equals("/locatables")){methodIndex=MAINACTIVITY_BAIDUMAP_INFO;}
		else if(type.equals("/locatables/demand")){methodIndex=FILLDEMANDACTIVITY_CALLOUT;}
		else if(type.equals("/orders/evaluation")){methodIndex=MAINACTIVITY_HISTORY_ORDERS_EVALUATION;}
		else if( type.equals("/appointments/evaluation")){methodIndex=MAINACTIVITY_HISTORY_APPOINTMENT_EVALUATION;}
		else if( type.equals("/appointments/provider-info")){methodIndex=MAINACTIVITY_APPOINTMENT_PROVIDER_INFO;}
		else if(type.equals("/appointments/booking")){methodIndex=APPOINTMENTDETAILACTIVITY_BOOKING_ACTION;}
		else if(type.equals("/appointments/bookings")){methodIndex=MAINACTIVITY_HISTORY_BOOKING_INFO;}
		else if(type.equals("/demands/reject")){methodIndex=PROVIDERDETAILACTIVITY_REJECT_EVALUATION;}
		else if(type.equals("/appointments/")){methodIndex=APPOINTMENTDETAILACTIVITY_SCHEDULE;}
		else if(type.equals("/appointments")){methodIndex=APPOINTMENT_SCHEDULE;}
		else if(type.equals("/orders")){methodIndex=ORDERS;}
		else if(type.equals("/user")){methodIndex=REGIST_USER;}
		else if(type.equals("/user/verify")){methodIndex=CODE_VERIFICATION;}
		else if(type.equals("/user/presend")){methodIndex=CODE_SENDAGAIN;}
		else if(type.equals("/appointments/cancel")){methodIndex=APPOINTMENT_CANCEL;}
		else if(type.equals("/user/forget-password")){methodIndex=LOGIN_FORGETPASSWORD;}
		else if(type.equals("/user/update")){methodIndex=USER_UPDATE;}
	}
	
	/**
	 * Takes positional arguments, not a stream: params[0] is the HTTP method and the later slots
	 * depend on the route. Returns the handler's response string, or null only when the handler
	 * does.
	 */
	public String InputStreamToResult(String[] params){
		String result = null;		
        // If the constructor matched no path, methodIndex is null, and switching on a null String
        // throws NullPointerException.
        switch(methodIndex){
    	    case LOGINACTIVITY_CHECKVERSION:            result = doCheckVersion(params);            break;
            case LOGINACTIVITY_LOGIN:                   result = doLogin(params);                   break;
            case MAINACTIVITY_BAIDUMAP_INFO:            result = doBaiduMapLoad(params);            break;
    	    case FILLDEMANDACTIVITY_CALLOUT:            result = doDemandCallOut(params);           break;
    	    case MAINACTIVITY_HISTORY_ORDERS_EVALUATION:           result = doOrdersEvaluation(params);               break;
    	    case MAINACTIVITY_HISTORY_APPOINTMENT_EVALUATION:      result = doAppointmentEvaluation(params);          break;
    	    case MAINACTIVITY_APPOINTMENT_PROVIDER_INFO:result = doProviderInfo(params);              break;
    	    case APPOINTMENTDETAILACTIVITY_BOOKING_ACTION:    result = doBookingAction(params);             break;
    	    case MAINACTIVITY_HISTORY_BOOKING_INFO:        				result = doBookingInfo(params);              break;
    	    case  PROVIDERDETAILACTIVITY_REJECT_EVALUATION:   result = doRejectEvaluation(params);          break;  	    
    	    case  APPOINTMENTDETAILACTIVITY_SCHEDULE:              result = doItinerarySchedule(params);        break;
    	    case  APPOINTMENT_SCHEDULE  :        result = doAppointmentsSchedule(params);        break;
    	    case  ORDERS :        result = doOrders(params);        break;    	    
    	    case REGIST_USER:                result = doRegistImformation(params);         break;
    	    case CODE_VERIFICATION:				    result = doMailVerification(params);					break;
    	    case CODE_SENDAGAIN :			result = doSendCodeAgain(params);				break;
    	    case APPOINTMENT_CANCEL:            result = doAppointmentCancelOrder(params);			break;
    	    case LOGIN_FORGETPASSWORD:      result = doGetPassword(params);			break;
    	    case USER_UPDATE:      result = doUserUpdate(params);			break;  
        }
		return result;
	}
	
	//檢查版本
	private String doCheckVersion(String... params){
		String result = "";
		// params[1] is skipped; package name and device come from slots 2 and 3, so the array
		// needs at least four entries.
		String method=params[0];
		String PackageName=params[2];		
		String Device=params[3];
		try {
			// If put fails, the trace is printed and the request still goes out with the keys
			// written so far; every builder below follows the same pattern.
			jsonObj.put("package_name", PackageName);
			jsonObj.put("device", Device);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result = WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());		
		return result;
	}
	
	//登入
	private String doLogin(String... params){
		String result = "";
		String method=params[0];		
		String UserAccount=params[2];		
		String UserPass=params[3];
		try {
			jsonObj.put("username", UserAccount);
			jsonObj.put("password", UserPass);
			// Role, client and locale are fixed here, not taken from params; registration sends
			// the same role "P".
			jsonObj.put("role", "P");
			jsonObj.put("ua", "android");
			jsonObj.put("location", "zh_TW");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result = WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());		
		return result;
	}
	
	//Baidu地圖壇照
	private String doBaiduMapLoad(String... params){
		String method=params[0];		
		// Token is slot 2, then latitude and longitude; the coordinates are sent as the strings
		// given, not parsed to numbers.
		String LoginToken=params[2];
		String Latitude=params[3];
		String Longitude=params[4];
		String result = null ;
		try {
			jsonObj.put("lat", Latitude);
			jsonObj.put("lng", Longitude);
			jsonObj.put("token", LoginToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result = WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());
		return result;
	}
	
	//創建需求單
	private String doDemandCallOut(String... params){
		// Needs eleven entries (slots 0 and 2 to 10); price is sent as level_id and the list item
		// as locatable_ids, both as plain strings.
		String method=params[0];		
		String LoginToken=params[2];
		String Latitude=params[3];
		String Longitude=params[4];
		String DemandPrice=params[5];
		String DemandCategory = params[6];
		String DemandConsultType = params[7];
		String DemandDetail= params[8];		
		String DemandAddress=params[9];		
		String DemandLBSListItem=params[10];
		
		try {
			jsonObj.put("lat", Latitude);
			jsonObj.put("lng", Longitude);			
			jsonObj.put("category_id", DemandCategory);			
			jsonObj.put("level_id", DemandPrice);
			jsonObj.put("detail", DemandDetail);
			jsonObj.put("consult_type_id", DemandConsultType);
			jsonObj.put("address", DemandAddress);
			jsonObj.put("locatable_ids", DemandLBSListItem);
			jsonObj.put("token", LoginToken);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());
	}	
	
	//歷史訂單(需求單)評價
	private String doOrdersEvaluation(String... params){		
		// Token comes last here (slot 5), unlike most builders, where it is slot 2.
		String method = params[0];
		String DemandID = params[2];
		String RatingBarSmall=params[3];
		String EvaluationComment = params[4];
		String LoginToken = params[5];
		
		try {	
			jsonObj.put("demand_id", DemandID);
			jsonObj.put("score", RatingBarSmall);
			jsonObj.put("comment", EvaluationComment);
			jsonObj.put("token", LoginToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());		
	}	
	
	//歷史訂單(預約單)評價
	private String doAppointmentEvaluation(String... params){		
		// Same slot layout as doOrdersEvaluation, but the id is sent as appointment_id.
		String method = params[0];
		String AppointmentID = params[2];
		String RatingBarSmall = params[3];
		String EvaluationComment = params[4];
		String LoginToken = params[5];		
		try {
			jsonObj.put("appointment_id", AppointmentID );
			jsonObj.put("score", RatingBarSmall);
			jsonObj.put("comment", EvaluationComment );
			jsonObj.put("token", LoginToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());	
	}	
	
    //預約服务单 - 行程单提供者資訊列表
	private String doProviderInfo(String... params){
		String method=params[0];		
		String  provider_id=params[2];
		String token = params[3];
		// The provider id goes into the path, not the body: "/appointments/provider-info" with id
		// 7 becomes "/appointments/provider-info/7". The field itself is changed, so a second call
		// on this instance appends again.
		type = type+"/"+provider_id;
		try {
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type,  jsonObj.toString());	
	}
	
	//對特定行程單送出預約
	private String doBookingAction(String... params){
		// Token is slot 2, and the three ids follow in slots 3 to 5.
		String method=params[0];		
		String token=params[2];
		String appointment_id=params[3];
		String consult_type_id = params[4];
		String location_id=params[5];
		try {
			jsonObj.put("appointment_id", appointment_id);
			jsonObj.put("consult_type_id", consult_type_id);
			jsonObj.put("location_id", location_id);
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());
	}

	//會員訂單列表
	private String doBookingInfo(String... params){
		String method=params[0];		
		String token=params[2];
		// page is forwarded as a string, with no check that it is a number.
		String page=params[3];
		try {
			jsonObj.put("page", page);
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());
	}	
	
	//廠商列表頁-提案評價路由
	private String doRejectEvaluation(String... params){		
		// Only the demand id and token are sent; this body carries no score or comment.
		String method= params[0]; 
		String token = params[2];
		String demand_id = params[3];		
		try {
			jsonObj.put("demand_id",demand_id);
			jsonObj.put("token",token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());		
	}	
	
    //開放預約服务单 - 行程單列表
	private String doItinerarySchedule(String... params){
		// The path "/appointments/" already ends in a slash, so provider 42 yields
		// "/appointments/42"; type keeps that value afterwards. Needs six entries, with page and
		// days in slots 4 and 5.
		String method=params[0];		
		String token=params[2];
		String ProviderID=params[3];
		String Page=params[4];
		String days = params[5];
		//設置呼叫WebService Type字串
		type=type+ProviderID;		
		try {
			jsonObj.put("page", Page);
			jsonObj.put("days", days);
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());
	}
	
    //開放預約服务单 - 行程單列表
	private String doAppointmentsSchedule(String... params){
		// Sends only the token to the bare "/appointments" path; no page or provider is read.
		String method=params[0];		
		String token=params[2];
		try {
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());
	}
	
	/**
	 * Serves two methods on "/orders": POST sends a body of ids and an order code, GET sends a
	 * page request; any other method makes no request and returns null.
	 */
	private String doOrders(String... params){
	       String result = null;
	       String method=params[0];  
	       // The method comparison is case-sensitive, so "post" falls through to the null result.
	       if (method.equals("POST")){
		       String token=params[2];  
		       String demand_id=params[3];
		       String order_code=params[4]; 
		       String appointment_id=params[5];
		       try {
		    	// An empty demand_id or appointment_id leaves that key out, and a null one throws
		    	// NullPointerException at equals. When both are non-empty, the body carries both
		    	// ids.
		    	if(!demand_id.equals(""))
		    	{
		    	   jsonObj.put("demand_id", demand_id);
		    	   // params[6] is read only when Config.DemandConsultType is non-zero and a demand
		    	   // id is present, so the array then needs seven entries, and otherwise six.
		    	   if(Config.DemandConsultType!=0)
		    	   {
		    		   String location_id=params[6];
			    	   jsonObj.put("location_id", location_id);		    		   
		    	   }
		    	   Log.i("訂單_POST_DEMAND", "demand+post");
		    	}
		    	if(!appointment_id.equals("")){jsonObj.put("appointment_id", appointment_id);Log.i("訂單_POST_appoint", "appoint+post");}	
		    	// token and order_code are sent on every POST, whichever ids were added.
		    	jsonObj.put("token", token); 
		    	jsonObj.put("order_code", order_code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result=WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());
	         }
	         //GET訂單列表
	         else if (method.equals("GET")){       
		       // GET uses the same layout as doBookingInfo: token in slot 2, page in slot 3.
		       String token=params[2];	   
		       String page=params[3];
		       Log.i("訂單_GET_appoint", "GET");
		       try {
		    	jsonObj.put("page", page);
		    	jsonObj.put("token", token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result=WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());	    	   
	         }
			return result;
	}
	//會員註冊
	private String doRegistImformation(String... params){
		// Needs ten entries; Phone is sent as mobile and the emergency pair as contact_name and
		// contact_mobile.
		String method=params[0];
		String Phone=params[2];
		String Email=params[3];
		String Password=params[4];
		String Name = params[5];
		String Sex = params[6];
		String Age = params[7];
		String EmergencyName = params[8];
		String EmergencyPhone = params[9];
		try {
			jsonObj.put("mobile", Phone);
			jsonObj.put("password", Password);
			jsonObj.put("name", Name);
			jsonObj.put("email", Email);
			jsonObj.put("gender", Sex);
			jsonObj.put("age", Age);
			jsonObj.put("contact_name", EmergencyName);
			jsonObj.put("contact_mobile", EmergencyPhone);
			jsonObj.put("role", "P");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());
	}
	//登入信箱驗證
	private String doMailVerification(String... params){
		String method=params[0];
		String token = params[2];
		// Type (capital T) is the verification type sent in the body; it is a local distinct from
		// the type field, which holds the path.
		String Type=params[3];
		String code = params[4];
		try {
			jsonObj.put("type", Type);
			jsonObj.put("code", code);
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());
	}
		
	//重新發送驗證碼
	private String doSendCodeAgain(String... params){
		// Same body as doMailVerification without the code.
		String method=params[0];
		String token = params[2];
		String Type=params[3];
		try {
			jsonObj.put("type", Type);
			jsonObj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());
	}	

	//取消預約訂單
	private String doAppointmentCancelOrder(String... params){		
		String method = params[0];
		// Reads slot 3 before slot 2, but the layout is the usual one: token in 2, appointment id
		// in 3.
		String AppointmentID=params[3];
		String LoginToken = params[2];
		try {
			jsonObj.put("appointment_id", AppointmentID);
			jsonObj.put("token", LoginToken); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());
	}	

	//取回密碼
	private String doGetPassword(String... params){
		String method=params[0];
		// Only the mobile number is sent; this body carries no token.
		String mobile=params[2];
		try {
			jsonObj.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());
	}
	
	//更新個人資訊
	private String doUserUpdate(String... params){
		// Needs ten entries; every profile field, including password and email, is put into the
		// body on each update.
		String method=params[0];
		String LoginToken=params[2];
		String UserName=params[3];
		String UserAge=params[4];
		String UserGender=params[5];
		String UserContact_name=params[6];
		String UserContact_phone=params[7];
		String UserPassword=params[8];
		String UserEmail=params[9];

		try {			
			jsonObj.put("name", UserName);
			jsonObj.put("age", UserAge );
			jsonObj.put("gender", UserGender);
			jsonObj.put("contact_name", UserContact_name);
			jsonObj.put("contact_mobile",UserContact_phone);
			jsonObj.put("password",UserPassword);
			jsonObj.put("token",LoginToken);
			jsonObj.put("email",UserEmail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WebServiceAPI.APIHttpRequest(method, type, jsonObj.toString());
	} 

}
