/*
 * Drives the demand flow. The map screen takes a first location fix, shows nearby providers and
 * fills in the address. The demand form then sends a category, a price level and a consultation
 * type. The matched provider is either paid through PaymentProvider or recalled. A Robolectric
 * shadow replaces Geocoder, so every point resolves to a fixed Taipei address carrying its
 * coordinates. openMapAt must run before anything reads `map`; fillDemand builds on it to reach
 * the form, and sendDemand submits the form and returns the intent it starts.
 */
package com.solrino.flyingsoul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.solrino.Utility.DialogUtility.mDialogCustom;
import com.solrino.module.Config;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import payment.PaymentProvider;

/**
 * Registers the geocoder shadow for every test in this class.
 */
@org.robolectric.annotation.Config(shadows = DemandTest.TaipeiGeocoder.class)
public class DemandTest extends AppTestBase {

    /** The host's geocoding service: every point is in Taipei. */
    @Implements(Geocoder.class)
    public static class TaipeiGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Always returns exactly one address and ignores maxResults. ROOT locale formatting
            // gives four decimals: 25.03, 121.50 becomes "(25.0300, 121.5000)", which the first
            // test checks.
            Address address = new Address(Locale.TAIWAN);
            address.setAddressLine(0, String.format(Locale.ROOT, "台北市中正區 (%.4f, %.4f)", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    private Main2Activity main;
    /**
     * The map of the map view, read in openMapAt after the activity opens.
     */
    private BaiduMap map;

    /** Logs in, opens the map and gives the device its first location fix. */
    private void openMapAt(double latitude, double longitude) throws Exception {
        main = open(Main2Activity.class, logIn());
        map = ((MapView) main.findViewById(R.id.frg_map)).getMap();
        // The fix sets accuracy, time and elapsed-realtime nanos as well as position. It is then
        // fed in through the location manager's shadow.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The map is ready once the progress dialog is gone and the address field has been filled
        // from the geocoder.
        await(() -> !mDialogCustom.waitProgressDialog.isShowing() && text(main, R.id.et_lbs_address).length() > 0);
    }

    private FillDemandActivity fillDemand() throws Exception {
        openMapAt(25.03, 121.50);
        // call_btn starts the form. The intent is checked first and then used to open it.
        main.findViewById(R.id.call_btn).performClick();
        Intent intent = awaitStarted(main);
        assertEquals(FillDemandActivity.class.getName(), intent.getComponent().getClassName());
        return open(FillDemandActivity.class, intent);
    }

    /**
     * Selects category and price level by spinner position, picks online for consultType 0 and
     * offline for any other value, then submits and returns the intent the form starts.
     */
    private Intent sendDemand(FillDemandActivity demand, int category, int level, int consultType) throws Exception {
        ((Spinner) demand.findViewById(R.id.demand_type_spinner)).setSelection(category);
        ((Spinner) demand.findViewById(R.id.demand_price_spinner)).setSelection(level);
        ((RadioGroup) demand.findViewById(R.id.cousult_type_radio_group)).check(consultType == 0 ? R.id.cousult_online : R.id.cousult_offline);
        demand.findViewById(R.id.define_call_btn).performClick();
        return awaitStarted(demand);
    }

    @Test
    public void firstFixLoadsNearbyProvidersAndLongPressReloadsAroundThePoint() throws Exception {
        openMapAt(25.03, 121.50);
        // Taipei and Banqiao are near; Hsinchu is not
        assertEquals(2, map.getOverlays().size());
        // Two markers appear for the two providers near the fix. DemandLBSListItem may hold their
        // ids in either order, so the replace turns "[2, 1]" into "[1, 2]" before comparing.
        assertEquals("[1, 2]", String.valueOf(Config.DemandLBSListItem).replace("2, 1", "1, 2"));
        // The form's choices are loaded with the providers: three categories and two price levels.
        assertEquals(3, Config.DemandTypeList.size());
        assertEquals(2, Config.DemandPriceList.size());
        assertTrue(text(main, R.id.et_lbs_address).startsWith("台北市中正區 (25.0300, 121.5000)"));

        MapView view = (MapView) main.findViewById(R.id.frg_map);
        // A touch 100 px above the centre marks the press point, and the long click reloads around
        // it. This adds a third marker whose latitude is north of the fix and whose longitude is
        // unchanged.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f - 100, 0));
        view.performLongClick();
        await(() -> map.getOverlays().size() == 3);
        MarkerOptions pressed = map.getOverlays().get(0);
        assertTrue(pressed.getPosition().latitude > 25.03);
        assertEquals(121.50, pressed.getPosition().longitude, 1e-6);

        // Moves the map away. my_location_btn must return it to the fix at zoom 17.
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(0, 0)));
        main.findViewById(R.id.my_location_btn).performClick();
        assertEquals(25.03, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(17f, map.getMapStatus().zoom, 0);
    }

    @Test
    public void demandFindsAProviderNearbyOrTellsThereIsNone() throws Exception {
        FillDemandActivity demand = fillDemand();
        // family issues at the first level: only the Hsinchu provider, who is not near
        ((Spinner) demand.findViewById(R.id.demand_type_spinner)).setSelection(2);
        ((RadioGroup) demand.findViewById(R.id.cousult_type_radio_group)).check(R.id.cousult_offline);
        // For this category, only a provider far from the fix qualifies, so the form shows a
        // no_provider alert instead of a match.
        demand.findViewById(R.id.define_call_btn).performClick();
        assertEquals(demand.getString(R.string.no_provider), String.valueOf(shadowOf((AlertDialog) awaitDialog()).getTitle()));

        // Category 0, level 0, offline finds the first provider. Config.ProviderInfo and
        // Config.PlaceNameList then hold her data and her two locations.
        Intent found = sendDemand(demand, 0, 0, 1);
        assertEquals(ProviderDetailActivity.class.getName(), found.getComponent().getClassName());
        assertEquals("林小華", Config.ProviderInfo.get("full_name"));
        assertEquals(java.util.Arrays.asList("台北館", "板橋館"), Config.PlaceNameList);
    }

    @Test
    public void onlineConsultingNeedsTheV2ClientOrOffersItsDownload() throws Exception {
        FillDemandActivity demand = fillDemand();
        ((RadioGroup) demand.findViewById(R.id.cousult_type_radio_group)).check(R.id.cousult_online);
        // Without the client installed, an online demand offers a download. The neutral button
        // starts an install intent whose file is an archive with "com.v2.phone" in its
        // AndroidManifest.xml entry, found by reading the entry's raw bytes as text.
        demand.findViewById(R.id.define_call_btn).performClick();
        AlertDialog download = (AlertDialog) awaitDialog();
        assertEquals(demand.getString(R.string.please_download_v2), message(download));
        download.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent install = awaitStarted(demand);
        try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
            assertTrue(new String(apk.getInputStream(apk.getEntry("AndroidManifest.xml")).readAllBytes()).contains("com.v2.phone"));
        }

        // Once the client is installed, the same online demand reaches the provider detail screen.
        installV2();
        assertEquals(ProviderDetailActivity.class.getName(), sendDemand(demand, 0, 0, 0).getComponent().getClassName());
    }

    @Test
    public void providerFoundIsPaidThroughThePaymentProviderOrRecalled() throws Exception {
        FillDemandActivity demand = fillDemand();
        ProviderDetailActivity provider = open(ProviderDetailActivity.class, sendDemand(demand, 0, 0, 1));
        assertEquals("林小華", text(provider, R.id.provider_full_name));
        // The price line wraps 800 in the price and price_unit strings.
        assertEquals(provider.getString(R.string.price) + "800" + provider.getString(R.string.price_unit), text(provider, R.id.provider_price));
        ((Spinner) provider.findViewById(R.id.provider_place_spinner)).setSelection(1);

        // The first payment is refused. lastOrder records the order: its fourth entry is 15
        // characters long and its third is the price, "800.0".
        provider.findViewById(R.id.pay_btn).performClick();
        assertEquals(provider.getString(R.string.pay_unsuccess), message(awaitDialog()));
        assertEquals(15, PaymentProvider.lastOrder[3].length());
        assertEquals("800.0", PaymentProvider.lastOrder[2]);

        // With payment answered as paid, the screen opens the history at view 3, tab 0.
        PaymentProvider.answerPaidForTest(true);
        provider.findViewById(R.id.pay_btn).performClick();
        Intent history = awaitStarted(provider);
        assertEquals(Main2Activity.class.getName(), history.getComponent().getClassName());
        assertEquals(3, history.getIntExtra("view_position", 0));
        assertEquals(0, history.getIntExtra("tab_position", -1));

        // a second demand from the same provider is recalled: the provider is not offered again
        ProviderDetailActivity second = open(ProviderDetailActivity.class, sendDemand(demand, 0, 0, 1));
        // Recalling the provider finishes the screen. Submitting the form again then finds no
        // provider, because the recalled one is not offered again.
        second.findViewById(R.id.recall_btn).performClick();
        await(second::isFinishing);
        demand.findViewById(R.id.define_call_btn).performClick();
        assertEquals(demand.getString(R.string.no_provider), String.valueOf(shadowOf((AlertDialog) awaitDialog()).getTitle()));
    }
}
