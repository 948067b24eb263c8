/*
 * Holds one message of a messaging-style notification: its text, time, optional sender, MIME data
 * and extras. fromBundles turns the platform's parcelled message array into a list, and fromBundle
 * parses one Bundle, returning null when required keys are missing or a cast fails.
 */
package dralalio.launcher.notification;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NotificationMessage {
	private final long time;
	private final CharSequence text;
	private final CharSequence sender;
	/**
	 * Starts empty so getExtras never returns null; fromBundle copies the source extras into it.
	 */
	private Bundle extras = new Bundle();
	private String mimeType;
	private Uri dataUri;

	public NotificationMessage(CharSequence text, long time, CharSequence sender) {
		this.text = text;
		this.time = time;
		this.sender = sender;
	}

	public NotificationMessage setData(String mimeType, Uri dataUri) {
		this.mimeType = mimeType;
		this.dataUri = dataUri;
		return this;
	}

	public CharSequence getText() {
		return text;
	}

	public Bundle getExtras() {
		return extras;
	}

	public CharSequence getSender() {
		return sender;
	}

	public static List<NotificationMessage> fromBundles(Parcelable[] array) {
		// Non-Bundle entries and unparsable bundles are skipped, so the list may be shorter than
		// the array but is never null; the array itself must not be null.
		List<NotificationMessage> list = new ArrayList<>(array.length);

		for (int i = 0; i < array.length; i++) {
			if (array[i] instanceof Bundle) {
				NotificationMessage message = fromBundle((Bundle) array[i]);

				if (message != null) {
					list.add(message);
				}
			}
		}

		return list;
	}

	static NotificationMessage fromBundle(Bundle data) {
		try {
			// Text and time are required; the sender may be absent, which LauncherNotification
			// treats as a message from the user.
			if (!data.containsKey("text") || !data.containsKey("time")) {
				return null;
			}

			NotificationMessage message = new NotificationMessage(
					data.getCharSequence("text"),
					data.getLong("time"),
					data.getCharSequence("sender")
			);

			// MIME data is attached only when both type and uri are present.
			if (data.containsKey("type") && data.containsKey("uri")) {
				// A ClassCastException from this Uri cast drops the whole message by returning
				// null.
				message.setData(data.getString("type"), (Uri) data.getParcelable("uri"));
			}

			if (data.containsKey("extras")) {
				message.getExtras().putAll(data.getBundle("extras"));
			}

			return message;
		} catch (ClassCastException ignored) {
		}

		return null;
	}
}
