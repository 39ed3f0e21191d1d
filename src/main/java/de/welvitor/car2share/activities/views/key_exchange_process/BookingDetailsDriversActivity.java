/*
 * Shows a booking's vehicle, start address, start time and either the time left until the start or
 * a delay notice, and starts the mission once the licence switch is on. initView reads the
 * BookingItem through the controller and fills the views, or sends the user to the booking list
 * when data is missing. startMission runs the controller's checks in a fixed order. If they all
 * pass, it shows a loading overlay, disables the button and hands the item to the controller. The
 * public methods below then clear that busy state and either show an error or move on to
 * OngoingActivity or the booking list.
 */
package de.welvitor.car2share.activities.views.key_exchange_process;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.Switch;
import com.google.gson.Gson;

import de.welvitor.car2share.R;
import de.welvitor.car2share.activities.views.BookingListActivity;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.utils.ISO8601DateParser;

public class BookingDetailsDriversActivity extends AppCompatActivity {

    @InjectView(R.id.brand) TextView brand;
    @InjectView(R.id.model) TextView model;
    @InjectView(R.id.numberPlate) TextView numberPlate;
    @InjectView(R.id.startTime) TextView startTime;
    @InjectView(R.id.durationTime) TextView durationTime;
    @InjectView(R.id.street_bold) TextView streetBold;
    @InjectView(R.id.postcode) TextView postcode;
    @InjectView(R.id.city) TextView city;
    @InjectView(R.id.drive_licence_switch_bt) Switch driveLicenceSwitchBt;
    @InjectView(R.id.TermsAndConditionsLink) TextView TermsAndConditionsLink;
    @InjectView(R.id.loading_anim_image) ImageView loadingAnimImage;
    @InjectView(R.id.loading_animation) FrameLayout loadingAnimLayout;
    @InjectView(R.id.startMissionButton) Button startMissionButton;

    /**
     * Obtained in initView; getBookingItem and startMission both dereference it.
     */
    private GeneralController controller;
    private BookingItem bookingItem;
    /**
     * Background of loadingAnimImage, cached by initLoadingAnimation; it stays null until that
     * call, so the start and stop methods depend on it having run.
     */
    private AnimationDrawable loadingViewAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details_drivers);
        ButterKnife.inject(this);
        // initView may already have started BookingListActivity and called finish; setToolbar
        // still runs afterwards because finish does not end onCreate.
        initView();
        setToolbar();
    }

    public void initView() {
        // Must be set before getBookingItem, which dereferences controller.
        controller = GeneralController.getInstance(this);
        bookingItem = getBookingItem();
        // Only in this branch is the loading animation prepared, which startMission's success path
        // relies on.
        if (bookingItem != null && bookingItem.vehicle != null && bookingItem.startLocation != null) {
            startTime.setText(ISO8601DateParser.getTimeStr(bookingItem.booking.startDate));

            brand.setText(bookingItem.vehicle.brand);
            model.setText(bookingItem.vehicle.model);
            numberPlate.setText(bookingItem.vehicle.numberPlate);

            streetBold.setText(bookingItem.startLocation.street);
            postcode.setText(bookingItem.startLocation.postcode);
            city.setText(bookingItem.startLocation.city);

            // The sign picks the display. Zero or more shows the localized "in" word plus a
            // duration text built from the start date, while any negative value, for example -1,
            // shows the delay text in red.
            long durationTimeInMillis = ISO8601DateParser.getDurationMillis(bookingItem.booking.startDate);

            if (durationTimeInMillis >= 0) {
                durationTime.setText(
                        getResources().getString(R.string.in)
                                + " "
                                + ISO8601DateParser.getDurationBetweenTwoDate(bookingItem.booking.startDate, this)
                );
            } else {
                durationTime.setTextColor(getResources().getColor(R.color.car2ShareRed));
                durationTime.setText(getResources().getString(R.string.delay));
            }
            initLoadingAnimation();
        } else {
            // Without usable data, NEW_TASK together with CLEAR_TASK replaces the whole task with
            // the booking list, so back cannot return here.
            Intent intent = new Intent(this, BookingListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    public BookingItem getBookingItem() {
        return controller.getBookingItem(getIntent());
    }

    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        // The navigation arrow runs onGoToBookingListActivity, which also resets the busy state,
        // instead of normal back navigation.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onGoToBookingListActivity();
            }
        });
    }

    /**
     * ACTION_VIEW lets whichever installed app handles the URL open the terms page.
     */
    public void buildUrlTermAndConditions() {
        final String linkCar2Share = "https://www.rental-terms.example/agb";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkCar2Share));
        startActivity(browserIntent);
    }

    /**
     * Both views start hidden. The animation drawable is set as the image's background, and the
     * cast keeps the resulting AnimationDrawable for starting and stopping later.
     */
    public void initLoadingAnimation() {
        loadingAnimImage.setVisibility(View.GONE);
        loadingAnimLayout.setVisibility(View.GONE);
        loadingAnimImage.setBackgroundResource(R.drawable.animation_loading);
        loadingViewAnim = (AnimationDrawable) loadingAnimImage.getBackground();
    }

    /**
     * AnimationDrawable.start has no effect while the animation is already running, so stopping it
     * first restarts it from the first frame on every call.
     */
    public void startLoadingAnim() {
        loadingAnimLayout.setVisibility(View.VISIBLE);
        loadingAnimImage.setVisibility(View.VISIBLE);
        loadingViewAnim.stop();
        loadingViewAnim.start();
    }

    public void stopLoadingAnim() {
        // Views are hidden only while the animation runs; if it was never started, the overlay
        // keeps its current visibility.
        if (loadingViewAnim.isRunning()) {
            loadingAnimLayout.setVisibility(View.GONE);
            loadingAnimImage.setVisibility(View.GONE);
            loadingViewAnim.stop();
        }
    }

    /**
     * Undoes startMission's busy state by hiding the overlay and re-enabling the button before the
     * given message appears. Unlike the check dialogs below, this one may be dismissed without
     * tapping its button.
     */
    public void buildErrorMessage(String errorMessage) {
        stopLoadingAnim();
        startMissionButton.setEnabled(true);
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.error))
                .content(errorMessage)
                .positiveText(getResources().getString(R.string.accept_message))
                .positiveColorRes(R.color.car2ShareGreen)
                .show();
    }

    /**
     * Shown when the licence switch is off; cancelable(false) means only the positive button
     * closes it. The button was never disabled on this path, so nothing is re-enabled.
     */
    public void buildCheckDriveLicenseErrorMessage() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.check_licence_error_title))
                .content(getResources().getString(R.string.check_licence_error_message))
                .positiveText(getResources().getString(R.string.accept_message))
                .cancelable(false)
                .positiveColorRes(R.color.car2ShareGreen)
                .show();
    }

    /**
     * Shown when the controller reports a conflict for this booking, in the same non-dismissible
     * form.
     */
    public void buildBookingConflictErrorMessage() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.booking_conflict_alert_title))
                .content(getResources().getString(R.string.booking_conflict_message))
                .positiveText(getResources().getString(R.string.accept_message))
                .cancelable(false)
                .positiveColorRes(R.color.car2ShareGreen)
                .show();
    }

    /**
     * Shown when the controller finds no device id for the booking's vehicle; it shares its title
     * with the dialog below.
     */
    public void buildCheckHardwareErrorMessage() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.checkIn_title))
                .content(getResources().getString(R.string.checkIn_hardwareFeatureMissingMessage))
                .positiveText(getResources().getString(R.string.accept_message))
                .cancelable(false)
                .positiveColorRes(R.color.car2ShareGreen)
                .show();
    }

    /**
     * Shown when the controller's type check for the booking fails.
     */
    public void buildCheckInversErrorMessage() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.checkIn_title))
                .content(getResources().getString(R.string.checkIn_inversIdMissingMessage))
                .positiveText(getResources().getString(R.string.accept_message))
                .cancelable(false)
                .positiveColorRes(R.color.car2ShareGreen)
                .show();
    }

    /**
     * Uses the booking passed in, not the field, so the next screen receives the given item, sent
     * as JSON in a Bundle under bookingItem. NEW_TASK with CLEAR_TASK leaves OngoingActivity as
     * the only activity in the task.
     */
    public void onGoToOngoingActivity(BookingItem bookingItemRes) {
        stopLoadingAnim();
        startMissionButton.setEnabled(true);
        final String BOOKING_TAG = "bookingItem";
        Intent intent = new Intent(this, OngoingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle data = new Bundle();
        data.putString(BOOKING_TAG, new Gson().toJson(bookingItemRes));
        intent.putExtras(data);
        startActivity(intent);
        finish();
    }

    /**
     * Clears the busy state before leaving; CLEAR_TASK together with NEW_TASK empties the task, so
     * the booking list becomes its root.
     */
    public void onGoToBookingListActivity() {
        stopLoadingAnim();
        startMissionButton.setEnabled(true);
        Intent intent = new Intent(this, BookingListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Checks run in order, and the first one that fails shows its dialog and stops: licence
     * switch, booking conflict, type check, then device id. For example, with the switch on and a
     * conflict present, only the conflict dialog appears and the last two checks are not called.
     * When all pass, the button stays disabled until one of the three methods above re-enables it.
     */
    @OnClick(R.id.startMissionButton)
    public void startMission() {
        if (!driveLicenceSwitchBt.isChecked()) {
            buildCheckDriveLicenseErrorMessage();
        } else if (controller.bookingHasConflict(bookingItem)) {
            buildBookingConflictErrorMessage();
        } else if (!controller.InversTypeForBooking(bookingItem)) {
            buildCheckInversErrorMessage();
        } else if (!controller.vehicleHasDeviceId(bookingItem)) {
            buildCheckHardwareErrorMessage();
        } else {
            startLoadingAnim();
            startMissionButton.setEnabled(false);
            controller.startMission(bookingItem);
        }
    }

    /**
     * Called for each touch event on the link and opens the terms in a browser once, when the
     * finger is lifted. Returning false leaves the event unconsumed, so the view still handles it.
     */
    @OnTouch(R.id.TermsAndConditionsLink)
    boolean agreeTermsAndConditionsEvent(MotionEvent event) {
        // Only ACTION_UP opens the page, so a tap that sends down, move and up events launches the
        // browser once.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            buildUrlTermAndConditions();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
