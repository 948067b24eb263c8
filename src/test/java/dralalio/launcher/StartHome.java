/*
 * Runs the launcher once under Robolectric the way a device boots into it. The apps of apps.txt
 * are installed, and the HOME intent is resolved through PackageManager to whichever activity
 * answers it. That activity is built and set up, and ten rounds let background and main-thread
 * work run. The window is then drawn to target/screen.png, and every visible non-empty text is
 * printed. NATIVE graphics mode makes the draw produce an actual rendered image.
 */
package dralalio.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program as a device would (not a test: `mvn -q test -Dtest=StartHome`): installs the
 * apps of apps.txt, resolves the HOME intent through PackageManager, launches that activity through
 * onCreate/onStart/onResume and its first layout, saves target/screen.png and prints the texts
 * shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app's AsyncTasks run on this thread, off the main thread as on a device.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // From here on, AsyncTasks go to this single worker, so they run one at a time in
        // submission order.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        InstalledApps.installAll(context);

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // If no activity answers HOME, resolved is null and the next line throws a
        // NullPointerException.
        ResolveInfo resolved = context.getPackageManager().resolveActivity(home, 0);
        home.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Activity> activityClass =
                (Class<? extends android.app.Activity>) Class.forName(resolved.activityInfo.name);
        android.app.Activity activity = Robolectric.buildActivity(activityClass, home).setup().get();

        // Let the background work finish and the first start's intro play.
        for (int i = 0; i < 10; i++) {
            // Each round first waits, up to 20 seconds, for everything already queued on the
            // worker, because the empty task runs after it. It then advances the main looper by
            // one second and runs what was posted. Ten rounds cover ten seconds of work passed
            // back and forth between the threads.
            worker.submit(() -> null).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // shutdown lets queued tasks finish but takes no new ones.
        worker.shutdown();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at w360dp and xhdpi (2x), the width is
        // 720 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("user.dir"), "target/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
        printTexts(root);
    }

    /**
     * A depth-first walk of the tree. A view that is not VISIBLE is skipped together with all its
     * children, and texts print in tree order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
