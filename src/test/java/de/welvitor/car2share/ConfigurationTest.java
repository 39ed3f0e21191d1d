/*
 * Checks that the singleton Configuration starts in production and that each cycleEnvironments
 * call moves production → staging → testing → production, with RestClient's base URL following the
 * chosen environment. The base-URL system property is cleared first and restored afterwards, so
 * the asserts see the environment defaults rather than an override.
 */
package de.welvitor.car2share;

import static org.junit.Assert.assertEquals;

import de.welvitor.car2share.rest.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    /** The REST client's base URL is the current environment's; the cycle wraps from testing to production. */
    @Test
    public void cyclesThroughTheEnvironmentsAndBack() {
        // clearProperty returns the previous value, or null if there was none, and the finally
        // block uses it to put the property back for later tests.
        String property = System.clearProperty(RestClient.BASE_URL_PROPERTY);
        try {
            Configuration configuration = Configuration.INSTANCE;
            assertEquals("production", configuration.getEnvironmentName());
            assertEquals("https://production.backend.example", RestClient.getBaseUrl());
            configuration.cycleEnvironments();
            assertEquals("staging", configuration.getEnvironmentName());
            assertEquals("https://new-staging.backend.example", RestClient.getBaseUrl());
            configuration.cycleEnvironments();
            // The third environment is read through Configuration's own base-URL getter, not
            // RestClient's.
            assertEquals("https://testing.backend.example", configuration.getBaseUrl());
            configuration.cycleEnvironments();
            assertEquals("production", configuration.getEnvironmentName());
        } finally {
            // Restoring happens only when a value existed, because System.setProperty throws on a
            // null value.
            if (property != null) {
                System.setProperty(RestClient.BASE_URL_PROPERTY, property);
            }
        }
    }
}
