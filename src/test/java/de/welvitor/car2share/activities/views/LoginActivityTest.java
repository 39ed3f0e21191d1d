/*
 * Walks LoginActivity through field validation errors, a password the backend rejects and a
 * successful login. It then checks what the login leaves behind: the stored session, the next
 * screen, the lists loaded into the application object, the push token on the backend user, and
 * the e-mail prefilled on a fresh login screen.
 */
package de.welvitor.car2share.activities.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.iid.FirebaseInstanceId;

import de.welvitor.car2share.AppTestSupport;
import de.welvitor.car2share.DaimlerApplication;
import de.welvitor.car2share.R;
import de.welvitor.car2share.SessionManager.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTestSupport {
    /** Form mistakes, wrong credentials, then a login that stores the session, sends the push token and loads the lists. */
    @Test
    public void logsInAfterFieldErrorsAndWrongCredentials() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The version label is filled in when the screen opens.
        assertEquals("version : 1.0.0", text(activity.appVersioningValue));
        assertEquals("", text(activity.email));

        // An empty e-mail gets a field error, and the button stays enabled for another try.
        click(activity.loginButton);
        assertEquals("Required Field", activity.email.getError());
        assertTrue(activity.loginButton.isEnabled());

        activity.email.setText("max.driver@car2share.test");
        // A three-character password gets a field error rather than the credentials dialog.
        activity.password.setText("abc");
        click(activity.loginButton);
        assertEquals("Invalid Password", activity.password.getError());
        assertTrue(activity.loginButton.isEnabled());

        // A well-formed but wrong password shows the invalid-credentials dialog, and no session is
        // stored.
        activity.password.setText("wrong-password");
        click(activity.loginButton);
        shownDialog((activity.getString(R.string.error) + "|" + activity.getString(R.string.Invalid_credentials))::equals);
        assertTrue(activity.loginButton.isEnabled());
        SessionManager session = new SessionManager(activity);
        assertFalse(session.isLoggedIn());

        activity.password.setText("driver123");
        shadowOf(activity).setCurrentFocus(activity.password);
        click(activity.loginButton);
        nextStarted(activity, BookingListActivity.class);
        // Success starts BookingListActivity and finishes the login screen, so Back does not
        // return to it.
        assertTrue(activity.isFinishing());
        assertEquals("user-driver", session.getUserToken().user._id);
        DaimlerApplication application = (DaimlerApplication) RuntimeEnvironment.getApplication();
        // Both lists are already filled by the time the next screen starts.
        assertEquals(3, application.bookingList.size());
        assertEquals(3, application.vehiclesList.size());
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        // The push token reaches the backend asynchronously, so the test waits until the driver's
        // record holds it.
        idleUntil(() -> pushToken.equals(driver("user-driver").extended.Android.fcmToken));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen prefills the e-mail from the saved session.
        assertEquals("max.driver@car2share.test", text(again.email));
    }
}
