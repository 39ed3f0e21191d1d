/*
 * Connects the six views of a disposition booking row to the fields of its view holder, and clears
 * them again. inject looks up each id in the given source through the finder. It casts each found
 * view to the type of the field it fills. The quoted text names the field, so a missing or
 * mistyped view is reported under that name. reset sets the same six fields back to null, so a
 * holder used after reset has no views to write to.
 */
package de.welvitor.car2share.activities.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.welvitor.car2share.R;

public class DispositionBookingAdapter$ViewHolderDispositionBooking$$ViewInjector<T extends DispositionBookingAdapter.ViewHolderDispositionBooking> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The source is the row's item view passed by the holder's constructor, so every id must
        // exist in the booking row layout.
        view = finder.findRequiredView(source, R.id.startTime, "field 'startTime'");
        target.startTime = finder.castView(view, R.id.startTime, "field 'startTime'");
        view = finder.findRequiredView(source, R.id.endTime, "field 'endTime'");
        target.endTime = finder.castView(view, R.id.endTime, "field 'endTime'");
        view = finder.findRequiredView(source, R.id.street, "field 'street'");
        target.street = finder.castView(view, R.id.street, "field 'street'");
        view = finder.findRequiredView(source, R.id.postCode, "field 'postCode'");
        target.postCode = finder.castView(view, R.id.postCode, "field 'postCode'");
        view = finder.findRequiredView(source, R.id.city, "field 'city'");
        target.city = finder.castView(view, R.id.city, "field 'city'");
        view = finder.findRequiredView(source, R.id.ic_icon_mission, "field 'icIconMission'");
        target.icIconMission = finder.castView(view, R.id.ic_icon_mission, "field 'icIconMission'");
    }
    /**
     * Clears every field that inject set, in the same order, so no view is kept by the holder
     * after the reset.
     */
    @Override public void reset(T target) {
        target.startTime = null;
        target.endTime = null;
        target.street = null;
        target.postCode = null;
        target.city = null;
        target.icIconMission = null;
        }
}
