/*
 * Shows the application's shared driversList in a ListView through DriverListAdapter. It has two
 * public entry points: one returns to the booking list, the other shows an error dialog.
 */
package de.welvitor.car2share.activities.views.disposition_process;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import de.welvitor.car2share.DaimlerApplication;
import de.welvitor.car2share.R;
import de.welvitor.car2share.activities.adapters.DriverListAdapter;
import de.welvitor.car2share.activities.views.BookingListActivity;
import de.welvitor.car2share.helpers.DialogManager;

/**
 * Lists the drivers for the booking carried in the intent; DriverListAdapter reads that booking
 * and assigns the chosen driver.
 */
public class DriverListActivity extends AppCompatActivity {
    /**
     * Built with the activity at construction; only onGetDataFailure uses it.
     */
    private DialogManager dialogManager = new DialogManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_list);
        ListView driverList = (ListView) findViewById(R.id.driverList);
        // The adapter gets the list object held by DaimlerApplication itself, not a copy.
        driverList.setAdapter(new DriverListAdapter(this, ((DaimlerApplication) getApplicationContext()).driversList));
    }

    public void onGoToBookingListActivity() {
        Intent intent = new Intent(this, BookingListActivity.class);
        // CLEAR_TOP brings an existing BookingListActivity forward and finishes the activities
        // above it; finish() then also removes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void onGetDataFailure(String message) {
        dialogManager.confirmDialog(getResources().getString(R.string.error), message);
    }
}
