/*
 * Binds DispositionBookingListFragment's four view fields to views in its inflated layout, and
 * clears them again. ButterKnife.inject runs inject once the layout exists, and ButterKnife.reset
 * runs reset when the view is torn down. The fragment's view fields are non-null only between
 * those two calls.
 */
package de.welvitor.car2share.activities.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.welvitor.car2share.R;

public class DispositionBookingListFragment$$ViewInjector<T extends DispositionBookingListFragment> implements ButterKnife.Injector<T> {
    /**
     * Each field takes two steps. findRequiredView looks up the id in source and fails with the
     * quoted field description if it is absent. castView then converts the found View to the
     * field's declared type.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.today_message, "field 'todayMessage'");
        target.todayMessage = finder.castView(view, R.id.today_message, "field 'todayMessage'");
        view = finder.findRequiredView(source, R.id.bookingListDispositionRv, "field 'mRecyclerBookings'");
        target.mRecyclerBookings = finder.castView(view, R.id.bookingListDispositionRv, "field 'mRecyclerBookings'");
        view = finder.findRequiredView(source, R.id.swipeDispositionBookingList, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeDispositionBookingList, "field 'mSwipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.empty_disposition_booking_list_layout, "field 'emptyDispositionBookingListLayout'");
        target.emptyDispositionBookingListLayout = finder.castView(view, R.id.empty_disposition_booking_list_layout, "field 'emptyDispositionBookingListLayout'");
    }

    /**
     * After this the fragment holds no views, so code running later must treat these fields as
     * possibly null.
     */
    @Override public void reset(T target) {
        target.todayMessage = null;
        target.mRecyclerBookings = null;
        target.mSwipeRefreshLayout = null;
        target.emptyDispositionBookingListLayout = null;
    }
}
