/*
 * Binds the key-exchange booking screen's thirteen views to the activity's fields and wires up two
 * handlers. inject looks up each view by id in source, casts it to its field's type and stores it
 * on target. The types include a third-party Switch, an ImageView and a FrameLayout. It attaches a
 * touch listener to the terms link and a debounced click listener to the start button, and reset
 * nulls the same thirteen fields.
 */
package de.welvitor.car2share.activities.views.key_exchange_process;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gc.materialdesign.views.Switch;

import de.welvitor.car2share.R;

public class BookingDetailsDriversActivity$$ViewInjector<T extends de.welvitor.car2share.activities.views.key_exchange_process.BookingDetailsDriversActivity> implements ButterKnife.Injector<T> {

  /**
   * Each findRequiredView throws, quoting its description, if the id is missing from source, so
   * the layout must define all thirteen ids. castView likewise throws when a view's class does not
   * match its field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.brand, "field 'brand'");
    target.brand = finder.castView(view, R.id.brand, "field 'brand'");
    view = finder.findRequiredView(source, R.id.model, "field 'model'");
    target.model = finder.castView(view, R.id.model, "field 'model'");
    view = finder.findRequiredView(source, R.id.numberPlate, "field 'numberPlate'");
    target.numberPlate = finder.castView(view, R.id.numberPlate, "field 'numberPlate'");
    view = finder.findRequiredView(source, R.id.startTime, "field 'startTime'");
    target.startTime = finder.castView(view, R.id.startTime, "field 'startTime'");
    view = finder.findRequiredView(source, R.id.durationTime, "field 'durationTime'");
    target.durationTime = finder.castView(view, R.id.durationTime, "field 'durationTime'");
    view = finder.findRequiredView(source, R.id.street_bold, "field 'streetBold'");
    target.streetBold = finder.castView(view, R.id.street_bold, "field 'streetBold'");
    view = finder.findRequiredView(source, R.id.postcode, "field 'postcode'");
    target.postcode = finder.castView(view, R.id.postcode, "field 'postcode'");
    view = finder.findRequiredView(source, R.id.city, "field 'city'");
    target.city = finder.castView(view, R.id.city, "field 'city'");
    view = finder.findRequiredView(source, R.id.drive_licence_switch_bt, "field 'driveLicenceSwitchBt'");
    target.driveLicenceSwitchBt = finder.castView(view, R.id.drive_licence_switch_bt, "field 'driveLicenceSwitchBt'");
    // The description lists both the field and the touch method, so a missing view reports both
    // bindings.
    view = finder.findRequiredView(source, R.id.TermsAndConditionsLink, "field 'TermsAndConditionsLink' and method 'agreeTermsAndConditionsEvent'");
    target.TermsAndConditionsLink = finder.castView(view, R.id.TermsAndConditionsLink, "field 'TermsAndConditionsLink'");
    // Every MotionEvent is forwarded and the activity's return value is passed back, so
    // agreeTermsAndConditionsEvent decides whether the event is consumed.
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override public boolean onTouch(
          View p0, MotionEvent p1
        ) {
          return target.agreeTermsAndConditionsEvent(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.loading_anim_image, "field 'loadingAnimImage'");
    target.loadingAnimImage = finder.castView(view, R.id.loading_anim_image, "field 'loadingAnimImage'");
    view = finder.findRequiredView(source, R.id.loading_animation, "field 'loadingAnimLayout'");
    target.loadingAnimLayout = finder.castView(view, R.id.loading_animation, "field 'loadingAnimLayout'");
    // The description names the field and the click method together for the same reason as the
    // terms link above.
    view = finder.findRequiredView(source, R.id.startMissionButton, "field 'startMissionButton' and method 'startMission'");
    target.startMissionButton = finder.castView(view, R.id.startMissionButton, "field 'startMissionButton'");
    // Debouncing ignores rapid repeat taps, which keeps a double tap from calling startMission
    // twice before the activity can disable the button.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.startMission();
        }
      });
  }

  /**
   * Drops the view references set by inject; listeners already attached stay on their views.
   */
  @Override public void reset(T target) {
    target.brand = null;
    target.model = null;
    target.numberPlate = null;
    target.startTime = null;
    target.durationTime = null;
    target.streetBold = null;
    target.postcode = null;
    target.city = null;
    target.driveLicenceSwitchBt = null;
    target.TermsAndConditionsLink = null;
    target.loadingAnimImage = null;
    target.loadingAnimLayout = null;
    target.startMissionButton = null;
  }
}
