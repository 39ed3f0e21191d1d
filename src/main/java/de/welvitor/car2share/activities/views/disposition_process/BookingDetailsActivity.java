/*
 * Shows one booking's times, dates, vehicle and start location, then passes the booking on to
 * DriverListActivity. onCreate gets the controller, inflates the layout, binds the views and asks
 * the controller for the BookingItem carried by the launching intent. A complete item is rendered
 * by initView and gets a toolbar; an incomplete one skips the screen. The assign button and that
 * fallback both go through goToDriverListActivity, which serializes the item to JSON and closes
 * this screen.
 */
package de.welvitor.car2share.activities.views.disposition_process;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;

import de.welvitor.car2share.R;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.utils.ISO8601DateParser;

public class BookingDetailsActivity extends AppCompatActivity {

    @InjectView(R.id.startTime) TextView startTime;
    @InjectView(R.id.endTime) TextView endTime;
    @InjectView(R.id.brand) TextView brand;
    @InjectView(R.id.model) TextView model;
    @InjectView(R.id.numberPlate) TextView numberPlate;
    @InjectView(R.id.locationName) TextView locationName;
    @InjectView(R.id.city) TextView city;
    @InjectView(R.id.startDate) TextView startDate;
    @InjectView(R.id.endDate) TextView endDate;
    @InjectView(R.id.street_bold) TextView streetBold;
    @InjectView(R.id.postcode) TextView postcode;
    @InjectView(R.id.assignButton) Button assignButton;

    /**
     * Shared controller obtained in onCreate; getBookingItem relies on it being set first.
     */
    private GeneralController controller;
    /**
     * Booking read from the intent; may be null, and is passed on unchanged to the driver list.
     */
    private BookingItem bookingItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before getBookingItem below, which dereferences controller.
        controller = GeneralController.getInstance(this);
        setContentView(R.layout.activity_booking_details);
        // Binding only works after setContentView has inflated the layout that holds these ids.
        ButterKnife.inject(this);
        bookingItem = getBookingItem();
        // initView dereferences vehicle, booking and start location, so if one is missing this
        // screen is skipped and the driver list opens straight away.
        if (bookingItem != null && bookingItem.vehicle != null && bookingItem.booking != null && bookingItem.startLocation != null) {
            initView();
            setToolbar();
        } else {
            goToDriverListActivity();
        }
    }

    /**
     * Relies on onCreate's null checks, since booking, vehicle and startLocation are dereferenced
     * without checks. Each booking timestamp is formatted twice: once as a time followed by the
     * localized hour word, and once as a date.
     */
    public void initView() {

        startTime.setText(
                ISO8601DateParser.getTimeStr(bookingItem.booking.startDate) + " " + getResources().getString(R.string.hour));
        endTime.setText(
                ISO8601DateParser.getTimeStr(bookingItem.booking.endDate) + " " + getResources().getString(R.string.hour));
        startDate.setText(
                ISO8601DateParser.getDateStr(bookingItem.booking.startDate));
        endDate.setText(
                ISO8601DateParser.getDateStr(bookingItem.booking.endDate));

        // Vehicle and location strings are shown as they are; a null value leaves the TextView
        // empty.
        brand.setText(bookingItem.vehicle.brand);
        model.setText(bookingItem.vehicle.model);
        numberPlate.setText(bookingItem.vehicle.numberPlate);

        locationName.setText(bookingItem.startLocation.name);
        streetBold.setText(bookingItem.startLocation.street);
        postcode.setText(bookingItem.startLocation.postcode);
        city.setText(bookingItem.startLocation.city);
    }

    /**
     * Leaves reading the intent extras to the controller and returns whatever it yields, including
     * null.
     */
    public BookingItem getBookingItem() {
        return controller.getBookingItem(getIntent());
    }

    /**
     * Installs the layout's toolbar as the action bar, hides its title and shows the up arrow.
     */
    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Assigning only moves on to the driver list with this booking; nothing else changes here.
     */
    @OnClick(R.id.assignButton)
    public void assignBooking() {
        goToDriverListActivity();
    }

    /**
     * The item travels as a JSON string under the key bookingItem, and Gson writes the text null
     * when bookingItem is null. CLEAR_TOP reuses a DriverListActivity already in the task by
     * closing the activities above it. finish removes this screen so that back does not return to
     * it.
     */
    public void goToDriverListActivity() {
        final String BOOKING_TAG = "bookingItem";
        Intent intent = new Intent(this, DriverListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BOOKING_TAG, new Gson().toJson(bookingItem));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
