/*
 * Shows the return screen for a booked vehicle: vehicle details, prefilled mileage and fuel level,
 * a five-step cleanliness rating, and a final-check overlay that ends the trip. onCreate binds the
 * views, then initView loads the booking item from the intent through GeneralController; without a
 * booking or vehicle it jumps back to the booking list. getHardwareInfo asks the controller for
 * live vehicle state for two key-exchange types, and vehicleStateRetrieved copies plausible
 * readings into the booking. Confirming the final check writes the rating and current UTC time
 * into bookingItem, shows a loading animation and passes the booking to controller.finishTrip.
 * bookingItem is the state that every step reads and mutates.
 */
package de.welvitor.car2share.activities.views.key_exchange_process;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import de.welvitor.car2share.R;
import de.welvitor.car2share.activities.views.BookingListActivity;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.models.VehicleState;
import de.welvitor.car2share.utils.ISO8601DateParser;

public class CheckOutActivity extends AppCompatActivity {
    private BookingItem bookingItem;
    private GeneralController controller;

    /**
     * Bundle key under which the booking is stored as JSON when handing back to OngoingActivity.
     */
    private String BOOKING_TAG = "bookingItem";

    @InjectView(R.id.brand)
    TextView brand;
    @InjectView(R.id.model)
    TextView model;
    @InjectView(R.id.numberPlate)
    TextView numberPlate;

    @InjectView(R.id.rate_button_1)
    ImageButton rateButton1;
    @InjectView(R.id.rate_button_2)
    ImageButton rateButton2;
    @InjectView(R.id.rate_button_3)
    ImageButton rateButton3;
    @InjectView(R.id.rate_button_4)
    ImageButton rateButton4;
    @InjectView(R.id.rate_button_5)
    ImageButton rateButton5;

    /**
     * Current cleanliness rating, from 0 to 5, equal to the number of highlighted rating buttons.
     * initRatingCleanliness sets it to 3 on start.
     */
    private int rateValue = 0;

    @InjectView(R.id.mileageEt)
    TextView mileageEt;
    @InjectView(R.id.fuel_value_tv)
    TextView fuelValueTv;

    @InjectView(R.id.loading_anim_image)
    ImageView loadingAnimImage;

    /**
     * Taken from the loading image's background in initLoadingAnimation; startLoadingAnim and
     * stopLoadingAnim dereference it, so that init must run first.
     */
    private AnimationDrawable loadingViewAnim;

    @InjectView(R.id.loading_animation)
    FrameLayout loadingAnimLayout;

    @InjectView(R.id.vehicle_final_check)
    FrameLayout vehicleFinalCheckLayout;

    /**
     * setContentView and ButterKnife.inject must come before setToolbar and initView, which use
     * the bound views. getHardwareInfo comes last because it reads controller and bookingItem,
     * which initView sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_check_out);
        ButterKnife.inject(this);

        setToolbar();
        initView();
        getHardwareInfo();
    }

    public void initView() {
        // Must be set before getBookingItem, which reads the booking through the controller.
        controller = GeneralController.getInstance(this);
        bookingItem = getBookingItem();

        // The vehicle texts need both objects. The init calls below also dereference
        // bookingItem.booking and its vehicleStatus without checking them.
        if(bookingItem != null &&
           bookingItem.vehicle != null){

            brand.setText(bookingItem.vehicle.brand);
            model.setText(bookingItem.vehicle.model);
            numberPlate.setText(bookingItem.vehicle.numberPlate);

            initFinalCheck();
            initLoadingAnimation();
            initRatingCleanliness();
            initMileageAndFuel();
        } else {
            Intent intent = new Intent(this,BookingListActivity.class);
            // NEW_TASK with CLEAR_TASK leaves the booking list alone in a fresh task, so back
            // cannot return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    protected void initMileageAndFuel() {
        // The empty-string concatenation turns the number into text. The fill level gets a percent
        // sign, so 75 shows as "75%".
        mileageEt.setText("" + bookingItem.booking.endMileage);
        fuelValueTv.setText(bookingItem.booking.vehicleStatus.fillLevel + "%");
    }

    protected void getHardwareInfo() {
        // Live state is requested only for the "Invers" and "Daimler" key-exchange types. For
        // other types the screen keeps the values stored in the booking.
        if (controller.keyExchangeTypeForBooking(bookingItem).equals("Invers") ||
            controller.keyExchangeTypeForBooking(bookingItem).equals("Daimler")) {
            controller.getVehicleStateForReturn(bookingItem);
        }
    }

    /**
     * Only plausible readings overwrite the booking. Mileage must be positive and above
     * startMileage: with a start of 12000, a reading of 11990 is ignored and 12045 is taken. A
     * fuel level of 0 counts as no reading. charging becomes true only for the exact string "on",
     * and a null state leaves it unchanged.
     */
    public void vehicleStateRetrieved(VehicleState vehicleState){
        if(vehicleState.mileage > 0 &&
           vehicleState.mileage > bookingItem.booking.startMileage) {
            bookingItem.booking.endMileage = vehicleState.mileage;
            mileageEt.setText("" + bookingItem.booking.endMileage);
        }

        if(vehicleState.fuel_level > 0) {
            bookingItem.booking.vehicleStatus.fillLevel = vehicleState.fuel_level;
            fuelValueTv.setText(bookingItem.booking.vehicleStatus.fillLevel + "%");
        }

        if(vehicleState.electric_vehicle_state != null){
            bookingItem.booking.vehicleStatus.charging = vehicleState.electric_vehicle_state.equals("on");
        }
    }

    public BookingItem getBookingItem() {
        return controller.getBookingItem(getIntent());
    }



    /**
     * The title text is hidden. The back arrow leads to the ongoing-trip screen instead of simply
     * finishing.
     */
    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoToOngoingActivity();
            }
        });
    }

    /**
     * Shows a single-button dialog with the damage message; nothing else happens.
     */
    public void buildAddDamageErrorMessage() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.damage))
                .content(getResources().getString(R.string.add_damage_dialog_content))
                .positiveText(getResources().getString(R.string.accept_message))
                .positiveColorRes(R.color.car2ShareGreen)
                .show();
    }

    public void onMissionAccomplishedActivity() {
        Intent missionAccomplishedIntent = new Intent(this, MissionAccomplishedActivity.class);
        // Clears the task so the finished check-out cannot be reached with back.
        missionAccomplishedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(missionAccomplishedIntent);
        finish();
    }

    public void onGoToOngoingActivity() {
        Intent ongoingIntent = new Intent(this, OngoingActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the whole task. The booking is sent as Gson JSON under
        // BOOKING_TAG, so values already changed on this screen, such as a live mileage, travel
        // along.
        ongoingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                               Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle bookingItemAsBundle = new Bundle();
        bookingItemAsBundle.putString(BOOKING_TAG,new Gson().toJson(bookingItem));

        ongoingIntent.putExtras(bookingItemAsBundle);
        startActivity(ongoingIntent);
        finish();
    }

    /*-----------------VEHICLE CLEANLINESS RATING-----------------*/

    public Boolean isButtonEvent(ImageButton button) {
        // The button is still pressed when its click is delivered, which is how the shared handler
        // tells which of the five fired.
        return  button.isPressed();
    }

    // The pressed state tells which rating button triggered the click
    public void buildRatingVehicleProcess() {
        // Tapping button n raises a lower rating to n and highlights 1 to n. A higher rating drops
        // to n, and the icons above n turn plain. An equal rating drops to n-1. For example, at
        // rating 3, tapping 3 gives 2, and tapping 5 gives 5 with all five icons blue. Buttons are
        // checked from 5 down, so if more than one reports pressed, the highest wins.
        if(isButtonEvent(rateButton5)) {
            if(getRateValue() < 5) {
                setRateValue(5);
                rateButton5.setImageResource(R.drawable.ic_icon_cleanliness5_blue);
                rateButton4.setImageResource(R.drawable.ic_icon_cleanliness4_blue);
                rateButton3.setImageResource(R.drawable.ic_icon_cleanliness3_blue);
                rateButton2.setImageResource(R.drawable.ic_icon_cleanliness2_blue);
                rateButton1.setImageResource(R.drawable.ic_icon_cleanliness1_blue);
            } else if(getRateValue() >= 5) {
                setRateValue(4);
                rateButton5.setImageResource(R.drawable.ic_icon_cleanliness5);
            }
        } else if(isButtonEvent(rateButton4)) {
            if(getRateValue() < 4) {
                setRateValue(4);
                rateButton4.setImageResource(R.drawable.ic_icon_cleanliness4_blue);
                rateButton3.setImageResource(R.drawable.ic_icon_cleanliness3_blue);
                rateButton2.setImageResource(R.drawable.ic_icon_cleanliness2_blue);
                rateButton1.setImageResource(R.drawable.ic_icon_cleanliness1_blue);
            } else if(getRateValue() > 4) {
                setRateValue(4);
                rateButton5.setImageResource(R.drawable.ic_icon_cleanliness5);
            } else if(getRateValue() == 4) {
                setRateValue(3);
                rateButton5.setImageResource(R.drawable.ic_icon_cleanliness5);
                rateButton4.setImageResource(R.drawable.ic_icon_cleanliness4);
            }
        } else if(isButtonEvent(rateButton3)){
            if(getRateValue() < 3) {
                setRateValue(3);
                rateButton3.setImageResource(R.drawable.ic_icon_cleanliness3_blue);
                rateButton2.setImageResource(R.drawable.ic_icon_cleanliness2_blue);
                rateButton1.setImageResource(R.drawable.ic_icon_cleanliness1_blue);
            } else if(getRateValue() > 3) {
                setRateValue(3);
                rateButton5.setImageResource(R.drawable.ic_icon_cleanliness5);
                rateButton4.setImageResource(R.drawable.ic_icon_cleanliness4);
            } else if(getRateValue() == 3) {
                setRateValue(2);
                rateButton5.setImageResource(R.drawable.ic_icon_cleanliness5);
                rateButton4.setImageResource(R.drawable.ic_icon_cleanliness4);
                rateButton3.setImageResource(R.drawable.ic_icon_cleanliness3);
            }
        } else if(isButtonEvent(rateButton2)){
            if(getRateValue() < 2) {
                setRateValue(2);
                rateButton2.setImageResource(R.drawable.ic_icon_cleanliness2_blue);
                rateButton1.setImageResource(R.drawable.ic_icon_cleanliness1_blue);
            } else if(getRateValue() > 2) {
                setRateValue(2);
                rateButton5.setImageResource(R.drawable.ic_icon_cleanliness5);
                rateButton4.setImageResource(R.drawable.ic_icon_cleanliness4);
                rateButton3.setImageResource(R.drawable.ic_icon_cleanliness3);
            } else if(getRateValue() == 2) {
                setRateValue(1);
                rateButton5.setImageResource(R.drawable.ic_icon_cleanliness5);
                rateButton4.setImageResource(R.drawable.ic_icon_cleanliness4);
                rateButton3.setImageResource(R.drawable.ic_icon_cleanliness3);
                rateButton2.setImageResource(R.drawable.ic_icon_cleanliness2);
            }
        } else if(isButtonEvent(rateButton1)) {
            if (getRateValue() < 1) {
                setRateValue(1);
                rateButton1.setImageResource(R.drawable.ic_icon_cleanliness1_blue);
            } else if (getRateValue() > 1) {
                setRateValue(1);
                rateButton5.setImageResource(R.drawable.ic_icon_cleanliness5);
                rateButton4.setImageResource(R.drawable.ic_icon_cleanliness4);
                rateButton3.setImageResource(R.drawable.ic_icon_cleanliness3);
                rateButton2.setImageResource(R.drawable.ic_icon_cleanliness2);
            } else if(getRateValue() == 1) {
                setRateValue(0);
                rateButton5.setImageResource(R.drawable.ic_icon_cleanliness5);
                rateButton4.setImageResource(R.drawable.ic_icon_cleanliness4);
                rateButton3.setImageResource(R.drawable.ic_icon_cleanliness3);
                rateButton2.setImageResource(R.drawable.ic_icon_cleanliness2);
                rateButton1.setImageResource(R.drawable.ic_icon_cleanliness1);
            }
        }
    }

    public int getRateValue() {
        return rateValue;
    }

    public void setRateValue(int value) {
        rateValue = value;
    }

    /**
     * Starts at rating 3 with the first three icons blue. Buttons 4 and 5 keep the icons the
     * layout gives them.
     */
    public void initRatingCleanliness() {
        rateButton1.setImageResource(R.drawable.ic_icon_cleanliness1_blue);
        rateButton2.setImageResource(R.drawable.ic_icon_cleanliness2_blue);
        rateButton3.setImageResource(R.drawable.ic_icon_cleanliness3_blue);

        setRateValue(3);
    }

    /**
     * The final-check overlay stays hidden until returnVehicleButton opens it.
     */
    public void initFinalCheck() { vehicleFinalCheckLayout.setVisibility(View.GONE); }

    /**
     * The order matters. The overlay is hidden first, then setBookingValues writes the rating and
     * end date into bookingItem before finishTrip receives it, and the loading animation shows
     * while that call runs.
     */
    @OnClick(R.id.button_ok)
    public void returnVehicleEvent() {

        vehicleFinalCheckLayout.setVisibility(View.GONE);

        setBookingValues();

        startLoadingAnim();

        controller.finishTrip(bookingItem);

    }

    @OnClick(R.id.button_cancel)
    public void cancelFinalCheck() { vehicleFinalCheckLayout.setVisibility(View.GONE); }

    public void setBookingValues() {
        // Stores the rating from 0 to 5 and uses the current time in UTC as the trip's end date.
        bookingItem.booking.vehicleStatus.cleanliness = getRateValue();
        bookingItem.booking.endDate = ISO8601DateParser.getCurrentUTCDateTime();
    }

    /*------------------END FINAL CHECK PROCESS------------------*/

    public void initLoadingAnimation() {
        // Both views start hidden. The background resource is cast to AnimationDrawable, which
        // requires animation_loading to be a frame animation.
        loadingAnimImage.setVisibility(View.GONE);
        loadingAnimLayout.setVisibility(View.GONE);

        loadingAnimImage.setBackgroundResource(R.drawable.animation_loading);
        loadingViewAnim = (AnimationDrawable) loadingAnimImage.getBackground();
    }

    public void startLoadingAnim() {
        loadingAnimLayout.setVisibility(View.VISIBLE);
        loadingAnimImage.setVisibility(View.VISIBLE);
        // Stopping first makes an animation that is already running restart from its first frame.
        loadingViewAnim.stop();
        loadingViewAnim.start();
    }

    public void stopLoadingAnim() {
        // The views are hidden only while the animation runs; if it was never started, the views
        // keep their current visibility.
        if(loadingViewAnim.isRunning()) {
            loadingAnimLayout.setVisibility(View.GONE);
            loadingAnimImage.setVisibility(View.GONE);
            loadingViewAnim.stop();
        }
    }

    @OnClick(R.id.returnVehicleButton)
    public void startFinalCheck() { vehicleFinalCheckLayout.setVisibility(View.VISIBLE); }

    @OnClick(R.id.add_damage_bt)
    public void setAddDamageEvent() { buildAddDamageErrorMessage(); }

    /**
     * All five rating buttons route to this one handler, which relies on the pressed state to tell
     * them apart.
     */
    @OnClick({R.id.rate_button_1,R.id.rate_button_2,R.id.rate_button_3,R.id.rate_button_4,R.id.rate_button_5})
    void ratingEvent1(){
        buildRatingVehicleProcess();
    }
}
