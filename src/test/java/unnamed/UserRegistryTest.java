package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user profiles the launcher lists apps for: UserRegistry.create picks the class for the device's
 * API level, and a work profile added later is found by its serial once the users are refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRegistryTest {

    @Test
    public void createPicksTheApi28ClassOnANewerDevice() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric runs sdk 35 here.
        assertTrue(UserRegistry.Companion.create(context) instanceof UserRegistryApi28);
    }

    @Test
    public void findsAProfileAddedBeforeARefresh() {
        Context context = RuntimeEnvironment.getApplication();
        // Created before the profile exists, so its users do not yet include it.
        UserRegistry registry = UserRegistry.Companion.create(context);
        UserHandle work = UserHandle.of(10);
        long serial = shadowOf((UserManager) context.getSystemService(Context.USER_SERVICE))
                .addUserProfile(work);
        // A new serial stays unknown until refreshUsers runs.
        assertNull(registry.getUserForSerial(serial));

        registry.refreshUsers();

        assertEquals(work, registry.getUserForSerial(serial));
        // After a refresh the lookup holds both ways: handle to serial as well as serial to
        // handle.
        assertEquals(serial, registry.getSerialNumber(work));
    }
}
