/*
 * Feeds a RecyclerView with disposition bookings. The owning screen hands in a list through
 * setDispositionBookingList. onCreateViewHolder inflates the shared booking row layout, and
 * onBindViewHolder fills in the start location's address and the start and end times. A tap on a
 * row passes that booking back to the hosting BookingListActivity, which opens the disponent's
 * booking details. The adapter must therefore be built with that activity as its context, or the
 * click cast fails.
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
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.models.Locations;
import de.welvitor.car2share.utils.ISO8601DateParser;

import java.util.ArrayList;
import java.util.List;

public class DispositionBookingAdapter extends RecyclerView.Adapter<DispositionBookingAdapter.ViewHolderDispositionBooking> {

  /**
   * Starts empty so getItemCount returns 0 before any list arrives; the list passed in later is
   * held as it is, not as a copy.
   */
  private List<BookingItem> mDispositionBookingList = new ArrayList<>();

  private LayoutInflater mInflater;
  private Context context;

  public DispositionBookingAdapter(Context context) {

    mInflater = LayoutInflater.from(context);
    this.context = context;
  }

  /**
   * A null list would make the next getItemCount fail. notifyDataSetChanged makes every row
   * rebind, since no finer change is known.
   */
  public void setDispositionBookingList(List<BookingItem> dispositionBookingList) {
    mDispositionBookingList = dispositionBookingList;
    notifyDataSetChanged();
  }

  @Override
  public ViewHolderDispositionBooking onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // attachToRoot false lets the RecyclerView add the row itself, while the parent still supplies
    // its layout parameters.
    View itemView = mInflater.inflate(R.layout.listview_booking_item, viewGroup, false);
    return new ViewHolderDispositionBooking(itemView);
  }

  @Override
  public void onBindViewHolder(ViewHolderDispositionBooking viewHolderDispositionBooking, int position) {
    final BookingItem currentBooking = mDispositionBookingList.get(position);
    // A booking whose start location is not among the loaded locations shows empty address fields.
    Locations startLocation = currentBooking.startLocation != null ? currentBooking.startLocation : new Locations();
    viewHolderDispositionBooking.street.setText(startLocation.street);
    viewHolderDispositionBooking.postCode.setText(startLocation.postcode);
    viewHolderDispositionBooking.city.setText(startLocation.city);
    // booking must be non-null; both dates go through the same parser, so start and end show in
    // one format.
    viewHolderDispositionBooking.startTime.setText(ISO8601DateParser.getTimeStr(currentBooking.booking.startDate));
    viewHolderDispositionBooking.endTime.setText(ISO8601DateParser.getTimeStr(currentBooking.booking.endDate));
    // A new listener is set on each bind and captures this position's booking, so a recycled row
    // opens the booking it now shows.
    viewHolderDispositionBooking.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setBookingIdParam(currentBooking);
      }
    });
  }

  /**
   * Casts the context kept from construction.
   */
  public void setBookingIdParam(BookingItem currentBooking) {
    ((BookingListActivity) context).onGoToBookingDetailsDisponentActivity(currentBooking);
  }

  @Override
  public int getItemCount() {
    return mDispositionBookingList.size();
  }

  /**
   * Fields are package-visible so the injector can assign them; they are bound once per inflated
   * row in the constructor.
   */
  static class ViewHolderDispositionBooking extends RecyclerView.ViewHolder {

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


    public ViewHolderDispositionBooking(View itemView) {
      super(itemView);
      ButterKnife.inject(this, itemView);
    }

  }
}
