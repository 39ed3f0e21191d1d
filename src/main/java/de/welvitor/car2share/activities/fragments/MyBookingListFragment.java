/*
 * Shows the current driver's bookings, taken from the host BookingListActivity's controller, in a
 * swipe-to-refresh RecyclerView. onCreateView binds the views and builds the adapter. It then
 * restores the list from the saved JSON string when there is saved state, and otherwise reads it
 * from the controller. Swiping or resuming calls DataManager.getCoreData. On success the list is
 * re-read from the controller; on failure the error message goes to the host activity. The empty
 * layout and the today message are switched to match whether the list is empty.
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
import com.google.gson.reflect.TypeToken;

import de.welvitor.car2share.DaimlerApplication;
import de.welvitor.car2share.R;
import de.welvitor.car2share.SessionManager.SessionManager;
import de.welvitor.car2share.activities.adapters.MyBookingListAdapter;
import de.welvitor.car2share.activities.views.BookingListActivity;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.managers.DataManager;
import de.welvitor.car2share.managers.RequestHandler;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.utils.ServerErrorHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class MyBookingListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled by the generated injector in onCreateView and nulled by ButterKnife.reset in
     * onDestroyView. Callbacks check for null before using them.
     */
    @InjectView(R.id.today_message) TextView todayMessage;
    @InjectView(R.id.bookingListRv) RecyclerView mRecyclerBookings;
    @InjectView(R.id.swipeMyBookingList) SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.empty_booking_list_layout) LinearLayout emptyBookingListLayout;

    /**
     * Key shared by onSaveInstanceState and the restore step in onCreateView.
     */
    private static final String STATE_BOOKINGS = "state_bookings";
    /**
     * Starts as an empty list so setEmptyListView can call isEmpty before the first load.
     */
    private List<BookingItem> mMyBookingList = new ArrayList<>();
    private MyBookingListAdapter mAdapter;
    private GeneralController controller;
    private SessionManager session;

    /**
     * Returns a fragment that carries an empty arguments bundle.
     */
    public static MyBookingListFragment newInstance(String param1, String param2) {
        MyBookingListFragment fragment = new MyBookingListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this public no-argument constructor.
     */
    public MyBookingListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(inflater == null) {
            inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
        View v = inflater.inflate(R.layout.fragment_list_my_booking, container, false);
        ButterKnife.inject(this, v);

        // Casts the host to BookingListActivity, so any other host throws ClassCastException here.
        controller = ((BookingListActivity) getActivity()).getController();
        session = new SessionManager(getActivity());
        //Initialize swipe to retrieve updated booking list
        mSwipeRefreshLayout.setOnRefreshListener(this);

        //  Initialize recycler view
        mRecyclerBookings.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MyBookingListAdapter(getActivity());
        mRecyclerBookings.setAdapter(mAdapter);

        // Saved state holds the list as JSON, so a recreated fragment shows the earlier list
        // without asking the controller.
        if(savedInstanceState!=null) {
            try {
                // A TypeToken keeps the generic element type so Gson builds BookingItem objects.
                // If the key is missing, get returns null and String.valueOf turns it into the
                // text "null". Gson parses that to a null list, and setEmptyListView then throws
                // at isEmpty, landing in the catch below.
                mMyBookingList = new Gson().fromJson(String.valueOf(savedInstanceState.get(STATE_BOOKINGS)), new TypeToken<List<BookingItem>>(){}.getType());
                mAdapter.setMyBookingList(mMyBookingList);
                setEmptyListView();
            } catch (Exception e) {
                // Fall back to the controller's booking list
                e.printStackTrace();
                // Any failure to read the saved list ends up here, so the fragment still shows
                // data.
                setListItem();
            }
        } else{
            setListItem();
        }
        
        return v;
    }

    /**
     * Replaces the list with the controller's current one and refreshes the adapter and the empty
     * view. It needs controller and mAdapter from onCreateView.
     */
    public void setListItem() {
        mMyBookingList = controller.retrieveBookingListForDrivers();
        mAdapter.setMyBookingList(mMyBookingList);
        setEmptyListView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The string written here is what the restore step in onCreateView parses back.
        String myBookingString = new Gson().toJson(mMyBookingList);
        outState.putString(STATE_BOOKINGS, myBookingString);
    }

    /**
     * An empty list shows the empty layout and hides the today message; otherwise the opposite.
     * Nothing changes while the views are null after reset.
     */
    public void setEmptyListView(){
        if(mMyBookingList.isEmpty()){
            if (emptyBookingListLayout != null) {
                emptyBookingListLayout.setVisibility(View.VISIBLE);
                todayMessage.setVisibility(View.GONE);
            }
        }else{
            if(emptyBookingListLayout!=null){
                emptyBookingListLayout.setVisibility(View.GONE);
                todayMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A session that is not logged in is logged out. Otherwise a DataManager request is started
     * whose handler updates the list or reports the error.
     */
    public void getRefreshBookingList() {
        // Check if user is already logged in or not
        if (!session.isLoggedIn()) {
            session.logoutUser();
        } else {
            DataManager dataManager = new DataManager((DaimlerApplication)getActivity().getApplicationContext());
            dataManager.setRequestHandler(new RequestHandler() {
                @Override
                public void requestSuccess() {
                    // Wrapped so that an exception during the update, for example after the view
                    // was destroyed, is printed rather than thrown out of the callback.
                    try {
                    if ((mSwipeRefreshLayout != null) && (mSwipeRefreshLayout.isRefreshing())) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    setListItem();
                    mAdapter.setMyBookingList(mMyBookingList);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void requestFailed(RetrofitError error) {
                    // Stops the spinner, turns the RetrofitError into a message and passes it to
                    // the host activity. Exceptions are printed and swallowed.
                    try {
                        mSwipeRefreshLayout.setRefreshing(false);
                        String errorMessage = ServerErrorHandler.handleError(error, controller.getContext());
                        ((BookingListActivity)getActivity()).onGetDataFailure(errorMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Asynchronous. Exactly which handler method runs, and when, is decided by
            // DataManager.
            dataManager.getCoreData();
        }
    }

    @Override
    public void onRefresh() {
        getRefreshBookingList();
    }

    @Override
    public void onResume() {
        // Refreshes on every resume, after the superclass has resumed the fragment.
        super.onResume();
        getRefreshBookingList();
    }

    @Override
    public void onDestroyView() {
        // Nulls the injected views before the host activity is finished.
        ButterKnife.reset(this);
        getActivity().finish();
        super.onDestroyView();
    }
}
