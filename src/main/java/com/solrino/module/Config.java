/*
 * Holds mutable static fields that activities, fragments, receivers and helpers read and write
 * directly instead of passing values through intents or arguments. Nothing here synchronizes
 * access. Values last for the life of the process until something overwrites or clears them. That
 * is why AppTestBase resets the send times, filters, tab index and related state before every
 * test. Readers must expect defaults such as empty strings, empty lists, zeros or null until
 * another part of the app fills a field in.
 */
package com.solrino.module;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.solrino.domain.BitmapLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's shared state: what the screens hand to each other, the cached user and the last
 * service error.
 */
public class Config {

    public static boolean DebugMode = false;

    //SMS / e-mail code resend: minutes between two sends, and the time of the last send
    public static int SENDSOPTIME = 5;
    /**
     * AppTestBase resets both to empty before each test, so no resend cooldown carries over
     * between tests.
     */
    public static String SendMobileTime = "";
    public static String SendEmailTime = "";

    //last service error
    public static int ERRORTITLE;
    public static String ERRORMSG;

    //cache read by CacheHelper.UploadCache
    public static Map<String, ?> CacheInfo = new HashMap<String, Object>();

    //user
    public static String UserAccount, UserPassword, UserID, UserFullname, UserGender, UserMobile, UserEmail;
    public static String UserAge, UserEmergencyName, UserEmergencyPhone;
    public static String LoginToken;
    public static String type;

    //map and demand
    public static final Handler mHandler = new Handler(Looper.getMainLooper());
    public static Runnable mRunnable;
    public static LatLng mLocationLatLng;
    public static double consultLat, consultLng;
    public static String consultAddress;
    public static String DemandLBSListItem;
    public static List<String> DemandTypeList = new ArrayList<String>();
    public static List<String> DemandPriceList = new ArrayList<String>();
    public static int DemandConsultPrice, DemandCategory, DemandConsultType;
    public static boolean isDamand = false;
    public static Map<String, String> ProviderInfo = new HashMap<String, String>();
    public static List<String> PlaceIDList = new ArrayList<String>();
    public static List<String> PlaceNameList = new ArrayList<String>();

    //history tab to open after paying
    public static int MAIN_TABPOINT = 0;
    public static String PushExtras;

    //appointment list and search filter
    public static ArrayList<String> StoresID = new ArrayList<String>();
    public static ArrayList<String> StoresName = new ArrayList<String>();
    public static ArrayList<String> StoresAddress = new ArrayList<String>();
    public static ArrayList<String> StoresLat = new ArrayList<String>();
    public static ArrayList<String> StoresLng = new ArrayList<String>();
    public static ArrayList<Boolean> StoresCheck = new ArrayList<Boolean>();
    public static ArrayList<String> CategoriesID = new ArrayList<String>();
    public static ArrayList<String> CategoriesName = new ArrayList<String>();
    public static ArrayList<Boolean> CategoriesCheck = new ArrayList<Boolean>();
    public static List<String> FilterLocations = new ArrayList<String>();
    public static List<String> FilterCategories = new ArrayList<String>();
    public static ArrayList<String> ProvidersID = new ArrayList<String>();
    public static ArrayList<String> ProvidersFullName = new ArrayList<String>();
    public static ArrayList<String> ProvidersJobTitle = new ArrayList<String>();
    public static ArrayList<String> ProvidersAvatar = new ArrayList<String>();
    public static ArrayList<String> ProvidersLocationsID = new ArrayList<String>();
    public static ArrayList<String> ProvidersLocationsName = new ArrayList<String>();
    public static ArrayList<String> ProvidersLocationsDetailName = new ArrayList<String>();
    public static ArrayList<String> ProvidersCategoriesName = new ArrayList<String>();
    public static List<BitmapLoad> cachBitmap = new ArrayList<BitmapLoad>();
    public static List<BitmapLoad> cachBitmap_History = new ArrayList<BitmapLoad>();

    //provider slots
    public static int ProviderPosition;
    public static Map<String, String> ProviderDetailInfo = new HashMap<String, String>();

    /**
     * The booking a history row hands to AppointmentProviderDetailActivity.
     */
    public static class AppointmentProviderDetail {
        /**
         * Every field is static, so only one booking is held at a time and the next one handed
         * over overwrites it.
         */
        public static String AppointmentID, ProviderFullname, ProviderJobTitle, ProviderAvatar;
        public static String AppointmentStatus, AppointmentStartTime, AppointmentDuration, AppointmentPrice;
        public static String AppointmentConsultTypeID, AppointmentConsultTypeName;
        public static String AppointmentLocationID, AppointmentLocationName, AppointmentLocationAddress;
        public static String AppointmentEvaluationID, AppointmentEvaluationScore, AppointmentEvaluationComment;
    }
}
