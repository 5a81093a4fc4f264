/*
 * Drives the appointment flows under Robolectric through the app's own screens: the provider list
 * reached from the drawer, the search screen that filters it, the provider detail with its paged
 * time slots, and the two history tabs of demand orders and bookings. The helpers share `main` and
 * its controller, so a later call to appointments() reuses the same screen and keeps the filters
 * set by tick(). tick() pauses and resumes that controller around the search screen. Rows are
 * always built straight from a list's adapter, and a second page is reached by scrolling the list
 * to its end.
 */
package com.solrino.flyingsoul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrino.Utility.AsyncTaskUtility.WebServiceAPI;
import com.solrino.domain.BitmapLoad;
import com.solrino.module.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import payment.PaymentProvider;

/**
 * NATIVE graphics mode makes bitmaps hold real decoded pixels, which awaitOwnAvatars compares. The
 * qualifier gives a tall window for the lists.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h2000dp")
public class AppointmentTest extends AppTestBase {
    /**
     * Shared by the helpers. It is null until appointments() first builds it, and history()
     * replaces it with a freshly opened activity.
     */
    private Main2Activity main;
    /**
     * Kept so that tick() can pause and resume the same activity that appointments() built.
     */
    private ActivityController<Main2Activity> mainScreen;

    /**
     * Passing no convertView makes the adapter build a new row from its current data, so a row can
     * be read whether or not it is on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Selects the last row, then measures and lays out the list at 720 by 4000 px so the selection
     * takes effect. It then reports an idle scroll state to the list's own scroll listener. The
     * tests expect the next page to arrive after this, for example going from 5 to 9 slots.
     */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits until each cached avatar is the one its row's provider has on the service. */
    private static void awaitOwnAvatars(final List<BitmapLoad> cache, final List<String> urls) throws Exception {
        // Fetches each URL directly and keeps the pixel at (1, 1) as that position's reference
        // colour. The check is positional: cache entry i must match urls entry i.
        final List<Integer> expected = new ArrayList<>();
        for (String url : urls) {
            expected.add(WebServiceAPI.getBitmapFromURL(url).getPixel(1, 1));
        }
        // Retries until every entry holds a bitmap of the matching colour. A null bitmap means
        // that row's avatar has not loaded yet, so the condition stays false.
        await(() -> {
            for (int i = 0; i < urls.size(); i++) {
                Bitmap bitmap = cache.get(i).getBitmap();
                if (bitmap == null || bitmap.getPixel(1, 1) != expected.get(i)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Opens the appointment screen from the drawer; returns its provider list once loaded. */
    private ListView appointments() throws Exception {
        // The activity is built only once per test, so a second call, such as the one after
        // tick(), only navigates again and keeps the filters in force.
        if (main == null) {
            mainScreen = Robolectric.buildActivity(Main2Activity.class, logIn()).setup();
            main = mainScreen.get();
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.ic_appointment, 0);
        // Waits for the adapter as well as the view, because the list exists before its data is
        // loaded.
        await(() -> main.findViewById(R.id.listView) != null && ((ListView) main.findViewById(R.id.listView)).getAdapter() != null);
        return (ListView) main.findViewById(R.id.listView);
    }

    /**
     * Collects names in adapter order, so an equality check covers both which providers are listed
     * and their order.
     */
    private List<String> names(ListView providers) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < providers.getCount(); i++) {
            names.add(text(row(providers, i), R.id.providers_fullname));
        }
        return names;
    }

    /** Ticks or unticks a location or category on the search screen, then goes back. */
    private void tick(int listId, int position) throws Exception {
        // The fab opens the search screen. Main is paused while the search screen is in front and
        // resumed after it finishes, which is the lifecycle the assertions after tick() depend on.
        main.findViewById(R.id.fab).performClick();
        mainScreen.pause();
        SearchActivity search = open(SearchActivity.class, awaitStarted(main));
        ListView list = (ListView) search.findViewById(listId);
        // Location rows mark their state with stores_check and category rows with
        // categories_check.
        int check = listId == R.id.listView_localtions ? R.id.stores_check : R.id.categories_check;
        int before = row(list, position).findViewById(check).getVisibility();
        row(list, position).performClick();
        // A click must flip the mark, so ticking the same row twice restores the original filter.
        assertEquals(before == View.VISIBLE ? View.INVISIBLE : View.VISIBLE, row(list, position).findViewById(check).getVisibility());
        search.finish();
        mainScreen.resume();
    }

    @Test
    public void appointmentListFollowsTheSearchFilterWithEachProvidersOwnAvatar() throws Exception {
        ListView providers = appointments();
        // With no filter, all three providers are listed in the order the service returns them.
        assertEquals(Arrays.asList("林小華", "陳志明", "張雅婷"), names(providers));
        // A provider's locations, and likewise its categories, are joined with commas in a single
        // text view.
        assertEquals("台北館,板橋館", text(row(providers, 0), R.id.providers_locations_name));
        assertEquals("情緒壓力,人際關係", text(row(providers, 0), R.id.providers_categories_name));
        // Config.cachBitmap is compared index by index with Config.ProvidersAvatar, so each row's
        // avatar must belong to that row's provider.
        awaitOwnAvatars(Config.cachBitmap, Config.ProvidersAvatar);

        tick(R.id.listView_localtions, 2); // 新竹館
        // Ticking only the third location leaves just the third provider.
        assertEquals(Arrays.asList("張雅婷"), names(providers));
        // After the list narrows, the cache must line up with the new rows, so the remaining row
        // cannot keep the avatar of the old row 0.
        awaitOwnAvatars(Config.cachBitmap, Config.ProvidersAvatar);

        tick(R.id.listView_localtions, 2); // untick 新竹館
        tick(R.id.listView_localtions, 0); // 台北館: only the provider who works there, not those after her
        assertEquals(Arrays.asList("林小華"), names(providers));
        tick(R.id.listView_categories, 2); // or 家庭婚姻
        // Location and category ticks widen the result, so adding a category brings all three
        // providers back. The list view is fetched again through the drawer.
        assertEquals(Arrays.asList("林小華", "陳志明", "張雅婷"), names(providers = appointments()));

        // A click starts the detail screen and stores the row's position in
        // Config.ProviderPosition. Row 1 maps to provider id "2" in Config.ProvidersID.
        row(providers, 1).performClick();
        assertEquals(AppointmentDetailActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
        assertEquals("2", Config.ProvidersID.get(Config.ProviderPosition));
    }

    @Test
    public void providerSlotsPageAndAreBookedPaidAndCancelled() throws Exception {
        // Opens the detail screen of the first provider.
        row(appointments(), 0).performClick();
        final AppointmentDetailActivity detail = open(AppointmentDetailActivity.class, awaitStarted(main));
        await(() -> text(detail, R.id.provider_full_name).equals("林小華"));
        // The license line is the localized prefix string followed by the number from the data.
        assertEquals(detail.getString(R.string.license) + "諮心字第000101號", text(detail, R.id.provider_license));
        ((TabHost) detail.findViewById(R.id.tabHost)).setCurrentTab(1);

        final ListView slots = (ListView) detail.findViewById(R.id.listView_provider_appointment);
        // The first page holds five slots. After scrolling, the list holds nine: three days of
        // three times each.
        await(() -> slots.getCount() == 5);
        scrollToEnd(slots);
        await(() -> slots.getCount() == 9); // three days of 10:00, 14:00 and 16:00
        // Row 0 is free to book, and row 3 is already booked but unpaid.
        assertEquals(detail.getString(R.string.can_reservation), text(row(slots, 0), R.id.appointment_status));
        assertEquals(detail.getString(R.string.not_pay), text(row(slots, 3), R.id.appointment_status));

        // In the booking dialog, choosing an offline consultation at the second location and
        // pressing PayBtn books the slot. Row 0 then shows not_pay.
        row(slots, 0).performClick();
        Dialog booking = ShadowDialog.getLatestDialog();
        ((RadioGroup) booking.findViewById(R.id.cousult_type_radio_group)).check(R.id.cousult_offline);
        ((Spinner) booking.findViewById(R.id.locations_spinner)).setSelection(1);
        booking.findViewById(R.id.PayBtn).performClick();
        await(() -> text(row(slots, 0), R.id.appointment_status).equals(detail.getString(R.string.not_pay)));

        row(slots, 0).performClick(); // booked face to face just now
        // The payment is refused here. PaymentProvider.lastOrder keeps what was sent: its second
        // entry names the offline consultation, and its third is the price as a float string,
        // "800.0".
        ShadowDialog.getLatestDialog().findViewById(R.id.PayBtn).performClick();
        assertEquals(detail.getString(R.string.pay_unsuccess), message(awaitDialog()));
        assertTrue(PaymentProvider.lastOrder[1].contains(detail.getString(R.string.offline_consulting)));
        assertEquals("800.0", PaymentProvider.lastOrder[2]);

        row(slots, 0).performClick();
        // CloseBtn in the dialog cancels the booking, and the slot becomes bookable again.
        ShadowDialog.getLatestDialog().findViewById(R.id.CloseBtn).performClick();
        await(() -> text(row(slots, 0), R.id.appointment_status).equals(detail.getString(R.string.can_reservation)));

        // Switches from the three-day range to the week in quick succession. After 1.5 s the list
        // must still show the week's first page of five, not the three-day slots. Scrolling then
        // brings the week to ten.
        detail.findViewById(R.id.days_btn1).performClick();
        detail.findViewById(R.id.days_btn2).performClick(); // before the 3 days came: the week alone
        // The fixed 1.5 s of wall time gives a late response for the earlier range time to arrive
        // before the count is checked.
        final long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(5, ((ListView) detail.findViewById(R.id.listView_provider_appointment)).getCount());
        final ListView week = (ListView) detail.findViewById(R.id.listView_provider_appointment);
        scrollToEnd(week);
        await(() -> week.getCount() == 10);
    }

    /** Opens the history screen on the given tab; returns its list once the first page is in. */
    private ListView history(int tab, int listId) throws Exception {
        // view_position 3 and tab_position select the history screen and its tab at launch. The
        // title check confirms the fourth drawer entry was opened.
        Intent intent = logIn();
        intent.putExtra("view_position", 3);
        intent.putExtra("tab_position", tab);
        main = open(Main2Activity.class, intent);
        // Returns only after the first page of five rows is in.
        await(() -> main.findViewById(listId) != null && ((ListView) main.findViewById(listId)).getCount() == 5);
        assertEquals(tab, ((TabHost) main.findViewById(R.id.tabHost)).getCurrentTab());
        assertEquals(main.getResources().getStringArray(R.array.nav_drawer_items)[3], text(main, R.id.TxtTitle));
        return (ListView) main.findViewById(listId);
    }

    /**
     * Fills the rating and comment of the most recent dialog, then confirms it.
     */
    private static void rate(float stars) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.evaluation_comment)).setText("謝謝");
        dialog.findViewById(R.id.ConfirmBtn).performClick();
    }

    @Test
    public void demandOrdersPageOpenTheV2RoomAndAreRated() throws Exception {
        // Tab 0 holds the demand orders. Its second page adds one row, for six in total.
        final ListView orders = history(0, R.id.listView_demand);
        scrollToEnd(orders);
        await(() -> orders.getCount() == 6);
        // The V2 client must be installed before its room can open. The started intent targets
        // com.v2.phone and carries the order's room id and password as extras.
        installV2();
        View online = row(orders, 5); // the order in progress online came with the second page
        assertEquals(main.getString(R.string.accept_invite), text(online, R.id.option_btn));
        online.findViewById(R.id.option_btn).performClick();
        Intent room = awaitStarted(main);
        assertEquals("com.v2.phone", room.getComponent().getPackageName());
        assertEquals("8801", room.getStringExtra("room_id"));
        assertEquals("3721", room.getStringExtra("password"));

        // After a rating is confirmed from the dialog, the order's button changes to
        // already_finish.
        row(orders, 2).findViewById(R.id.option_btn).performClick(); // waiting for a rating
        rate(4);
        await(() -> text(row(orders, 2), R.id.option_btn).equals(main.getString(R.string.already_finish)));
    }

    @Test
    public void bookingsPageAreRatedOpenTheirDetailAndAreNotPaidByTheService() throws Exception {
        final ListView bookings = history(1, R.id.listView_myappointment);
        scrollToEnd(bookings);
        await(() -> bookings.getCount() == 6);
        // Expected avatar URLs for the six bookings in row order, built from each booking's
        // provider id.
        final List<String> avatars = new ArrayList<>();
        for (int provider : new int[]{3, 2, 1, 1, 2, 3}) {
            avatars.add("http://www.service.example/avatars/" + provider + ".png");
        }
        // Builds every row once before waiting, so that each position of Config.cachBitmap_History
        // can be compared with its URL.
        for (int i = 0; i < 6; i++) {
            row(bookings, i);
        }
        awaitOwnAvatars(Config.cachBitmap_History, avatars);

        row(bookings, 2).findViewById(R.id.pay_btn).performClick(); // not paid yet: the service does not pay it
        // The payment is refused, and the row's status still ends with not_pay.
        assertEquals(main.getString(R.string.pay_unsuccess), message(awaitDialog()));
        assertTrue(text(row(bookings, 2), R.id.appointment_status).endsWith(main.getString(R.string.not_pay)));

        installV2();
        // This booking opens its own room, with id "9902".
        row(bookings, 3).findViewById(R.id.openV2_btn).performClick(); // in progress online
        assertEquals("9902", awaitStarted(main).getStringExtra("room_id"));

        row(bookings, 4).findViewById(R.id.evaluation_btn).performClick(); // waiting for a rating
        // A 3.5-star rating moves the booking's status to already_finish.
        rate(3.5f);
        await(() -> text(row(bookings, 4), R.id.appointment_status).endsWith(main.getString(R.string.already_finish)));

        row(bookings, 5).performClick(); // rated, from the second page
        // The detail of a rated booking shows the stored 4.5 stars and comment, and hides
        // evaluation_btn.
        AppointmentProviderDetailActivity rated = open(AppointmentProviderDetailActivity.class, awaitStarted(main));
        assertEquals(4.5f, ((RatingBar) rated.findViewById(R.id.ratingbar_Small)).getRating(), 0);
        assertEquals("很有幫助", text(rated, R.id.evaluation_comment));
        assertEquals(View.GONE, rated.findViewById(R.id.evaluation_btn).getVisibility());
    }

    @Test
    public void bookingDetailOpensInAnyStatusAndRatesOneWaitingForIt() throws Exception {
        ListView bookings = history(1, R.id.listView_myappointment);
        // A row click opens the detail screen whatever the booking's status.
        row(bookings, 0).performClick(); // booked, not rated
        AppointmentProviderDetailActivity booked = open(AppointmentProviderDetailActivity.class, awaitStarted(main));
        assertEquals("張雅婷", text(booked, R.id.provider_full_name));
        // A booked, unrated booking shows an empty comment and no button to rate.
        assertEquals("", text(booked, R.id.evaluation_comment));
        assertEquals(View.GONE, booked.findViewById(R.id.evaluation_btn).getVisibility());

        row(bookings, 4).performClick();
        final AppointmentProviderDetailActivity waiting = open(AppointmentProviderDetailActivity.class, awaitStarted(main));
        ((RatingBar) waiting.findViewById(R.id.ratingbar_Small)).setRating(5);
        waiting.findViewById(R.id.evaluation_btn).performClick();
        // After rating on the detail screen, the button hides and the bar becomes an indicator
        // only, so the rating cannot be changed again.
        await(() -> waiting.findViewById(R.id.evaluation_btn).getVisibility() == View.GONE);
        assertTrue(((RatingBar) waiting.findViewById(R.id.ratingbar_Small)).isIndicator());
    }
}
