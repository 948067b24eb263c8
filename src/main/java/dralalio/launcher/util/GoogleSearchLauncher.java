/*
 * Opens parts of the search app installed as com.google.android.googlequicksearchbox: its main
 * search screen, its text-assist screen and voice commands. Each static method builds one intent
 * restricted to that package and starts it from the given context. Failures are handled the same
 * way in each: a missing target shows a not-available message, and any other exception shows a
 * generic error and is logged.
 */
package dralalio.launcher.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import unnamed.ErrorReporter;

public class GoogleSearchLauncher {
	public static void launchGoogleSearch(Context launcher) {
		try {
			// Naming the exact activity makes a missing package or class end in
			// ActivityNotFoundException instead of opening another app. NEW_TASK is required
			// because the context need not be an activity.
			Intent googleIntent = new Intent(Intent.ACTION_MAIN)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
					.addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(new ComponentName("com.google.android.googlequicksearchbox",
							"com.google.android.googlequicksearchbox.SearchActivity"));
			ContextCompat.startActivity(launcher, googleIntent, null);
		} catch (ActivityNotFoundException e) {
			ErrorReporter.showActivityNotAvailable(launcher);
		} catch (Exception e) {
			ErrorReporter.showUnknownError(launcher);
			ErrorReporter.logException(e);
		}
	}
	
	@SuppressLint("WrongConstant")
	public static void startTextAssist(Context launcher) {
		try {
			// CLEAR_TASK together with NEW_TASK starts the assist screen in a fresh task instead
			// of resuming an older one. The slide-in options set the opening animation.
			Intent textAssistIntent = new Intent("com.google.android.googlequicksearchbox.TEXT_ASSIST")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
					.setPackage("com.google.android.googlequicksearchbox");
			launcher.startActivity(textAssistIntent, LauncherUtils.makeSlideInOptions(launcher));
		} catch (ActivityNotFoundException e) {
			ErrorReporter.showActivityNotAvailable(launcher);
		} catch (Exception e) {
			ErrorReporter.showUnknownError(launcher);
			ErrorReporter.logException(e);
		}
	}
	
	public static void startVoiceCommand(Context launcher) {
		try {
			// Only the package is fixed here, so the system resolves which activity in it answers
			// the voice command action.
			Intent voiceCmdIntent = new Intent("android.intent.action.VOICE_COMMAND")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
					.setPackage("com.google.android.googlequicksearchbox");
			ContextCompat.startActivity(launcher, voiceCmdIntent, null);
		} catch (ActivityNotFoundException e) {
			ErrorReporter.showActivityNotAvailable(launcher);
		} catch (Exception e) {
			ErrorReporter.showUnknownError(launcher);
			ErrorReporter.logException(e);
		}
	}
}
