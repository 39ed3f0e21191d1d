/*
 * Binds the booking-details screen's twelve views to the activity's fields and wires up the assign
 * button. inject looks up each view by id in source, casts it to the field's type and stores it on
 * target. It then attaches a debounced click listener that calls target.assignBooking(), and reset
 * nulls the same fields again. Both methods must cover the same set of fields, so adding a view
 * means editing both.
 */
package de.welvitor.car2share.activities.views.disposition_process;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.welvitor.car2share.R;

public class BookingDetailsActivity$$ViewInjector<T extends de.welvitor.car2share.activities.views.disposition_process.BookingDetailsActivity> implements ButterKnife.Injector<T> {

  /**
   * findRequiredView throws, quoting the given description, when an id is absent from source, so
   * every listed id must exist in the inflated layout. target is final because the anonymous
   * listener below captures it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.startTime, "field 'startTime'");
    target.startTime = finder.castView(view, R.id.startTime, "field 'startTime'");
    view = finder.findRequiredView(source, R.id.endTime, "field 'endTime'");
    target.endTime = finder.castView(view, R.id.endTime, "field 'endTime'");
    view = finder.findRequiredView(source, R.id.brand, "field 'brand'");
    target.brand = finder.castView(view, R.id.brand, "field 'brand'");
    view = finder.findRequiredView(source, R.id.model, "field 'model'");
    target.model = finder.castView(view, R.id.model, "field 'model'");
    view = finder.findRequiredView(source, R.id.numberPlate, "field 'numberPlate'");
    target.numberPlate = finder.castView(view, R.id.numberPlate, "field 'numberPlate'");
    view = finder.findRequiredView(source, R.id.locationName, "field 'locationName'");
    target.locationName = finder.castView(view, R.id.locationName, "field 'locationName'");
    view = finder.findRequiredView(source, R.id.city, "field 'city'");
    target.city = finder.castView(view, R.id.city, "field 'city'");
    view = finder.findRequiredView(source, R.id.startDate, "field 'startDate'");
    target.startDate = finder.castView(view, R.id.startDate, "field 'startDate'");
    view = finder.findRequiredView(source, R.id.endDate, "field 'endDate'");
    target.endDate = finder.castView(view, R.id.endDate, "field 'endDate'");
    view = finder.findRequiredView(source, R.id.street_bold, "field 'streetBold'");
    target.streetBold = finder.castView(view, R.id.street_bold, "field 'streetBold'");
    view = finder.findRequiredView(source, R.id.postcode, "field 'postcode'");
    target.postcode = finder.castView(view, R.id.postcode, "field 'postcode'");
    // The description names both the field and the click method, so a failed lookup reports both
    // bindings.
    view = finder.findRequiredView(source, R.id.assignButton, "field 'assignButton' and method 'assignBooking'");
    target.assignButton = finder.castView(view, R.id.assignButton, "field 'assignButton'");
    // The listener goes on the view just found, which is the same object stored in assignButton.
    // Debouncing ignores rapid repeat clicks, so one double tap does not run assignBooking twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.assignBooking();
        }
      });
  }

  /**
   * Clears every field set by inject so the target no longer holds view references; the click
   * listener stays attached to the view.
   */
  @Override public void reset(T target) {
    target.startTime = null;
    target.endTime = null;
    target.brand = null;
    target.model = null;
    target.numberPlate = null;
    target.locationName = null;
    target.city = null;
    target.startDate = null;
    target.endDate = null;
    target.streetBold = null;
    target.postcode = null;
    target.assignButton = null;
  }
}
