package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import dralalio.launcher.core.AppComponents;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Base of the list tests: the app's parts started for a returning user (first start done), with the
 * app's background tasks run on one worker thread that settle() waits for.
 */
public abstract class ReturningUser {
    protected final ExecutorService worker = Executors.newSingleThreadExecutor();
    protected AppComponents app;

    @Before
    public void startApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        app = new AppComponents(context);
        settle();
        app.systemState.onAppStart();
        settle();
    }

    @After
    public void releaseApp() {
        app.releaseComponents();
        worker.shutdownNow();
    }

    protected void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            worker.submit(() -> null).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
