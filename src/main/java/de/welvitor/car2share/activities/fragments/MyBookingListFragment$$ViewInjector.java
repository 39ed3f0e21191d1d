/*
 * Binds MyBookingListFragment's four view fields (today message, recycler, swipe layout and empty
 * layout) to views in the inflated layout, and nulls them again on reset.
 */
package de.welvitor.car2share.activities.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.welvitor.car2share.R;

public class MyBookingListFragment$$ViewInjector<T extends MyBookingListFragment> implements ButterKnife.Injector<T> {
    /**
     * For each field, findRequiredView looks up the id and reports the quoted field name if the
     * view is missing. castView then converts the view to the field's type.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.today_message, "field 'todayMessage'");
        target.todayMessage = finder.castView(view, R.id.today_message, "field 'todayMessage'");
        view = finder.findRequiredView(source, R.id.bookingListRv, "field 'mRecyclerBookings'");
        target.mRecyclerBookings = finder.castView(view, R.id.bookingListRv, "field 'mRecyclerBookings'");
        view = finder.findRequiredView(source, R.id.swipeMyBookingList, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeMyBookingList, "field 'mSwipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.empty_booking_list_layout, "field 'emptyBookingListLayout'");
        target.emptyBookingListLayout = finder.castView(view, R.id.empty_booking_list_layout, "field 'emptyBookingListLayout'");
    }

    /**
     * Called through ButterKnife.reset in onDestroyView. It ensures no view reference outlives the
     * fragment's view hierarchy.
     */
    @Override public void reset(T target) {
        target.todayMessage = null;
        target.mRecyclerBookings = null;
        target.mSwipeRefreshLayout = null;
        target.emptyBookingListLayout = null;
    }
}
