/*
 * Turns raw web-service response text into plain values, maps and lists, and holds the reversible
 * scrambling used for request tokens and encoded payloads. ZconEncode Base64-encodes text and
 * reverses everything except the first and last seven characters, and ZconDecode undoes that. Most
 * Get* parsers run the response's "result" field through ZconDecode before reading fields.
 * CheckAPI is the gate to call first: it shows a dialog for the network-failure marker, a server
 * error or a markup page, and returns true only when none applies. Several methods write shared
 * static state in Config, and every parser swallows JSONException, so an empty or partial map
 * means a missing field or malformed input.
 */
package com.solrino.Utility.AsyncTaskUtility;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.solrino.Utility.DialogHelper;
import com.solrino.flyingsoul.R;
import com.solrino.module.Config;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class Validation {

    /**
     * Matches the whole string as word characters, dots or hyphens, an at-sign, one or more labels
     * each ending in a dot, then at least two letters, ignoring case. A domain with no dot, or a
     * one-letter or numeric ending, fails. A null email makes matcher throw NullPointerException.
     */
    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * The UTF-8 bytes must give at least 14 Base64 characters, which takes at least 10 bytes.
     * Shorter input throws StringIndexOutOfBoundsException from the substrings. NO_WRAP keeps the
     * output on one line, so the seven-character split points are exact.
     */
    public static String ZconEncode(String Value) {
        byte[] data = null;
        try {
            data = Value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String base64Value = Base64.encodeToString(data, Base64.NO_WRAP);
        // For a 16-character Base64 string, Value1 is characters 0–6, Value2 is the two characters
        // 7–8 and Value3 is characters 9–15. Only Value2 is reversed.
        String Value1 = base64Value.substring(0, 7);
        String Value2 = base64Value.substring(7, base64Value.length() - 7);
        String Value3 = base64Value.substring(base64Value.length() - 7, base64Value.length());

        return Value1 + StringReverse(Value2) + Value3;
    }

    /**
     * Reversing the same middle slice again restores the plain Base64, because the head and tail
     * are the same seven characters on both sides. The same 14-character minimum applies.
     * Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
     * here.
     */
    public static String ZconDecode(String Value) {
        String Value1 = Value.substring(0, 7);
        String Value2 = Value.substring(7, Value.length() - 7);
        String Value3 = Value.substring(Value.length() - 7, Value.length());

        String s = StringReverse(Value2);
        String returnValue = "";
        byte[] data = Base64.decode(Value1 + s + Value3, Base64.DEFAULT);
        try {
            returnValue = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Appends chars from the last to the first, so an empty string gives an empty string.
     */
    public static String StringReverse(String Value) {
        String reverseStr = "";
        for (int i = Value.length() - 1; i >= 0; i--) {

            reverseStr += Value.charAt(i);
        }
        return reverseStr;
    }

    /**
     * Toggles membership: a value already in Config.FilterCategories is removed and any other
     * value is added. Two calls with the same value therefore restore the original membership.
     */
    public static void UpdateCategoriesFilter(String value) {

        boolean check = Config.FilterCategories.contains(value);

        if (check == true) {
            Config.FilterCategories.remove(value);
        } else {
            Config.FilterCategories.add(value);
        }
    }

    /**
     * Same toggle as UpdateCategoriesFilter, applied to Config.FilterLocations.
     */
    public static void UpdateLocationsFilter(String value) {
        boolean check = Config.FilterLocations.contains(value);
        if (check == true) {
            Config.FilterLocations.remove(value);
        } else {
            Config.FilterLocations.add(value);
        }
    }

    /**
     * Returns error_message only when the text parses and carries a nonzero error_code. It returns
     * null both for code 0 and when a field is missing or the text isn't JSON, because
     * error_message stays null then. {"error_code":5,"error_message":"x"} gives "x", while an HTML
     * page gives null.
     */
    public static String GetAPIErrorCode(String Value) {
        String result = null;
        int error_code = 999;
        String error_message = null;
        String dData;
        // Values with this prefix are unscrambled first; anything else is parsed as it is.
        if(Value.startsWith("eyJ")){
            dData = ZconDecode(Value);
        }else{
            dData = Value;
        }
        try {
            JSONObject JSONObject = new JSONObject(dData);
            error_code = JSONObject.getInt("error_code");
            error_message = JSONObject.getString("error_message");
            // These Config fields change only when both fields were read, since a missing
            // error_message throws before this line.
            Config.ERRORTITLE = error_code;
            Config.ERRORMSG = error_message;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (error_code != 0) {
            result = error_message;
        }

        return result;
    }

    private String checkErrorCode(int code) {

        String errorMessage = "";

        return errorMessage;
    }

    /**
     * Order matters. The network marker is checked first, then a server error. A markup page fails
     * JSON parsing, so it gets past the error check as null before its own "<!" test.
     * GetAPIErrorCode runs twice per call, and each run may rewrite Config's error fields.
     */
    public static boolean CheckAPI(Context context, String Value) {
        boolean result=false;
        if (Value.equals("FalseNetwork")){
            DialogHelper.ShowRemind(context,
                    context.getString(R.string.network_fail),
                    context.getString(R.string.check_network));
        }
       else if(GetAPIErrorCode(Value)!=null){
            DialogHelper.ShowAPIErrorCode(context, GetAPIErrorCode(Value));
        }
        else if(Value.startsWith("<!") == true){
            DialogHelper.ShowRemind(context,
                    context.getString(R.string.network_fail),
                    context.getString(R.string.api_error));
        }
        else if (GetAPIErrorCode(Value)==null){
            // The only true result, so callers parse further only when the response is none of the
            // cases above.
            result=true;
        }else{
            DialogHelper.ShowNetworkError(context);
        }

        return result;
    }

    /**
     * Falls back to 100 when the body isn't JSON, has no result, or the decoded result lacks an
     * integer version, so a failed parse also reads as 100.
     */
    public static int GetVersionCode(String Value) {

        int version=100;
        try {
            String result = new JSONObject(Value).getString("result");
            if (CheckLoginToken(result)){
                JSONObject JSONObject = new JSONObject(ZconDecode(result));
                version = JSONObject.getInt("version");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * status, total and contents must all be present, since all three are read before status is
     * checked. Each item maps its uid to location element 1, a comma, then element 0, so [121.5,
     * 25.0] becomes "25.0,121.5". A repeated uid keeps the last value, and a failure midway
     * returns the entries added so far.
     */
    public static Map<String, String> GetBaiduAPILBSList(String Value) {
        Map<String, String> MapInfo = new HashMap<String, String>();

        try {
            int status = new JSONObject(Value).getInt("status");
            int total = new JSONObject(Value).getInt("total");
            JSONArray dataArray = new JSONObject(Value).getJSONArray("contents");
            if (status == 0) {
                if (total > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {

                        JSONObject dataObject = dataArray.getJSONObject(i);
                        String LatLng = dataObject.getJSONArray("location").get(1) + "," + dataObject.getJSONArray("location").get(0);
                        MapInfo.put(dataObject.getString("uid"), LatLng);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return MapInfo;
    }

    /**
     * Maps each decoded locations item's location_id to "lat,lng", so lat 25.0 and lng 121.5 give
     * "25.0,121.5". Duplicate ids keep the last entry, and a missing field stops the loop with
     * earlier items kept.
     */
    public static Map<String, String> GetAPILBSList(String Value) {
        Map<String, String> MapInfo = new HashMap<String, String>();
        try {
            if (CheckLoginToken(new JSONObject(Value).getString("result"))) {
                JSONObject dataObject = new JSONObject(ZconDecode(new JSONObject(Value).getString("result")));


                JSONArray locations_array = dataObject.getJSONArray("locations");

                for (int i = 0; i < locations_array.length(); i++) {
                    String LatLng = locations_array.getJSONObject(i).getString("lat") + "," + locations_array.getJSONObject(i).getString("lng");
                    MapInfo.put(locations_array.getJSONObject(i).getString("location_id"), LatLng);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return MapInfo;
    }

    /**
     * ArrayType names the array key in the decoded result. Each element is cast to String, so a
     * number or object element throws ClassCastException, which the JSONException handler does not
     * catch.
     */
    public static List<String> GetAPIJSONArray(String ArrayType, String Value) {
        List<String> ListInfo = new ArrayList<String>();
        try {
            if (CheckLoginToken(new JSONObject(Value).getString("result"))) {
                JSONObject JSONObject = new JSONObject(ZconDecode(new JSONObject(Value).getString("result")));
                JSONArray JSONArray = JSONObject.getJSONArray(ArrayType);
                for (int i = 0; i < JSONArray.length(); i++) {

                    ListInfo.add(i, (String) JSONArray.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ListInfo;
    }

    /**
     * The decoded result holds token, age and contact fields, and the token is itself a scrambled
     * JSON object carrying user_id and the profile fields. When user_id is non-empty, the values
     * go both into the returned map and into Config, where the rest of the app reads the logged-in
     * user. An empty user_id leaves both untouched.
     */
    public static Map<String, String> GetAPIUserInfo(String Value) {

        Map<String, String> MapInfo = new HashMap<String, String>();
        try {
            JSONObject JSONObject = new JSONObject(ZconDecode(new JSONObject(Value).getString("result")));
            String token = JSONObject.getString("token");
            String type = "finish";
            // type is optional: any failure to read it keeps "finish" instead of aborting the
            // parse.
            try{
                type = JSONObject.getString("type");
            }catch (Exception e){

            }
            int age = JSONObject.getInt("age");
            String contact_mobile = JSONObject.getString("contact_mobile");
            String contact_name = JSONObject.getString("contact_name");
            JSONObject dataObject = new JSONObject(ZconDecode(token));
            if (CheckLoginToken(token)) {

                if (!dataObject.getString("user_id").equals("")) {

                    MapInfo.put("UserID", dataObject.getString("user_id"));
                    MapInfo.put("UserFullname", dataObject.getString("full_name"));
                    MapInfo.put("UserGender", dataObject.getString("gender"));
                    MapInfo.put("UserMobile", dataObject.getString("mobile"));
                    MapInfo.put("UserEmail", dataObject.getString("email"));
                    MapInfo.put("age", String.valueOf(age));
                    MapInfo.put("contact_mobile", contact_mobile);
                    MapInfo.put("contact_name", contact_name);
                    MapInfo.put("LoginToken", token);
                    MapInfo.put("type", type);

                    // Config is written after the map, so a missing user field throws before any
                    // Config field changes, though the map may already be partly filled.
                    Config.UserID = dataObject.getString("user_id");
                    Config.UserFullname = dataObject.getString("full_name");
                    Config.UserGender = dataObject.getString("gender");
                    Config.UserMobile = dataObject.getString("mobile");
                    Config.UserEmail = dataObject.getString("email");
                    Config.LoginToken = token;
                    Config.type = type;
                    Config.UserAge= String.valueOf(age);
                    Config.UserEmergencyPhone = contact_mobile;
                    Config.UserEmergencyName = contact_name;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MapInfo;
    }

    /**
     * is_accept is stored as the text "true" or "false" whenever the decoded result parses.
     * Provider fields are added only when it is true, and name is returned under full_name.
     */
    public static Map<String, String> GetAPIProviderInfo(String Value) {

        Map<String, String> MapInfo = new HashMap<String, String>();
        try {
            JSONObject JSONObject = new JSONObject(ZconDecode(new JSONObject(Value).getString("result")));
            Boolean is_accept = JSONObject.getBoolean("is_accept");
            MapInfo.put("is_accept", JSONObject.getString("is_accept"));
            if (CheckLoginToken(new JSONObject(Value).getString("result"))) {
                if (is_accept==true) {
                    JSONObject individualDataObject = JSONObject.getJSONArray("provider").getJSONObject(0);//取出第一筆資料
                    MapInfo.put("demand_id", individualDataObject.getString("demand_id"));
                    MapInfo.put("id", individualDataObject.getString("id"));
                    MapInfo.put("first_name", individualDataObject.getString("first_name"));
                    MapInfo.put("last_name", individualDataObject.getString("last_name"));
                    MapInfo.put("full_name", individualDataObject.getString("name"));
                    MapInfo.put("gender", individualDataObject.getString("gender"));
                    MapInfo.put("email", individualDataObject.getString("email"));
                    MapInfo.put("avatar", individualDataObject.getString("thumb_avatar"));
                    MapInfo.put("job_title", individualDataObject.getString("job_title"));
                    MapInfo.put("license", individualDataObject.getString("license"));
                    MapInfo.put("specialty", individualDataObject.getString("specialty"));
                    MapInfo.put("present_job", individualDataObject.getString("present_job"));
                    MapInfo.put("education", individualDataObject.getString("education"));
                    MapInfo.put("experience", individualDataObject.getString("experience"));
                    MapInfo.put("price", individualDataObject.getString("price"));
                    MapInfo.put("locations", individualDataObject.getString("locations"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MapInfo;
    }

    /**
     * is_empty comes from the outer response, and the detail fields come from the decoded result,
     * which is parsed first. If the result can't be decoded or parsed, the map stays empty without
     * even is_empty.
     */
    public static Map<String, String> GetAPIAppointmentProviderDetail(String Value) {

        Map<String, String> MapInfo = new HashMap<String, String>();
        try {
            JSONObject JSONObject = new JSONObject(Value);
            JSONObject dataObject = new JSONObject(ZconDecode(JSONObject.getString("result")));
            Boolean is_empty = JSONObject.getBoolean("is_empty");
            MapInfo.put("is_empty", JSONObject.getString("is_empty"));
            if (CheckLoginToken(JSONObject.getString("result"))) {
                if (is_empty!=true) {
                    MapInfo.put("first_name", dataObject.getString("first_name"));
                    MapInfo.put("last_name", dataObject.getString("last_name"));
                    MapInfo.put("full_name", dataObject.getString("name"));
                    MapInfo.put("gender", dataObject.getString("gender"));
                    MapInfo.put("avatar", dataObject.getString("thumb_avatar"));
                    MapInfo.put("job_title", dataObject.getString("job_title"));
                    MapInfo.put("license", dataObject.getString("license"));
                    MapInfo.put("specialty", dataObject.getString("specialty"));
                    MapInfo.put("present_job", dataObject.getString("present_job"));
                    MapInfo.put("education", dataObject.getString("education"));
                    MapInfo.put("experience", dataObject.getString("experience"));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MapInfo;
    }
    /**
     * result is neither unscrambled nor parsed here; its raw text goes under data for the caller.
     */
    public static Map<String, String> GetAppointmentList(String Value) {

        Map<String, String> MapInfo = new HashMap<String, String>();
        try {

            JSONObject JSONObject = new JSONObject(Value);
            String dataString = JSONObject.getString("result");
            Boolean is_empty = JSONObject.getBoolean("is_empty");
            MapInfo.put("is_empty", JSONObject.getString("is_empty"));
            if (CheckLoginToken(JSONObject.getString("result"))) {
                if (is_empty!=true) {
                    MapInfo.put("data", dataString);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MapInfo;
    }


    /**
     * result is parsed as plain JSON without ZconDecode. It must be a JSON object even when
     * is_empty is true, because it is parsed before is_empty is read. The fields are copied as
     * text, data keeps the array's JSON text, and a JSON null page URL comes back as "null".
     */
    public static Map<String, String> GetProviderAppointmentList(String Value) {

        Map<String, String> MapInfo = new HashMap<String, String>();
        try {
            JSONObject JSONObject = new JSONObject(Value);
            JSONObject dataObject = new JSONObject(JSONObject.getString("result"));
            Boolean is_empty = JSONObject.getBoolean("is_empty");
            MapInfo.put("is_empty", JSONObject.getString("is_empty"));
            if (CheckLoginToken(JSONObject.getString("result"))) {
                if (is_empty!=true) {

                    String ListInfo = dataObject.getString("data");
                    MapInfo.put("total", dataObject.getString("total"));
                    MapInfo.put("per_page", dataObject.getString("per_page"));
                    MapInfo.put("current_page", dataObject.getString("current_page"));
                    MapInfo.put("last_page", dataObject.getString("last_page"));
                    MapInfo.put("next_page_url", dataObject.getString("next_page_url"));
                    MapInfo.put("prev_page_url", dataObject.getString("prev_page_url"));
                    MapInfo.put("from", dataObject.getString("from"));
                    MapInfo.put("to", dataObject.getString("to"));
                    MapInfo.put("data", ListInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MapInfo;
    }
    /**
     * Same pagination copy as GetProviderAppointmentList, but result is unscrambled before
     * parsing.
     */
    public static Map<String, String> GetAlreadyPayList(String Value) {

        Map<String, String> MapInfo = new HashMap<String, String>();
        try {
            JSONObject JSONObject = new JSONObject(Value);
            JSONObject dataObject = new JSONObject(ZconDecode(JSONObject.getString("result")));
            Boolean is_empty = JSONObject.getBoolean("is_empty");
            MapInfo.put("is_empty", JSONObject.getString("is_empty"));
            if (CheckLoginToken(JSONObject.getString("result"))) {
                if (is_empty!=true) {

                    String ListInfo = dataObject.getString("data");
                    MapInfo.put("total", dataObject.getString("total"));
                    MapInfo.put("per_page", dataObject.getString("per_page"));
                    MapInfo.put("current_page", dataObject.getString("current_page"));
                    MapInfo.put("last_page", dataObject.getString("last_page"));
                    MapInfo.put("next_page_url", dataObject.getString("next_page_url"));
                    MapInfo.put("prev_page_url", dataObject.getString("prev_page_url"));
                    MapInfo.put("from", dataObject.getString("from"));
                    MapInfo.put("to", dataObject.getString("to"));
                    MapInfo.put("data", ListInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MapInfo;
    }
    /**
     * Same as GetProviderAppointmentList; result is plain JSON.
     */
    public static Map<String, String> GetDemandList(String Value) {

        Map<String, String> MapInfo = new HashMap<String, String>();
        try {
            JSONObject JSONObject = new JSONObject(Value);
            JSONObject dataObject = new JSONObject(JSONObject.getString("result"));
            Boolean is_empty = JSONObject.getBoolean("is_empty");
            MapInfo.put("is_empty", JSONObject.getString("is_empty"));
            if (CheckLoginToken(JSONObject.getString("result"))) {
                if (is_empty!=true) {

                    String ListInfo = dataObject.getString("data");
                    MapInfo.put("total", dataObject.getString("total"));
                    MapInfo.put("per_page", dataObject.getString("per_page"));
                    MapInfo.put("current_page", dataObject.getString("current_page"));
                    MapInfo.put("last_page", dataObject.getString("last_page"));
                    MapInfo.put("next_page_url", dataObject.getString("next_page_url"));
                    MapInfo.put("prev_page_url", dataObject.getString("prev_page_url"));
                    MapInfo.put("from", dataObject.getString("from"));
                    MapInfo.put("to", dataObject.getString("to"));
                    MapInfo.put("data", ListInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MapInfo;
    }
    /**
     * Same as GetProviderAppointmentList; result is plain JSON.
     */
    public static Map<String, String> GetMyAppointmentList(String Value) {

        Map<String, String> MapInfo = new HashMap<String, String>();
        try {
            JSONObject JSONObject = new JSONObject(Value);
            JSONObject dataObject = new JSONObject(JSONObject.getString("result"));
            Boolean is_empty = JSONObject.getBoolean("is_empty");
            MapInfo.put("is_empty", JSONObject.getString("is_empty"));
            if (CheckLoginToken(JSONObject.getString("result"))) {
                if (is_empty!=true) {

                    String ListInfo = dataObject.getString("data");
                    MapInfo.put("total", dataObject.getString("total"));
                    MapInfo.put("per_page", dataObject.getString("per_page"));
                    MapInfo.put("current_page", dataObject.getString("current_page"));
                    MapInfo.put("last_page", dataObject.getString("last_page"));
                    MapInfo.put("next_page_url", dataObject.getString("next_page_url"));
                    MapInfo.put("prev_page_url", dataObject.getString("prev_page_url"));
                    MapInfo.put("from", dataObject.getString("from"));
                    MapInfo.put("to", dataObject.getString("to"));
                    MapInfo.put("data", ListInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MapInfo;
    }

    /**
     * The decoded result is logged before is_empty is checked. Only status is copied, and only
     * when is_empty is false.
     */
    public static Map<String, String> GetPayInfo(String Value) {

        Map<String, String> MapInfo = new HashMap<String, String>();
        try {
            JSONObject JSONObject = new JSONObject(Value);
            JSONObject dataObject = new JSONObject(ZconDecode(JSONObject.getString("result")));
            Log.i("ZconDecode_Json",dataObject.toString());
            Boolean is_empty = JSONObject.getBoolean("is_empty");
            MapInfo.put("is_empty", JSONObject.getString("is_empty"));
            if (CheckLoginToken(new JSONObject(Value).getString("result"))) {
                if (is_empty!=true) {

                    MapInfo.put("status", dataObject.getString("status"));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MapInfo;
    }

    /**
     * Returns true for every non-null value; null throws NullPointerException from startsWith.
     */
    public static boolean CheckLoginToken(String value){
        if(value.startsWith("eyJ")){
        }
        return true;
    }

}
