/*
 * Ends the key exchange flow with a single button, which restarts the booking list as the only
 * activity of a fresh task.
 */
package de.welvitor.car2share.activities.views.key_exchange_process;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import de.welvitor.car2share.R;
import de.welvitor.car2share.activities.views.BookingListActivity;

/**
 * Shown after a return; its button leads back to the booking list.
 */
public class MissionAccomplishedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_accomplished);
        findViewById(R.id.btnBackToBookingList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MissionAccomplishedActivity.this, BookingListActivity.class);
                // NEW_TASK with CLEAR_TASK discards every activity of the task, so Back from the
                // booking list cannot return into the finished process.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
