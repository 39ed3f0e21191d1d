/*
 * Shows the user's own bookings in a RecyclerView. The screen supplies the list, and each bound
 * row gets its start address, its start and end times and an icon chosen by booking state. A tap
 * is also routed by state: a key-released booking opens the hosting BookingListActivity's ongoing
 * screen. Any other booking goes to that activity's GeneralController for a lookup of conflicting
 * bookings. The context must be a BookingListActivity, because both the click path and the
 * controller lookup cast it.
 */
package de.welvitor.car2share.activities.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.welvitor.car2share.R;
import de.welvitor.car2share.activities.views.BookingListActivity;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.models.Locations;
import de.welvitor.car2share.utils.ISO8601DateParser;

import java.util.ArrayList;
import java.util.List;

public class MyBookingListAdapter extends RecyclerView.Adapter<MyBookingListAdapter.ViewHolderMyBooking> {

  /**
   * Starts empty so the list shows no rows until setMyBookingList is called; the list given later
   * is held without copying.
   */
  private List<BookingItem> mMyBookingList = new ArrayList<>();

  private LayoutInflater mInflater;
  private Context context;

  public MyBookingListAdapter(Context context) {

    mInflater = LayoutInflater.from(context);
    this.context = context;
  }

  /**
   * Every row is rebound after the swap; a null list would break getItemCount.
   */
  public void setMyBookingList(List<BookingItem> myBookingList) {
    mMyBookingList = myBookingList;
    notifyDataSetChanged();
  }

  @Override
  public ViewHolderMyBooking onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // Uses the same row layout as the disposition list; attachToRoot false leaves adding the row
    // to the RecyclerView.
    View itemView = mInflater.inflate(R.layout.listview_booking_item, viewGroup, false);
    return new ViewHolderMyBooking(itemView);
  }

  @Override
  public void onBindViewHolder(ViewHolderMyBooking viewHolderMyBooking, int position) {
    final BookingItem currentBooking = mMyBookingList.get(position);
    // A booking whose start location is not among the loaded locations shows empty address fields.
    Locations startLocation = currentBooking.startLocation != null ? currentBooking.startLocation : new Locations();
    viewHolderMyBooking.street.setText(startLocation.street);
    viewHolderMyBooking.postCode.setText(startLocation.postcode);
    viewHolderMyBooking.city.setText(startLocation.city);
    // booking must be non-null for both times to be read.
    viewHolderMyBooking.startTime.setText(ISO8601DateParser.getTimeStr(currentBooking.booking.startDate));
    viewHolderMyBooking.endTime.setText(ISO8601DateParser.getTimeStr(currentBooking.booking.endDate));
    // Uses the same "keyreleased" test as checkStateBooking, so the blue icon marks exactly the
    // rows whose tap opens the ongoing screen.
    initViewOngoingBookings(viewHolderMyBooking, currentBooking);
    // A new listener is set on each bind and captures this row's booking, so the tap acts on the
    // booking currently shown.
    viewHolderMyBooking.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setBookingIdParam(currentBooking);
      }
    });
  }

  /**
   * Only "keyreleased" gets the blue vehicle icon; every other state, in recycled rows too, gets the
   * plain one. state must be non-null, since equals is called on it.
   */
  public void initViewOngoingBookings(ViewHolderMyBooking viewHolderMyBooking, BookingItem currentBooking) {
    viewHolderMyBooking.icIconMission.setImageResource(currentBooking.booking.state.equals("keyreleased") ? R.drawable.ic_icon_blue_vehicle : R.drawable.ic_icon_vehicle);
  }

  /**
   * Only forwards to checkStateBooking.
   */
  public void setBookingIdParam(final BookingItem currentBooking) {
    checkStateBooking(currentBooking);
  }

  /**
   * "keyreleased" opens the ongoing screen. Every other state, "created" included, asks the
   * controller for conflicting bookings, which then opens the driver details.
   */
  public void checkStateBooking(final BookingItem currentBooking) {
    // Uses the activity's own controller instance rather than a new one.
    GeneralController controller = ((BookingListActivity) context).getController();
    if (currentBooking.booking.state.equals("keyreleased")) {
      ((BookingListActivity) context).onGoToOngoingActivity(currentBooking);
    } else {
      controller.getConflictBookingList(currentBooking);
    }
  }

  @Override
  public int getItemCount() {
    return mMyBookingList.size();
  }

  /**
   * Fields are package-visible so the injector can fill them; binding happens once, when the row
   * is inflated.
   */
  static class ViewHolderMyBooking extends RecyclerView.ViewHolder {
    @InjectView(R.id.startTime)
    TextView startTime;
    @InjectView(R.id.endTime)
    TextView endTime;
    @InjectView(R.id.street)
    TextView street;
    @InjectView(R.id.postCode)
    TextView postCode;
    @InjectView(R.id.city)
    TextView city;
    @InjectView(R.id.ic_icon_mission)
    ImageView icIconMission;

    public ViewHolderMyBooking(View itemView) {
      super(itemView);
      ButterKnife.inject(this, itemView);
    }
  }
}
