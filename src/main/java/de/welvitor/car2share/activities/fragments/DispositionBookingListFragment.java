/*
 * Shows the disposition bookings held by the host BookingListActivity's controller in a
 * swipe-to-refresh RecyclerView. onCreateView binds the views, takes the controller and builds the
 * adapter, then fills the list at once. A swipe or onResume calls getRefreshBookingList, which
 * asks DataManager for core data. On success the list is re-read from the controller; on failure
 * the error goes to the host activity. setEmptyListView switches between the empty-list layout and
 * the today message. onCreateView must run before any other method, because controller, session
 * and mAdapter are only set there.
 */
package de.welvitor.car2share.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;

import de.welvitor.car2share.DaimlerApplication;
import de.welvitor.car2share.R;
import de.welvitor.car2share.SessionManager.SessionManager;
import de.welvitor.car2share.activities.adapters.DispositionBookingAdapter;
import de.welvitor.car2share.activities.views.BookingListActivity;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.managers.DataManager;
import de.welvitor.car2share.managers.RequestHandler;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.utils.ServerErrorHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class DispositionBookingListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * The generated injector fills these during onCreateView, and ButterKnife.reset sets them back
     * to null in onDestroyView.
     */
    @InjectView(R.id.today_message) TextView todayMessage;
    @InjectView(R.id.bookingListDispositionRv) RecyclerView mRecyclerBookings;
    @InjectView(R.id.swipeDispositionBookingList) SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.empty_disposition_booking_list_layout) LinearLayout emptyDispositionBookingListLayout;

    /**
     * Bundle key under which onSaveInstanceState stores the list as a JSON string.
     */
    private static final String STATE_BOOKINGS = "state_bookings";
    /**
     * Starts as an empty list so isEmpty works before the first fetch. Each setListItem call
     * replaces it with the controller's list.
     */
    private List<BookingItem> mDispositionBookingList = new ArrayList<>();
    private DispositionBookingAdapter mAdapter;
    private GeneralController controller;
    private SessionManager session;
    /**
     * Returns a fragment that carries an empty arguments bundle.
     */
    public static DispositionBookingListFragment newInstance(String param1, String param2) {
        DispositionBookingListFragment fragment = new DispositionBookingListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public DispositionBookingListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back to the activity's inflater service when none is passed in.
        if(inflater == null) {
            inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
        View v = inflater.inflate(R.layout.fragment_list_disposition_booking, container, false);
        // Binding must come before the listener, layout manager and adapter calls below, because
        // they use the injected fields.
        ButterKnife.inject(this, v);

        // Casts the host to BookingListActivity. Any other host activity throws ClassCastException
        // here.
        controller = ((BookingListActivity) getActivity()).getController();
        session = new SessionManager(getActivity().getApplicationContext());
        //Initialize swipe to retrieve updated booking list
        mSwipeRefreshLayout.setOnRefreshListener(this);

        //  Initialize recycler view
        mRecyclerBookings.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new DispositionBookingAdapter(getActivity());
        mRecyclerBookings.setAdapter(mAdapter);

        // Shows whatever the controller already holds before the network refresh started by
        // onResume completes.
        setListItem();
        
        return v;
    }

    /**
     * Reads the controller's current list, not a network response. It relies on controller,
     * mAdapter and the views set up in onCreateView.
     */
    public void setListItem() {
        mDispositionBookingList = controller.retrieveDispositionBookingList();
        mAdapter.setDispositionBookingList(mDispositionBookingList);
        setEmptyListView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialises the whole current list with Gson into a single string entry.
        String dispositionBookingString = new Gson().toJson(mDispositionBookingList);
        outState.putString(STATE_BOOKINGS, dispositionBookingString);
    }

    /**
     * An empty list shows the empty layout and hides the today message; a non-empty list does the
     * reverse. Both branches do nothing once reset has nulled the views.
     */
    public void setEmptyListView(){
        if(mDispositionBookingList.isEmpty()){
            if (emptyDispositionBookingListLayout != null) {
                emptyDispositionBookingListLayout.setVisibility(View.VISIBLE);
                todayMessage.setVisibility(View.GONE);
            }
        }else{
            if(emptyDispositionBookingListLayout!=null){
                emptyDispositionBookingListLayout.setVisibility(View.GONE);
                todayMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches fresh core data. Through the RequestHandler it then either rebuilds the list from
     * the controller or reports the error to the host activity. If the session is not logged in,
     * it logs the user out instead of fetching.
     */
    public void getRefreshBookingList() {
        // Check if user is already logged in or not
        if (session.isLoggedIn()) {
            DataManager dataManager = new DataManager((DaimlerApplication)getActivity().getApplicationContext());
            dataManager.setRequestHandler(new RequestHandler() {
                @Override
                public void requestSuccess() {
                    // Stops the spinner only while one is showing. The null check covers a
                    // response that arrives after the views were reset.
                    if ((mSwipeRefreshLayout != null) && (mSwipeRefreshLayout.isRefreshing()))
                        mSwipeRefreshLayout.setRefreshing(false);
                    setListItem();
                    mAdapter.setDispositionBookingList(mDispositionBookingList);
                }

                @Override
                public void requestFailed(RetrofitError error) {
                    // Any exception here, such as a null swipe layout or a missing host activity
                    // after the view is gone, is printed and kept from leaving the callback.
                    try {
                        mSwipeRefreshLayout.setRefreshing(false);
                        String errorMessage = ServerErrorHandler.handleError(error, controller.getContext());
                        ((BookingListActivity)getActivity()).onGetDataFailure(errorMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Starts the request. The result arrives later through one of the two handler methods
            // above.
            dataManager.getCoreData();
        } else {
            session.logoutUser();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture and onResume share this one refresh path.
        getRefreshBookingList();
    }

    @Override
    public void onResume() {
        // Runs each time the fragment resumes, including the first time right after onCreateView.
        getRefreshBookingList();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Clears the injected views so that callbacks still pending see null fields. It then
        // finishes the host activity.
        ButterKnife.reset(this);
        getActivity().finish();
        super.onDestroyView();
    }

}
