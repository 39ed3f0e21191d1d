/*
 * Fills a ListView with candidate drivers for one booking. Each row shows a name, a phone number,
 * a gender icon, a dial button and an assign button. The booking is read from the activity's
 * intent through GeneralController each time a row is drawn. Dialing prefers phone over cellphone
 * and opens the dialer only where the device has telephony. Assigning first shows a confirmation
 * dialog. Its accept button passes the controller a disponent flag and the driver's id. It also
 * passes the current token user's id as assigner, unless the driver is the booking's own user.
 */
package de.welvitor.car2share.activities.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.welvitor.car2share.R;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.models.Booking;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.models.Token;
import de.welvitor.car2share.models.User;

import java.util.List;

public class DriverListAdapter extends BaseAdapter {

  private Activity activity;
  private LayoutInflater inflater;
  private List<User> driverItem;
  private BookingItem bookingItem;
  private GeneralController controller;

  /**
   * The driver list is kept as given. One controller is built here and serves every row and
   * dialog.
   */
  public DriverListAdapter(Activity activity, List<User> driverItem) {
    this.activity = activity;
    this.driverItem = driverItem;
    this.controller = new GeneralController(activity);
  }

  @Override
  public int getCount() {
    return driverItem.size();
  }

  @Override
  public Object getItem(int location) {
    return driverItem.get(location);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    // The inflater is fetched on the first row and then reused for every later row.
    if (inflater == null) {
      inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    if (convertView == null) {
      // Rows are reused through convertView. With a null parent, the root layout parameters from
      // the row's XML are not applied.
      convertView = inflater.inflate(R.layout.listview_driver_item, null);
    }
    TextView firstName = (TextView) convertView.findViewById(R.id.firstName);
    TextView lastName = (TextView) convertView.findViewById(R.id.lastName);
    ImageButton phoneButton = (ImageButton) convertView.findViewById(R.id.phoneButton);
    ImageButton assignButton = (ImageButton) convertView.findViewById(R.id.assignButton);
    ImageView genderImageView = (ImageView) convertView.findViewById(R.id.gender);
    TextView phoneNumber = (TextView) convertView.findViewById(R.id.phoneNumber);

    final User user = driverItem.get(position);

    // Re-read for every row drawn. The assign click uses this shared field when tapped, and it
    // holds the booking last read from the intent.
    bookingItem = controller.getBookingItem(activity.getIntent());

    firstName.setText(String.valueOf(user.firstname));
    lastName.setText(String.valueOf(user.lastname));

    // Example: phone "" and cellphone "123" shows "123". Both null or empty makes the number
    // INVISIBLE, which still keeps its space in the row.
    if ((user.phone != null && !user.phone.isEmpty())
        || (user.cellphone != null && !user.cellphone.isEmpty())) {
      if (user.phone != null && !user.phone.isEmpty()) {
        phoneNumber.setVisibility(View.VISIBLE);
        phoneNumber.setText(user.phone);
      } else {
        phoneNumber.setVisibility(View.VISIBLE);
        phoneNumber.setText(user.cellphone);
      }
    } else {
      phoneNumber.setVisibility(View.INVISIBLE);
    }

    // A second, unattached row is inflated only so the dial intent can be started from its
    // context, which comes from the activity's inflater.
    final View convertViewAction = inflater.inflate(R.layout.listview_driver_item, null);

    phoneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Checked again when tapped, with the same order as the number displayed: phone first,
        // then cellphone, else an error dialog.
        if ((user.phone != null && !user.phone.isEmpty())
            || (user.cellphone != null && !user.cellphone.isEmpty())) {
          if (user.phone != null && !user.phone.isEmpty()) {
            buildCallPhoneNumberIntent(convertViewAction, user.phone);
          } else {
            buildCallPhoneNumberIntent(convertViewAction, user.cellphone);
          }
        } else {
          buildCallPhoneErrorMessage();
        }
      }
    });

    assignButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // position is captured, so the driver is read from the list by index at tap time.
        String driverMessage = buildAssignBookingDriverMessage(driverItem.get(position));
        buildAssignBookingDriverAlertDialog(driverItem.get(position), bookingItem.booking,
            driverMessage);
      }
    });

    // String.valueOf turns a null gender into "null", so only an exact "female" gets the female
    // icon; every other row, recycled ones included, gets the male one.
    genderImageView.setImageResource(String.valueOf(user.gender).equals("female") ? R.drawable.ic_female_gender : R.drawable.ic_male_gender);

    return convertView;
  }

  /**
   * Example: a driver with first name F, last name L and no numbers gives the prompt text, " F L
   * ?", then a new line with the no-cellphone notice.
   */
  public String buildAssignBookingDriverMessage(User driver) {
    String driverMessage =
        activity.getResources().getString(R.string.booking_driver_message) + " " + driver.firstname
            + " " + driver.lastname + " ?";
    if ((driver.phone == null || driver.phone.isEmpty()) && (driver.cellphone == null
        || driver.cellphone.isEmpty())) {
      driverMessage = driverMessage + "\n" + activity.getResources()
          .getString(R.string.booking_driver_without_cellphone_message);
    }
    return driverMessage;
  }

  /**
   * The parameter driverItem hides the adapter's list field of the same name inside this method.
   */
  public void buildAssignBookingDriverAlertDialog(final User driverItem, final Booking booking,
      String driverMessage) {

    new MaterialDialog.Builder(activity)
        .title(activity.getResources().getString(R.string.booking_driver_title))
        .content(driverMessage)
        .positiveText(activity.getResources().getString(R.string.accept_message))
        .negativeText(activity.getResources().getString(R.string.cancel_message))
        .negativeColorRes(R.color.car2ShareRed)
        .positiveColorRes(R.color.car2ShareGreen)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onPositive(MaterialDialog dialog) {
            // The two branches differ only in the flag passed, which equals the result of
            // isDisponent for this booking.
            if (controller.isDisponent(booking)) {
              assignBookingDriver(booking, true, driverItem._id);
            } else {
              assignBookingDriver(booking, false, driverItem._id);
            }
            // The driver is assigned before the dialog's default positive handling runs.
            super.onPositive(dialog);
          }
        })
        .show();
  }

  public void buildCallPhoneErrorMessage() {

    new MaterialDialog.Builder(activity)
        .title(activity.getResources().getString(R.string.call_phone_error_title))
        .content(activity.getResources().getString(R.string.call_phone_error_message))
        .positiveText(activity.getResources().getString(R.string.accept_message))
        .positiveColorRes(R.color.car2ShareGreen)
        .show();
  }

  public void buildCallPhoneNumberIntent(View view, String phoneNumber) {

    PackageManager packageManager = activity.getApplicationContext().getPackageManager();

    // Devices without telephony get an explanatory dialog instead of the dialer.
    if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

      // ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
      // call. CLEAR_TASK takes effect only together with NEW_TASK and clears the dialer's task
      // first.
      Intent callIntent = new Intent(Intent.ACTION_DIAL);
      callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
          | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      // The number goes into the tel: URI exactly as stored, with no reformatting.
      callIntent.setData(Uri.parse("tel:" + phoneNumber));
      view.getContext().startActivity(callIntent);

    } else {
      buildCallFeatureNotAvailable();
    }
  }

  public void buildCallFeatureNotAvailable() {

    new MaterialDialog.Builder(activity)
        .title(activity.getResources().getString(R.string.call_phone_error_title))
        .content(activity.getResources().getString(R.string.call_feature_unavailable_device))
        .positiveText(activity.getResources().getString(R.string.accept_message))
        .positiveColorRes(R.color.car2ShareGreen)
        .show();
  }

  /**
   * driverUserId must be non-null, since equals is called on it.
   */
  public void assignBookingDriver(Booking booking, Boolean isDisponent, String driverUserId) {

    Token token = Token.getInstance();

    // If the driver owns the booking, null goes in place of the assigner id. Otherwise the token
    // user's id is passed together with the driver's.
    if (driverUserId.equals(booking.userId)) {
      controller.assignBookingDriver(booking, isDisponent, null, driverUserId);
    } else {
      controller.assignBookingDriver(booking, isDisponent, token.user._id, driverUserId);
    }
  }
}
