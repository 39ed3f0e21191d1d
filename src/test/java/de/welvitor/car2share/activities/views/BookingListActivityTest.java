package de.welvitor.car2share.activities.views;

import static de.welvitor.car2share.JobsASupport.assertLoggedOut;
import static de.welvitor.car2share.JobsASupport.await;
import static de.welvitor.car2share.JobsASupport.click;
import static de.welvitor.car2share.JobsASupport.dialog;
import static de.welvitor.car2share.JobsASupport.driver;
import static de.welvitor.car2share.JobsASupport.login;
import static de.welvitor.car2share.JobsASupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import de.welvitor.car2share.JobsASupport;
import de.welvitor.car2share.R;
import de.welvitor.car2share.SessionManager.SessionManager;
import de.welvitor.car2share.activities.fragments.MyBookingListFragment;
import de.welvitor.car2share.activities.views.disposition_process.BookingDetailsActivity;
import de.welvitor.car2share.activities.views.key_exchange_process.BookingDetailsDriversActivity;
import de.welvitor.car2share.activities.views.key_exchange_process.OngoingActivity;
import de.welvitor.car2share.backend.BackendServer;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.rest.RestClient;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingListActivityTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = JobsASupport.start();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** C2: a kept session opens the list while the backend is unreachable (empty state), a pull loads it, taps route by state. */
    @Test
    public void myBookingsLoadOnPullAndRouteTapsByState() throws Exception {
        JobsASupport.session("max.driver@car2share.test", "driver123");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(RestClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        BookingListActivity activity = Robolectric.buildActivity(BookingListActivity.class).setup().get();
        await(() -> dialog(activity.getString(R.string.No_Connection)) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_booking_list_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.today_message).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.materialTabHost).getVisibility());
        assertEquals("MF", text(activity, R.id.profileTv));
        assertEquals(View.GONE, activity.findViewById(R.id.tosLayout).getVisibility());

        System.setProperty(RestClient.BASE_URL_PROPERTY, server.getBaseUrl());
        SwipeRefreshLayout swipe = JobsASupport.pull(activity, MyBookingListFragment.class, R.id.swipeMyBookingList);
        await(() -> !swipe.isRefreshing());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_booking_list_layout).getVisibility());
        RecyclerView list = activity.findViewById(R.id.bookingListRv);
        assertEquals(2, list.getAdapter().getItemCount());
        View released = row(list, 0);
        assertEquals("Invalidenstraße 1", text(released, R.id.street));
        assertEquals("10115", text(released, R.id.postCode));
        assertTrue(text(released, R.id.startTime).matches("\\d\\d:\\d\\d"));

        click(released);
        assertEquals("booking-driver-released", booking(next(activity), OngoingActivity.class));
        click(row(list, 1));
        assertEquals("booking-driver-today", booking(next(activity), BookingDetailsDriversActivity.class));
    }

    /** C3: a disponent's second tab lists today's created, not disposed Tiramizoo bookings; a tap opens their details. */
    @Test
    public void dispositionTabListsOpenTiramizooBookings() {
        BookingListActivity activity = login("dora.disponent@car2share.test", "disponent123");
        ViewGroup tabs = activity.findViewById(R.id.materialTabHost);
        assertEquals(2, tabs.getChildCount());
        assertEquals(activity.getResources().getStringArray(R.array.tabs_booking_list)[1], ((TextView) tabs.getChildAt(1)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        assertTrue(tabs.getChildAt(1).isSelected());
        click(tabs.getChildAt(0));
        assertEquals(0, pager.getCurrentItem());
        click(tabs.getChildAt(1));
        assertEquals(1, pager.getCurrentItem());

        RecyclerView list = activity.findViewById(R.id.bookingListDispositionRv);
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Invalidenstraße 1", text(row(list, 1), R.id.street));
        click(row(list, 0));
        Intent intent = next(activity);
        assertEquals("booking-tiramizoo-1", booking(intent, BookingDetailsActivity.class));
        BookingDetailsActivity details = Robolectric.buildActivity(BookingDetailsActivity.class, intent).setup().get();
        assertEquals("B-CS 202", text(details, R.id.numberPlate));
        assertEquals("Hub Kreuzberg", text(details, R.id.locationName));
    }

    /** C4: reject logs out; accept needs both boxes (an unticked one turns red), then sends the user without the task. */
    @Test
    public void newTermsNeedBothBoxesAndRejectLogsOut() {
        BookingListActivity activity = login("tom.terms@car2share.test", "terms123");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tosLayout).getVisibility());
        click(activity.findViewById(R.id.tosReject));
        assertLoggedOut(activity);

        activity = login("tom.terms@car2share.test", "terms123");
        View overlay = activity.findViewById(R.id.tosLayout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        click(activity.findViewById(R.id.tosCheckBox));
        click(activity.findViewById(R.id.tosAccept));
        assertEquals(activity.getResources().getColor(R.color.car2ShareRed), background(activity, R.id.tosContractCheckBox));
        assertEquals(activity.getResources().getColor(R.color.car2ShareGreen), background(activity, R.id.tosCheckBox));
        assertEquals(View.VISIBLE, overlay.getVisibility());

        click(activity.findViewById(R.id.tosContractCheckBox));
        click(activity.findViewById(R.id.tosAccept));
        await(() -> overlay.getVisibility() == View.GONE);
        assertTrue(new SessionManager(activity).getUserToken().user.tasks.isEmpty());
        assertTrue(driver("user-tom").tasks.isEmpty());
    }

    /** C5: the profile button's dialog logs out. */
    @Test
    public void profileDialogLogsOut() {
        BookingListActivity activity = login("max.driver@car2share.test", "driver123");
        click(activity.findViewById(R.id.profileBtn));
        MaterialDialog dialog = dialog("Max Fahrer\nmax.driver@car2share.test");
        click(dialog.getActionButton(DialogAction.POSITIVE));
        assertLoggedOut(activity);
    }

    private static String booking(Intent intent, Class<?> target) {
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return new Gson().fromJson(intent.getStringExtra("bookingItem"), BookingItem.class).booking._id;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int background(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
