/*
 * Binds the check-out screen's views to the activity's fields and wires its click handlers. inject
 * finds each view by id in source through the finder, casts it into the matching target field, and
 * attaches debounced click listeners that call back into the target. reset nulls the fields again.
 * The five rating buttons share one handler, ratingEvent1, so that handler has to work out for
 * itself which button fired. inject must run after the layout is set, because ButterKnife's
 * findRequiredView fails when an id is missing.
 */
package de.welvitor.car2share.activities.views.key_exchange_process;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.welvitor.car2share.R;

public class CheckOutActivity$$ViewInjector<T extends de.welvitor.car2share.activities.views.key_exchange_process.CheckOutActivity> implements ButterKnife.Injector<T> {
    
    /**
     * The description strings name the field and method behind each lookup, so a failed lookup or
     * cast reports which binding broke. The single view variable is reused for every lookup, and
     * each listener is attached to the view found just before it.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.brand, "field 'brand'");
        target.brand = finder.castView(view, R.id.brand, "field 'brand'");
        view = finder.findRequiredView(source, R.id.model, "field 'model'");
        target.model = finder.castView(view, R.id.model, "field 'model'");
        view = finder.findRequiredView(source, R.id.numberPlate, "field 'numberPlate'");
        target.numberPlate = finder.castView(view, R.id.numberPlate, "field 'numberPlate'");
        // Each rating button is both stored in a field and given a listener. All five listeners
        // call the same ratingEvent1, so clicks carry no button number.
        view = finder.findRequiredView(source, R.id.rate_button_1, "field 'rateButton1' and method 'ratingEvent1'");
        target.rateButton1 = finder.castView(view, R.id.rate_button_1, "field 'rateButton1'");
        // ButterKnife's DebouncingOnClickListener drops clicks that arrive in quick succession, so
        // a fast double tap does not run the rating toggle twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.ratingEvent1();
            }
        });
        view = finder.findRequiredView(source, R.id.mileageEt, "field 'mileageEt'");
        target.mileageEt = finder.castView(view, R.id.mileageEt, "field 'mileageEt'");
        view = finder.findRequiredView(source, R.id.fuel_value_tv, "field 'fuelValueTv'");
        target.fuelValueTv = finder.castView(view, R.id.fuel_value_tv, "field 'fuelValueTv'");
        view = finder.findRequiredView(source, R.id.rate_button_2, "field 'rateButton2' and method 'ratingEvent1'");
        target.rateButton2 = finder.castView(view, R.id.rate_button_2, "field 'rateButton2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.ratingEvent1();
            }
        });
        view = finder.findRequiredView(source, R.id.rate_button_3, "field 'rateButton3' and method 'ratingEvent1'");
        target.rateButton3 = finder.castView(view, R.id.rate_button_3, "field 'rateButton3'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.ratingEvent1();
            }
        });
        view = finder.findRequiredView(source, R.id.rate_button_4, "field 'rateButton4' and method 'ratingEvent1'");
        target.rateButton4 = finder.castView(view, R.id.rate_button_4, "field 'rateButton4'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.ratingEvent1();
            }
        });
        view = finder.findRequiredView(source, R.id.rate_button_5, "field 'rateButton5' and method 'ratingEvent1'");
        target.rateButton5 = finder.castView(view, R.id.rate_button_5, "field 'rateButton5'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.ratingEvent1();
            }
        });
        view = finder.findRequiredView(source, R.id.loading_anim_image, "field 'loadingAnimImage'");
        target.loadingAnimImage = finder.castView(view, R.id.loading_anim_image, "field 'loadingAnimImage'");
        view = finder.findRequiredView(source, R.id.loading_animation, "field 'loadingAnimLayout'");
        target.loadingAnimLayout = finder.castView(view, R.id.loading_animation, "field 'loadingAnimLayout'");
        view = finder.findRequiredView(source, R.id.vehicle_final_check, "field 'vehicleFinalCheckLayout'");
        target.vehicleFinalCheckLayout = finder.castView(view, R.id.vehicle_final_check, "field 'vehicleFinalCheckLayout'");
        // The ok, cancel, return and add-damage buttons only get listeners and no field, so the
        // activity cannot reach these views through a field.
        view = finder.findRequiredView(source, R.id.button_ok, "method 'returnVehicleEvent'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.returnVehicleEvent();
            }
        });
        view = finder.findRequiredView(source, R.id.button_cancel, "method 'cancelFinalCheck'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.cancelFinalCheck();
            }
        });
        view = finder.findRequiredView(source, R.id.returnVehicleButton, "method 'startFinalCheck'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.startFinalCheck();
            }
        });
        view = finder.findRequiredView(source, R.id.add_damage_bt, "method 'setAddDamageEvent'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.setAddDamageEvent();
            }
        });
    }

    /**
     * Only the fields are cleared here. The click listeners stay attached to the views, and they
     * keep a reference to target through the captured final parameter.
     */
    @Override public void reset(T target) {
        target.brand = null;
        target.model = null;
        target.numberPlate = null;
        target.rateButton1 = null;
        target.mileageEt = null;
        target.fuelValueTv = null;
        target.rateButton2 = null;
        target.rateButton3 = null;
        target.rateButton4 = null;
        target.rateButton5 = null;
        target.loadingAnimImage = null;
        target.loadingAnimLayout = null;
        target.vehicleFinalCheckLayout = null;
    }
}
