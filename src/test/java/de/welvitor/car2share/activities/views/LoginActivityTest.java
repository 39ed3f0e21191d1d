package de.welvitor.car2share.activities.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.welvitor.car2share.R;
import de.welvitor.car2share.rest.RestClient;


import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void loginScreenInflatesWithItsViewsBound() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            // The version check goes to a local port that nothing answers.
            System.setProperty(RestClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.email.isShown() && activity.password.isShown());
        assertEquals("version : 1.0.0", activity.appVersioningValue.getText().toString());
        assertEquals(activity.loginButton, activity.findViewById(R.id.login_button));
        assertTrue(activity.loginButton.isEnabled());
    }
}
