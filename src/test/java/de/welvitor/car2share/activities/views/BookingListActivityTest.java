/*
 * Drives BookingListActivity against the test backend for three users. A driver's list shows the
 * empty state while the server is stopped and fills after a pull-to-refresh. A disponent gets a
 * second disposition tab, and a third user must first accept new terms. Row taps are checked by
 * which activity is started next and which booking its intent hands on. The two helpers read a
 * RecyclerView row's view and a view's solid background colour.
 */
package de.welvitor.car2share.activities.views;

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

import com.afollestad.materialdialogs.DialogAction;

import de.welvitor.car2share.AppTestSupport;
import de.welvitor.car2share.R;
import de.welvitor.car2share.SessionManager.SessionManager;
import de.welvitor.car2share.activities.fragments.MyBookingListFragment;
import de.welvitor.car2share.activities.views.disposition_process.BookingDetailsActivity;
import de.welvitor.car2share.activities.views.key_exchange_process.BookingDetailsDriversActivity;
import de.welvitor.car2share.activities.views.key_exchange_process.OngoingActivity;
import de.welvitor.car2share.backend.BackendServer;

import java.net.URI;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BookingListActivityTest extends AppTestSupport {
    /** A kept session opens the list while the backend is down (empty state), a pull loads it once it is up again, taps route by state. */
    @Test
    public void myBookingsLoadOnPullAndRouteTapsByState() throws Exception {
        // The stored session lets the activity open straight onto the list.
        storeSession("max.driver@car2share.test", "driver123");
        // The port is kept so the restarted server answers at the base URL the app already uses.
        int port = URI.create(server.getBaseUrl()).getPort();
        // With the backend stopped the first load fails, which must show the no-connection dialog
        // and the empty layout.
        server.stop();
        BookingListActivity activity = Robolectric.buildActivity(BookingListActivity.class).setup().get();
        shownDialog((activity.getString(R.string.error) + "|" + activity.getString(R.string.No_Connection))::equals);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_booking_list_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.today_message).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.materialTabHost).getVisibility());
        // The initials show while the backend is down, so they come from the stored session.
        assertEquals("MF", text(activity.findViewById(R.id.profileTv)));
        assertEquals(View.GONE, activity.findViewById(R.id.tosLayout).getVisibility());

        // Up again at the same address; a new backend knows no earlier session.
        server = BackendServer.start(port);
        storeSession("max.driver@car2share.test", "driver123");
        // pull swipes the fragment's SwipeRefreshLayout; the wait ends when the spinner stops,
        // that is, when the reload has finished.
        SwipeRefreshLayout swipe = pull(activity, MyBookingListFragment.class, R.id.swipeMyBookingList);
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_booking_list_layout).getVisibility());
        RecyclerView list = activity.findViewById(R.id.bookingListRv);
        // Two bookings: the released one at row 0 and today's at row 1, as the taps below confirm.
        assertEquals(2, list.getAdapter().getItemCount());
        View released = row(list, 0);
        assertEquals("Invalidenstraße 1", text(released.findViewById(R.id.street)));
        assertEquals("10115", text(released.findViewById(R.id.postCode)));
        // Only the HH:mm shape of the start time is checked, not a fixed value.
        assertTrue(text(released.findViewById(R.id.startTime)).matches("\\d\\d:\\d\\d"));

        // A released booking opens OngoingActivity and today's booking opens
        // BookingDetailsDriversActivity; each receives the tapped booking in its intent.
        click(released);
        assertEquals("booking-driver-released", handedOnBooking(nextStarted(activity, OngoingActivity.class)).booking._id);
        click(row(list, 1));
        assertEquals("booking-driver-today", handedOnBooking(nextStarted(activity, BookingDetailsDriversActivity.class)).booking._id);
    }

    /** A disponent's second tab lists today's created, not disposed Tiramizoo bookings; a tap opens their details. */
    @Test
    public void dispositionTabListsOpenTiramizooBookings() {
        // Logs in through the login screen and returns the BookingListActivity that it starts.
        BookingListActivity activity = logInOnLoginScreen("dora.disponent@car2share.test", "disponent123");
        ViewGroup tabs = activity.findViewById(R.id.materialTabHost);
        // The second tab's label comes from the tabs_booking_list array.
        assertEquals(2, tabs.getChildCount());
        assertEquals(activity.getResources().getStringArray(R.array.tabs_booking_list)[1], text(tabs.getChildAt(1)));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Moving the pager must select the matching tab, and tapping a tab must move the pager, so
        // both directions of the sync are checked.
        pager.setCurrentItem(1);
        assertTrue(tabs.getChildAt(1).isSelected());
        click(tabs.getChildAt(0));
        assertEquals(0, pager.getCurrentItem());
        click(tabs.getChildAt(1));
        assertEquals(1, pager.getCurrentItem());

        RecyclerView list = activity.findViewById(R.id.bookingListDispositionRv);
        // The disposition list loads asynchronously; the test waits until both the adapter and the
        // laid-out rows hold two entries before reading row views.
        idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Invalidenstraße 1", text(row(list, 1).findViewById(R.id.street)));
        click(row(list, 0));
        Intent intent = nextStarted(activity, BookingDetailsActivity.class);
        assertEquals("booking-tiramizoo-1", handedOnBooking(intent).booking._id);
        // The details screen is built from the handed-on intent alone, showing that the intent
        // carries enough to display the plate and location.
        BookingDetailsActivity details = Robolectric.buildActivity(BookingDetailsActivity.class, intent).setup().get();
        assertEquals("B-CS 202", text(details.findViewById(R.id.numberPlate)));
        assertEquals("Hub Kreuzberg", text(details.findViewById(R.id.locationName)));
    }

    /** Reject logs out; accept needs both boxes (an unticked one turns red), then sends the user without the task. */
    @Test
    public void newTermsNeedBothBoxesAndRejectLogsOut() {
        // This user has pending terms, so the overlay is visible right after login.
        BookingListActivity activity = logInOnLoginScreen("tom.terms@car2share.test", "terms123");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tosLayout).getVisibility());
        click(activity.findViewById(R.id.tosReject));
        // Rejecting ends the session, and the same user then logs in again to try accepting.
        assertLoggedOut(activity);

        activity = logInOnLoginScreen("tom.terms@car2share.test", "terms123");
        View overlay = activity.findViewById(R.id.tosLayout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Only the terms box is ticked, so accept is refused: the unticked contract box turns red,
        // the ticked one green, and the overlay stays.
        click(activity.findViewById(R.id.tosCheckBox));
        click(activity.findViewById(R.id.tosAccept));
        assertEquals(activity.getResources().getColor(R.color.car2ShareRed), background(activity, R.id.tosContractCheckBox));
        assertEquals(activity.getResources().getColor(R.color.car2ShareGreen), background(activity, R.id.tosCheckBox));
        assertEquals(View.VISIBLE, overlay.getVisibility());

        click(activity.findViewById(R.id.tosContractCheckBox));
        click(activity.findViewById(R.id.tosAccept));
        // With both boxes ticked, the overlay closes once the accept request completes.
        idleUntil(() -> overlay.getVisibility() == View.GONE);
        // The task is gone both from the locally stored user and from the backend's record for
        // user-tom.
        assertTrue(new SessionManager(activity).getUserToken().user.tasks.isEmpty());
        assertTrue(driver("user-tom").tasks.isEmpty());
    }

    /** The profile button's dialog logs out. */
    @Test
    public void profileDialogLogsOut() {
        BookingListActivity activity = logInOnLoginScreen("max.driver@car2share.test", "driver123");
        click(activity.findViewById(R.id.profileBtn));
        // The dialog's title is the logout label and its content is the user's name and e-mail on
        // two lines; the positive button confirms.
        click(shownDialog((activity.getString(R.string.action_logout) + "|Max Fahrer\nmax.driver@car2share.test")::equals).getActionButton(DialogAction.POSITIVE));
        assertLoggedOut(activity);
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
     * wait for layout first.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * This works only for views whose background is a ColorDrawable; any other drawable throws
     * ClassCastException.
     */
    private static int background(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }
}
