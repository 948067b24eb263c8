/*
 * Starts outside activities to share the app, mail feedback or support, and open links stored as
 * string resources. Each static method builds one intent, adds NEW_TASK, CLEAR_TASK and
 * TASK_ON_HOME, and starts it; NEW_TASK is needed because the context need not be an activity. The
 * share and mail methods wrap the intent in a chooser and pass slide-in animation options. An
 * ActivityNotFoundException becomes a generic error message.
 */
package dralalio.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.StringRes;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

import unnamed.Tracer;
import unnamed.ErrorReporter;

public class ShareIntents {
	public static void shareApp(Context launcher) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, launcher.getString(R.string.app_name_long));
		// The text resource is formatted with the long app name and the store link.
		intent.putExtra(Intent.EXTRA_TEXT, launcher.getString(R.string.share_message_text,
				launcher.getString(R.string.app_name_long),
				launcher.getString(R.string.play_store_link)));
		
		try {
			launcher.startActivity(Intent.createChooser(intent, launcher.getString(R.string.pref_share))
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME),
					LauncherUtils.makeSlideInOptions(launcher));
		} catch (android.content.ActivityNotFoundException e) {
			ErrorReporter.showUnknownError(launcher);
			ErrorReporter.logException(e);
		}
	}
	
	public static void sendFeedbackMail(AppComponents launcher) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		Context context = launcher.context;
		// The notification log text becomes the mail body and is also traced.
		String text = launcher.notificationHandler.getLogText().toString();
		Tracer.trace(text);
		
		// ACTION_SENDTO with a bare mailto: URI restricts matching apps to mail clients. The
		// recipient comes from EXTRA_EMAIL instead.
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_mail_address)});
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.pref_notification_log));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback_mail_chooser))
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME),
					LauncherUtils.makeSlideInOptions(context));
		} catch (android.content.ActivityNotFoundException e) {
			ErrorReporter.showUnknownError(context);
			ErrorReporter.logException(e);
		}
	}
	
	public static void openTelegram(Context launcher) {
		Intent telegramIntent = new Intent(android.content.Intent.ACTION_VIEW);
		telegramIntent.setData(Uri.parse(launcher.getString(R.string.telegram_discussion_group_link)));
		telegramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		
		// If exactly one of Telegram and Challegram is installed, open the link in that app.
		boolean hasOriginalTelegram = AppIntents.isPackageInstalled(launcher.getPackageManager(),
				"org.telegram.messenger");
		boolean hasChallegram = AppIntents.isPackageInstalled(launcher.getPackageManager(),
				"org.thunderdog.challegram");
		// This is an exclusive or. If both clients or neither is installed, the intent stays
		// unrestricted and any app that handles the link may open it.
		if (hasOriginalTelegram ^ hasChallegram) {
			telegramIntent.setPackage(hasOriginalTelegram ? "org.telegram.messenger" : "org.thunderdog.challegram");
		}
		try {
			launcher.startActivity(telegramIntent);
		} catch (android.content.ActivityNotFoundException e) {
			ErrorReporter.showUnknownError(launcher);
			ErrorReporter.logException(e);
		}
	}
	
	/**
	 * resId must name a string that parses to a URI. Whatever handles ACTION_VIEW for that URI
	 * opens it.
	 */
	public static void openUrl(Context launcher, @StringRes int resId) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(Uri.parse(launcher.getString(resId)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		try {
			launcher.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			ErrorReporter.showUnknownError(launcher);
			ErrorReporter.logException(e);
		}
	}
	
	public static void sendSupportMail(Context launcher) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{launcher.getString(R.string.support_mail_address)});
		intent.putExtra(Intent.EXTRA_SUBJECT, launcher.getString(R.string.mail_subject,
				"0.7.7"));
		
		try {
			launcher.startActivity(Intent.createChooser(intent, launcher.getString(R.string.mail_chooser_title))
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME),
					LauncherUtils.makeSlideInOptions(launcher));
		} catch (android.content.ActivityNotFoundException e) {
			// Only the message is shown here. Unlike the other methods, this one does not log the
			// exception.
			ErrorReporter.showUnknownError(launcher);
		}
	}
}
