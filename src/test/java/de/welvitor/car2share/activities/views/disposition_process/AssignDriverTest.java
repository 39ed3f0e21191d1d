/*
 * Follows a disponent from a Tiramizoo booking's details to the driver list. It exercises each
 * row's call button under three conditions and the assign button, then logs in as the chosen
 * driver to confirm the backend recorded the assignment. Two edge cases close the test: an empty
 * driver list, and a booking with no start location, whose details screen passes straight on to
 * the driver list.
 */
package de.welvitor.car2share.activities.views.disposition_process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import de.welvitor.car2share.AppTestSupport;
import de.welvitor.car2share.DaimlerApplication;
import de.welvitor.car2share.R;
import de.welvitor.car2share.activities.views.BookingListActivity;
import de.welvitor.car2share.models.Booking;
import de.welvitor.car2share.models.BookingItem;

import org.junit.Test;

/** A disponent assigns a driver to a booking from its details. */
public class AssignDriverTest extends AppTestSupport {
    @Test
    public void disponentAssignsDriverAndReturnsToBookingList() {
        DaimlerApplication app = logIn("dora.disponent@car2share.test", "disponent123");
        // The same item object is edited at the end of the test to remove its start location.
        BookingItem item = bookingItem(app, "booking-tiramizoo-1");
        BookingDetailsActivity details = open(BookingDetailsActivity.class, item);
        assertEquals("B-CS 202", text(details.numberPlate));
        assertEquals("Hub Kreuzberg", text(details.locationName));

        click(details.assignButton);
        DriverListActivity list = openStarted(details, DriverListActivity.class);
        ListView drivers = list.findViewById(R.id.driverList);
        // Rows are read by position, in the order fixed by the test data: Max, Eva, then Tom.
        View max = drivers.getChildAt(0), eva = drivers.getChildAt(1), tom = drivers.getChildAt(2);
        assertEquals(3, drivers.getChildCount());
        // First name, last name and phone number sit in separate views and are joined here so all
        // three are checked at once.
        assertEquals("Max Fahrer +49301234567", text(max.findViewById(R.id.firstName)) + " " + text(max.findViewById(R.id.lastName)) + " " + text(max.findViewById(R.id.phoneNumber)));
        assertEquals("+491701234567", text(tom.findViewById(R.id.phoneNumber)));
        // Eva has no number, so her phone field is hidden but keeps its space (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, eva.findViewById(R.id.phoneNumber).getVisibility());
        // The gender icon is identified by the resource id it was created from.
        assertEquals(R.drawable.ic_female_gender, shadowOf(((ImageView) eva.findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_male_gender, shadowOf(((ImageView) max.findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());

        // Calls: no number, no telephony, then the dialer.
        click(eva.findViewById(R.id.phoneButton));
        // Without a number the call is refused with a dialog, and only that dialog's title is
        // fixed here.
        click(shownDialog(text -> text.startsWith("Call not possible|")).getActionButton(DialogAction.POSITIVE));
        // Telephony is switched off to reach the second refusal, then switched back on so the dial
        // intent can go out.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        click(max.findViewById(R.id.phoneButton));
        click(shownDialog("Call not possible|This device cannot make phone calls."::equals).getActionButton(DialogAction.POSITIVE));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        click(max.findViewById(R.id.phoneButton));
        Intent dial = shadowOf(list).getNextStartedActivity();
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, without placing
        // the call.
        assertEquals(Intent.ACTION_DIAL + " tel:+49301234567", dial.getAction() + " " + dial.getData());

        click(max.findViewById(R.id.assignButton));
        // Assigning takes a confirm dialog and then a success dialog, whose OK returns to the
        // booking list.
        click(shownDialog("Assign driver|Assign this booking to Max Fahrer ?"::equals).getActionButton(DialogAction.POSITIVE));
        click(shownDialog(text -> text.startsWith("Booking assigned|")).getActionButton(DialogAction.POSITIVE));
        nextStarted(list, BookingListActivity.class);
        // The assigned booking leaves the disponent's local list; the list's text serves as the
        // failure message.
        assertFalse(app.bookingList.toString(), app.bookingList.stream().anyMatch(b -> b._id.equals("booking-tiramizoo-1")));

        // The multipart update reached the backend: Max now holds the booking, disposed by Dora.
        Booking assigned = bookingItem(logIn("max.driver@car2share.test", "driver123"), "booking-tiramizoo-1").booking;
        assertEquals(true, assigned.extended.DaimlerVan.disposed);
        assertEquals("user-disponent", assigned.extended.DaimlerVan.bookerId);

        // With no drivers the list opens empty.
        app.driversList.clear();
        // The details screen is reused, and its assign button opens a new driver list that reads
        // the cleared app.driversList.
        click(details.assignButton);
        assertEquals(0, ((ListView) openStarted(details, DriverListActivity.class).findViewById(R.id.driverList)).getChildCount());

        // A booking whose start location is unknown skips its details.
        item.startLocation = null;
        // Opening the details alone already starts DriverListActivity, with no tap needed.
        nextStarted(open(BookingDetailsActivity.class, item), DriverListActivity.class);
    }
}
