/*
 * Wraps one status bar notification for the launcher. The constructor reads the flags, the
 * template and the ranking once and uses them to rank the notification into a level. Text and
 * icons are built lazily by resolveContent and resolveIcons, each guarded by a flag so it runs
 * once. The bind methods only read those cached fields, so both resolve calls are expected before
 * binding. User actions go out through send, cancel and performAction, and identity rests on the
 * notification key, with post time added for isSameNotification.
 */
package dralalio.launcher.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.BidiFormatter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.BadgeTarget;
import dralalio.launcher.util.LauncherUtils;

import java.util.List;
import java.util.Objects;

import androidx.core.content.ContextCompat;
import unnamed.ErrorReporter;
import unnamed.ItemInfo;
import unnamed.TileAdapter;

public class LauncherNotification {
	private final AppComponents core;
	/**
	 * Fixed at construction: true below API 26, where the ranking is not consulted, otherwise the
	 * ranking's badge permission. computeLevel also reads it.
	 */
	private final boolean canShowBadge;

	/**
	 * Holds the negation of the theme provider's dark flag as of the last updateTint, so
	 * refreshDarkTheme re-tints when the two are equal.
	 */
	public boolean darkTheme;
	public boolean clearable;
	public boolean groupSummary;
	/**
	 * Set once in the constructor by computeLevel. isNotable, isHighPriority and isMessage are
	 * thresholds on it, and resolveText uses them to decide what reaches the collapsed text.
	 */
	public int level;

	/**
	 * Stays 0 unless computeLevel gets past the template and badge checks. It then holds the
	 * ranking importance on API 26+ and the legacy priority below that.
	 */
	public int importance;

	/**
	 * Text color for the action buttons, computed together with the small-icon tint.
	 */
	private int accentColor;
	private BadgeTarget packageUser;
	private boolean dismissed;
	private String category;
	public Notification.Action[] actions;
	private boolean autoCancel;

	/**
	 * Caller-supplied ordering value, 0 when the three-argument constructor is used; it is
	 * separate from the notification's own when.
	 */
	private long order;

	private String template;
	/**
	 * Cache flag so checkMediaOrCustom runs at most once per instance.
	 */
	private boolean mediaChecked;
	private boolean media;
	private boolean contentResolved;
	private boolean iconsResolved;

	private final Context context;
	private StatusBarNotification statusBarNotification;
	private ApplicationInfo appInfo;
	private Notification notification;
	private Bundle extras;

	private CharSequence subText;
	private CharSequence appLabel;
	private CharSequence title;
	private CharSequence bigTitle;
	private SpannableStringBuilder collapsedText;
	private SpannableStringBuilder expandedText;
	private Drawable smallIcon;
	private Drawable largeIcon;
	private Drawable bigPicture;
	private RelativeTimeText time;
	/**
	 * Count for the item: notification.number clamped to at least 0, replaced by the message or
	 * line count when that is 0.
	 */
	private int number;

	public LauncherNotification(
			StatusBarNotification statusBarNotification,
			AppComponents core,
			NotificationListenerService.Ranking ranking
	) {
		this(statusBarNotification, core, ranking, 0L);
	}

	public LauncherNotification(
			StatusBarNotification statusBarNotification,
			AppComponents core,
			NotificationListenerService.Ranking ranking,
			long when) {
		this.core = core;

		// Below API 26 the ranking is not consulted for badges, so every notification may show
		// one.
		canShowBadge = !LauncherUtils.isApi26OrLater || ranking.canShowBadge();

		context = core.context;
		this.statusBarNotification = statusBarNotification;
		packageUser = new BadgeTarget(statusBarNotification);
		order = when;

		notification = statusBarNotification.getNotification();
		extras = notification.extras;
		groupSummary = NotificationUtils.isGroupSummary(notification);
		// Auto-cancel notifications are cancelled with force once open succeeds.
		autoCancel = (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0;
		// Ongoing events are not clearable, which both blocks an unforced cancel and drops the
		// level to 1.
		clearable = (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0;
		template = extras.getString(Notification.EXTRA_TEMPLATE);

		// Must run after clearable and template are assigned, since computeLevel reads both.
		level = computeLevel(ranking);
		actions = NotificationUtils.getActions(statusBarNotification);
	}

	public boolean isDismissed() {
		return dismissed;
	}

	public void dismiss() {
		dismissed = true;
	}

	public boolean isMediaOrCustom() {
		if (!mediaChecked) {
			media = checkMediaOrCustom();
			mediaChecked = true;
		}

		return media;
	}

	private void refreshDarkTheme() {
		// After updateTint, darkTheme is the negation of the provider's value, so equality means
		// the theme changed since the last tint, or that no tint has happened yet while the
		// provider reports light.
		boolean differs = darkTheme == core.themeProvider.isDarkTheme();
		if (differs) {
			updateTint();
		}
	}

	private void updateTint() {
		darkTheme = !core.themeProvider.isDarkTheme();
		// Example: on a light theme darkTheme becomes true and the notification's icon color is
		// used; on a dark theme the fixed on_background_dark color is used.
		int color = darkTheme ? iconColor() : ContextCompat.getColor(context, R.color.on_background_dark);
		accentColor = color;
		smallIcon = LauncherUtils.tintDrawable(smallIcon, color);
	}

	public int iconColor() {
		return NotificationUtils.resolveIconColor(
				statusBarNotification,
				ContextCompat.getColor(context, R.color.notification_icon_default_color)
		);
	}

	public BadgeTarget getPackageUser() {
		return packageUser;
	}

	public boolean isClearable() {
		return clearable;
	}

	public boolean isHighPriority() {
		// True for levels 2 and 3.
		return level > 1;
	}

	public boolean isNotable() {
		return level > 0;
	}

	public boolean isMessage() {
		return level == 3;
	}

	private boolean hasTime() {
		return time != null;
	}

	public String getTimeText() {
		RelativeTimeText time = this.time;
		if (time != null) {
			return time.getRelativeText();
		}

		return null;
	}

	public RelativeTimeText getRelativeTime() {
		return time;
	}

	public long getWhen() {
		return notification.when;
	}

	public String getSortKey() {
		return notification.getSortKey();
	}

	/**
	 * Unless force is set, ongoing notifications are left alone. Also returns false when no
	 * listener instance is running or a system call throws.
	 */
	public boolean cancel(boolean force) {
		if (clearable || force) {
			NotificationListener listener = NotificationListener.Companion.getInstance();
			if (listener != null) {
				try {
					boolean isGroupSummary = groupSummary;
					String group = getGroup();
					// For a child in a group, the group's summary, found through the notification
					// handler, is cancelled first; the child itself is cancelled afterwards either
					// way.
					if (!isGroupSummary && group != null) {
						LauncherNotification parent = core.notificationHandler.findGroupSummary(this);
						if (parent != null) {
							listener.cancelNotification(parent.getKey());
						}
					}

					String key = getKey();
					listener.cancelNotification(key);

					// True once the calls return, even if no summary was found.
					return true;
				} catch (Exception exception) {
					ErrorReporter.logException(exception);
				}
			}
		}

		return false;
	}

	public boolean open(View trigger) {
		// Falls back to the full-screen intent when there is no content intent. If both are null,
		// send returns false and the activity-not-available message is shown.
		PendingIntent contentIntent = notification.contentIntent != null ? notification.contentIntent : notification.fullScreenIntent;
		boolean opened = send(contentIntent, null, trigger);

		if (opened) {
			if (autoCancel) {
				// Forced so the app's auto-cancel request is honored even for ongoing
				// notifications.
				cancel(true);
			}

			return true;
		}

		ErrorReporter.showActivityNotAvailable(context);
		return false;
	}

	public boolean performAction(int actionIx, ItemInfo itemInfo, View trigger) {
		Notification.Action[] actions = this.actions;
		// Only the upper bound is checked, so callers pass a non-negative index; an index past the
		// array returns false.
		if (actions != null && actions.length > actionIx) {
			Notification.Action action = actions[actionIx];
			// Actions that collect input (remote inputs plus an intent) go to the cache manager;
			// others fire their intent directly.
			if (hasRemoteInput(action)) {
				return core.cacheManager.handleAction(itemInfo, trigger, this, action);
			}

			return send(action.actionIntent, null, trigger);
		}

		return false;
	}

	public boolean send(PendingIntent intent, Intent fillInIntent, View trigger) {
		// A null intent means nothing to launch; open relies on this to report failure.
		if (intent == null) {
			return false;
		}

		if (LauncherUtils.isApi23OrLater) {
			try {
				// On API 23+ the fill-in intent and launch options derived from the trigger view
				// are passed; below that both are ignored.
				intent.send(context, 0, fillInIntent, null, null, null, LauncherUtils.makeViewLaunchOptions(trigger));
			} catch (PendingIntent.CanceledException exception) {
				// A cancelled PendingIntent counts as failure instead of propagating.
				return false;
			}
		} else {
			try {
				intent.send();
			} catch (PendingIntent.CanceledException exception) {
				return false;
			}
		}

		return true;
	}

	private boolean hasRemoteInput(Notification.Action action) {
		return action.getRemoteInputs() != null && action.actionIntent != null;
	}

	/**
	 * A media session token, the MediaStyle template name, or the custom-view flag each mark the
	 * notification as media or custom.
	 */
	private boolean checkMediaOrCustom() {
		return extras.getParcelable("android.mediaSession") != null
				|| Notification.MediaStyle.class.getName().equals(template)
				|| extras.getBoolean("android.contains.customView", false);
	}

	public void resolveContent() {
		if (contentResolved) {
			return;
		}

		// Reads the android.appInfo extra, else the rebuild key. resolveAppLabel depends on
		// appInfo, so this step must come first.
		appInfo = extras.containsKey("android.appInfo") ? (ApplicationInfo) extras.getParcelable("android.appInfo") : (ApplicationInfo) extras.getParcelable("android.rebuild.applicationInfo");
		appLabel = resolveAppLabel();

		// Time is shown only if the app asked via showWhen and gave a non-zero when.
		if (extras.getBoolean("android.showWhen") && notification.when != 0L) {
			time = new RelativeTimeText(context, notification.when);
		}

		CharSequence subText = extras.getCharSequence("android.subText");
		if (!TextUtils.isEmpty(subText)) {
			this.subText = subText;
		}

		// Titles are resolved before the app-label check below, which compares against them.
		resolveTitles();

		CharSequence appLabel = this.appLabel;
		if (appLabel != null) {
			String appLabelRaw = appLabel.toString();
			// A title that merely repeats the app label is dropped so the header does not show the
			// name twice; only exact string equality counts.
			boolean sameTitle = title != null && title.toString().equals(appLabelRaw);
			if (sameTitle) {
				title = null;
			}

			boolean sameBigTitle = bigTitle != null && bigTitle.toString().equals(appLabelRaw);
			if (sameBigTitle) {
				bigTitle = null;
			}
		}

		// Runs after the label check, so a big title set by a template here is not compared with
		// the app label.
		resolveText();
		// Strips app-supplied TextAppearanceSpans from both texts; the bold and relative-size
		// spans added here are other types and stay.
		removeAppearanceSpans(collapsedText);
		removeAppearanceSpans(expandedText);

		contentResolved = true;
	}

	public void resolveIcons() {
		if (iconsResolved) {
			return;
		}

		smallIcon = NotificationUtils.loadIcon(statusBarNotification, context, false);
		largeIcon = NotificationUtils.loadIcon(statusBarNotification, context, true);
		bigPicture = NotificationUtils.loadBigPicture(context, extras);
		// Must follow loading smallIcon, because updateTint replaces smallIcon with the
		// tintDrawable result and sets accentColor for the action buttons.
		updateTint();

		iconsResolved = true;
	}

	private void removeAppearanceSpans(SpannableStringBuilder text) {
		// Callers pass non-null builders; resolveText always creates both before this runs.
		TextAppearanceSpan[] spans = text.getSpans(0, text.length(), TextAppearanceSpan.class);
		for (TextAppearanceSpan span : spans) {
			text.removeSpan(span);
		}
	}

	private void resolveTitles() {
		// An empty big title is ignored, keeping any earlier value.
		CharSequence bigTitle = extras.getCharSequence("android.title.big");
		if (!TextUtils.isEmpty(bigTitle)) {
			this.bigTitle = bigTitle;
		}

		CharSequence title = extras.getCharSequence("android.title");
		if (!TextUtils.isEmpty(title)) {
			// Without a big title, the plain title stands in, so the expanded header has text
			// whenever either extra is set.
			if (TextUtils.isEmpty(this.bigTitle)) {
				this.bigTitle = title;
			}

			this.title = title;
		}
	}

	/**
	 * Returns null both when no app info was found and when the label is empty, so callers test
	 * only for null.
	 */
	private CharSequence resolveAppLabel() {
		PackageManager packageManager = context.getPackageManager();
		CharSequence packageLabel = appInfo != null ? packageManager.getApplicationLabel(appInfo) : null;
		if (TextUtils.isEmpty(packageLabel)) {
			return null;
		}

		return packageLabel;
	}

	private MetricAffectingSpan boldSpan() {
		return new StyleSpan(Typeface.BOLD);
	}

	private MetricAffectingSpan smallSpan() {
		// Half-size newline used as the spacer between entries, giving a short gap instead of a
		// full blank line.
		return new RelativeSizeSpan(0.5F);
	}

	private void resolveText() {
		this.collapsedText = new SpannableStringBuilder();
		this.expandedText = new SpannableStringBuilder();
		// Both texts are rebuilt from scratch, and a negative notification number becomes 0.
		this.number = Math.max(notification.number, 0);

		boolean handledCarExtension = false;
		// The car-extension path runs only on API 23, the one level that passes both version
		// checks; there an unread conversation replaces the template text.
		if (!LauncherUtils.isApi24OrLater && extras.containsKey("android.car.EXTENSIONS") && LauncherUtils.isApi23OrLater) {
			Notification.CarExtender extender = new Notification.CarExtender(notification);
			Notification.CarExtender.UnreadConversation unread = extender.getUnreadConversation();
			if (unread != null && unread.getParticipants() != null && unread.getMessages() != null) {
				handledCarExtension = true;

				StringBuilder builder = new StringBuilder();

				// Joins participants with commas; for example "A" and "B" give "A, B", which
				// becomes the big title.
				int index = 0;
				for (String participant : unread.getParticipants()) {
					builder.append(participant);

					if (index < unread.getParticipants().length - 1) {
						builder.append(", ");
					}

					index++;
				}

				String[] messages = unread.getMessages();
				if (messages != null) {
					index = 0;
					for (String message : messages) {
						if (!TextUtils.isEmpty(message)) {
							// Every message but the last ends with a full newline followed by a
							// half-size newline, so messages are separated by a shortened blank
							// line.
							if (index < messages.length - 1) {
								message += "\n";
							}

							expandedText.append(message);
							if (index < messages.length - 1) {
								expandedText.append("\n", smallSpan(), 0);
							}
						}

						index++;
					}
				}

				if (!TextUtils.isEmpty(builder.toString())) {
					bigTitle = builder;
				}

				appendSummary();
			}
		}

		if (!handledCarExtension) {
			if (template != null) {
				boolean handled = true;

				String template = this.template;
				// Each recognized template fills the texts itself and returns; unknown templates
				// fall through to the plain text below.
				switch (template) {
					case "android.app.Notification$MessagingStyle":
						// Below API 24 this case adds no text but still counts as handled, so the
						// plain-text fallback does not run.
						if (LauncherUtils.isApi24OrLater) {
							// A non-empty conversation title replaces both titles.
							CharSequence title = extras.getCharSequence("android.conversationTitle");
							if (!TextUtils.isEmpty(title)) {
								this.title = title;
								bigTitle = title;
							}

							Parcelable[] parcelables = notification.extras.getParcelableArray("android.messages");
							if (parcelables != null) {
								CharSequence selfName = extras.getCharSequence("android.selfDisplayName");
								List<NotificationMessage> messages = NotificationMessage.fromBundles(parcelables);
								if (messages != null) {
									// An explicit number is kept; otherwise the message count is
									// used, for example 4 messages give 4.
									if (number == 0) {
										number = messages.size();
									}

									int index = 0;
									for (NotificationMessage message : messages) {
										// bigTitle is passed as the conversation title so senders
										// equal to it are not repeated; last is true only for the
										// final message.
										appendMessage(message, selfName, bigTitle, index >= messages.size() - 1);
										index++;
									}
								}
							}
						}
						break;
					case "android.app.Notification$InboxStyle":
						CharSequence[] lines = extras.getCharSequenceArray("android.textLines");

						// High-priority inbox notifications also put their text, followed by a
						// newline, into the collapsed line.
						if (isHighPriority()) {
							CharSequence text = extras.getCharSequence("android.text");
							if (!TextUtils.isEmpty(text)) {
								collapsedText.append(text)
										.append('\n');
							}
						}

						// Without lines, only the summary (below API 24) is appended.
						if (lines == null || lines.length == 0) {
							appendSummary();
							break;
						}

						if (number == 0) {
							number = lines.length;
						}

						for (int i = 0; i < lines.length; i++) {
							CharSequence line = lines[i];
							if (!TextUtils.isEmpty(line)) {
								expandedText.append(line);
								// Lines except the last are followed by a newline and a half-size
								// newline; for messages a non-empty last line also becomes the
								// collapsed text.
								if (i < lines.length - 1) {
									expandedText.append("\n")
											.append("\n", smallSpan(), 0);
								} else if (isMessage()) {
									collapsedText.append(line);
								}
							}
						}

						appendSummary();
						break;
					case "android.app.Notification$BigPictureStyle":
						// The raw big-title extra overwrites any earlier big title, even with
						// null, in which case the header falls back to the app label.
						bigTitle = extras.getCharSequence("android.title.big");
						CharSequence bigPictureText = extras.getCharSequence("android.bigText");

						// Big text is preferred; the plain text fills in only when it is empty.
						if (!TextUtils.isEmpty(bigPictureText)) {
							expandedText.append(bigPictureText);
						} else {
							CharSequence text = extras.getCharSequence("android.text");
							if (!TextUtils.isEmpty(text)) {
								expandedText.append(text);
							}
						}

						appendSummary();
						break;
					case "android.app.Notification$BigTextStyle":
						bigTitle = extras.getCharSequence("android.title.big");

						CharSequence bigText = extras.getCharSequence("android.bigText");
						if (!TextUtils.isEmpty(bigText)) {
							expandedText.append(bigText);
						}

						// Only high-priority notifications get a collapsed line here.
						if (isHighPriority()) {
							CharSequence text = extras.getCharSequence("android.text");
							if (!TextUtils.isEmpty(text)) {
								collapsedText.append(text);
							}
						}

						appendSummary();
						break;
					default:
						handled = false;
						break;
				}

				if (handled) {
					return;
				}
			}

			// Fallback for no template, unknown templates and an unhandled car extension: plain
			// text goes to the expanded view, and to the collapsed view only for messages.
			CharSequence text = extras.getCharSequence("android.text");
			if (!TextUtils.isEmpty(text)) {
				expandedText.append(text);

				if (isMessage()) {
					collapsedText.append(text);
				}
			}
		}
	}

	private void appendSummary() {
		// From API 24 on, summaries are not appended; below that, the summary follows any existing
		// text after a half-size spacer.
		if (LauncherUtils.isApi24OrLater) {
			return;
		}

		CharSequence summaryText = extras.getCharSequence("android.summaryText");
		if (!TextUtils.isEmpty(summaryText)) {
			if (!TextUtils.isEmpty(expandedText)) {
				expandedText.append("\n")
						.append("\n", smallSpan(), 0);
			}

			expandedText.append(summaryText);
		}
	}

	private void appendMessage(NotificationMessage message, CharSequence selfName, CharSequence conversationTitle, boolean last) {
		// Adds one message to expandedText, and to collapsedText only when it is the last message
		// and the notification is a message.
		BidiFormatter formatter = BidiFormatter.getInstance();

		CharSequence text = message.getText();
		if (TextUtils.isEmpty(text)) {
			return;
		}

		CharSequence sender = message.getSender();
		// An empty sender marks a message from the user, labelled with selfName in the expanded
		// text only.
		boolean isSelfSender = TextUtils.isEmpty(sender);
		boolean addToContent = last && isMessage();

		if (isSelfSender) {
			String senderText = formatter.unicodeWrap(selfName == null ? "" : selfName.toString());
			if (!TextUtils.isEmpty(senderText)) {
				expandedText.append(senderText, boldSpan(), 0)
						.append('\t');
			}
		} else if (TextUtils.isEmpty(conversationTitle) || !sender.toString().equals(conversationTitle.toString())) {
			String senderText = formatter.unicodeWrap(sender.toString());
			boolean hasSender = !TextUtils.isEmpty(senderText);
			// A sender that is a single zero-width space or whitespace character is treated as
			// absent.
			if (hasSender && senderText.length() == 1) {
				char charSequence = senderText.charAt(0);
				if (charSequence == '\u200b' || Character.isWhitespace(charSequence)) {
					hasSender = false;
				}
			}

			if (hasSender) {
				expandedText.append(senderText, boldSpan(), 0)
						.append('\t');

				if (addToContent) {
					collapsedText.append(senderText, boldSpan(), 0)
							.append('\t');
				}
			}
		}

		// The user's own messages never reach the collapsed text; for others the unwrapped text
		// follows the bold sender.
		if (addToContent && !isSelfSender) {
			collapsedText.append(text);
		}

		String messageText = formatter.unicodeWrap(text.toString());
		expandedText.append(messageText);

		// Entries are separated by a newline plus a half-size newline, with none after the last.
		if (!last) {
			expandedText.append("\n")
					.append("\n", smallSpan(), 0);
		}
	}

	private boolean isStandardTemplate() {
		// A notification with no template counts as standard.
		return template == null || NotificationUtils.standardTemplates.contains(template);
	}

	public boolean canShowBadgeFlag() {
		return canShowBadge;
	}

	// Levels: 0 for non-standard templates, 1 when silent, 2 otherwise, 3 for messages
	private int computeLevel(NotificationListenerService.Ranking ranking) {
		// Checks run in order: template, badge permission, importance and clearability, then
		// category. Example: a clearable message-category notification above minimum importance
		// reaches the category check and gets 3.
		if (!isStandardTemplate()) {
			return 0;
		}

		if (!canShowBadge) {
			return 1;
		}

		boolean silent;
		// On API 26+ the channel importance from the ranking is used; older releases use the
		// notification priority, where only PRIORITY_MIN counts as silent.
		if (LauncherUtils.isApi26OrLater) {
			importance = ranking.getImportance();
			silent = importance <= NotificationManager.IMPORTANCE_MIN;
		} else {
			importance = notification.priority;
			silent = importance == Notification.PRIORITY_MIN;
		}

		if (!clearable || silent) {
			return 1;
		}

		category = notification.category;
		if (category != null) {
			if (category.equals(Notification.CATEGORY_MESSAGE)) {
				return 3;
			}

			// Categories in messageCategories other than the message category rank 1; any other
			// category ranks 2.
			if (!NotificationUtils.messageCategories.contains(category)) {
				return 2;
			}

			return 1;
		}

		return 2;
	}

	public String getGroup() {
		return notification.getGroup();
	}

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}

	private boolean sameKey(LauncherNotification notification) {
		// Equality and hashing rest on the key alone, so an updated notification with the same key
		// equals the old wrapper.
		return notification != null && statusBarNotification.getKey().equals(notification.statusBarNotification.getKey());
	}

	public boolean hasSameKey(StatusBarNotification statusBarNotification) {
		return statusBarNotification != null && this.statusBarNotification.getKey().equals(statusBarNotification.getKey());
	}

	/**
	 * Unlike hasSameKey, the post time must also match, so a reposted update under the same key is
	 * a different notification.
	 */
	public boolean isSameNotification(StatusBarNotification statusBarNotification) {
		return statusBarNotification != null
				&& this.statusBarNotification.getPostTime() == statusBarNotification.getPostTime()
				&& this.statusBarNotification.getKey().equals(statusBarNotification.getKey());
	}

	public boolean isEnabled() {
		return true;
	}

	public String getKey() {
		return this.statusBarNotification.getKey();
	}

	/**
	 * The session a media notification controls, or null when it names none.
	 */
	public MediaSession.Token getMediaSession() {
		return extras.getParcelable("android.mediaSession");
	}

	public String getGroupKey() {
		return statusBarNotification.getGroupKey();
	}

	/**
	 * Only standard templates have text a tile preview can show.
	 */
	public boolean isPreviewable() {
		return isNotable();
	}

	public boolean isUpToDate() {
		// Without a time, the item never needs a time refresh.
		return time == null || !time.isUpdateDue();
	}

	/**
	 * Recomputes the relative time text once it is due.
	 */
	public void refresh() {
		if (time != null) {
			time.getRelativeText();
		}
	}

	public void bind(TileAdapter.ExpandedNotificationHolder holder, boolean showActions) {
		// The theme check comes first so the small icon and accent color match the current theme
		// before the header and buttons use them.
		refreshDarkTheme();
		bindHeader(holder);
		bindIcons(holder);
		bindActionButtons(holder, showActions);
	}

	private void bindHeader(TileAdapter.ExpandedNotificationHolder holder) {
		boolean showTime = hasTime();
		boolean showAppName = subText != null;
		boolean showTitle = bigTitle != null;
		boolean showHeader = showTitle || appLabel != null;
		boolean showLargeIcon = largeIcon != null;
		// The header's small icon shows only when there is no large icon.
		boolean showSmallIcon = smallIcon != null && !showLargeIcon;

		LauncherUtils.setVisible(holder.headerTextView, showHeader);
		if (showHeader) {
			// bigTitle wins over the app label in the header.
			CharSequence headerText = showTitle ? bigTitle : appLabel;
			holder.headerTextView.setText(headerText);
		}

		LauncherUtils.setVisible(holder.timeText, showTime);
		LauncherUtils.setVisible(holder.timeDividerText, showTime);
		if (showTime) {
			holder.timeText.setText(getTimeText());
		}

		LauncherUtils.setVisible(holder.smallImage, showSmallIcon);
		if (showSmallIcon) {
			holder.smallImage.setImageDrawable(smallIcon);
		}

		// The subText row and its divider show together, only when subText was resolved.
		LauncherUtils.setVisible(holder.headerText, showAppName);
		LauncherUtils.setVisible(holder.dividerText, showAppName);
		if (showAppName) {
			holder.headerText.setText(subText);
		}
	}

	public void bindSubHeader(ItemInfo itemInfo, TileAdapter.PreviewNotificationHolder holder) {
		boolean showTime = hasTime();

		holder.timeText.setVisibility(showTime ? View.VISIBLE : View.GONE);
		// The time divider follows whether the item title is present, not whether there is a time.
		holder.timeDividerText.setVisibility(TextUtils.isEmpty(itemInfo.title) ? View.GONE : View.VISIBLE);

		if (showTime) {
			holder.timeText.setText(getTimeText());
		}
	}

	public void bindDetails(ItemInfo itemInfo, TileAdapter.PreviewNotificationHolder holder) {
		boolean showTitle = isEnabled() && !TextUtils.isEmpty(title);
		boolean showContent = isEnabled() && !TextUtils.isEmpty(collapsedText);

		// Counters are always hidden in the preview.
		LauncherUtils.setVisible(holder.counterText, false);
		LauncherUtils.setVisible(holder.counterDividerText, false);

		bindSubHeader(itemInfo, holder);

		holder.appNameText.setText(itemInfo.title);

		LauncherUtils.setVisible(holder.headerTextView, showTitle);
		if (showTitle) {
			holder.headerTextView.setText(title);
		}

		LauncherUtils.setVisible(holder.contentText, showContent);

		if (showContent) {
			// Messages may wrap to three lines, others one; setMaxLines is called only when the
			// value differs.
			int maxLines = isMessage() ? 3 : 1;
			if (holder.contentText.getMaxLines() != maxLines) {
				holder.contentText.setMaxLines(maxLines);
			}
		}

		// Set even when hidden, so the view does not keep text from an earlier bind.
		holder.contentText.setText(collapsedText);
	}

	private void bindIcons(TileAdapter.ExpandedNotificationHolder holder) {
		boolean showLargeIcon = largeIcon != null;
		boolean showBigPicture = bigPicture != null;
		boolean showContent = !TextUtils.isEmpty(expandedText);

		// The expanded holder may lack a large-icon view, hence the null check.
		if (holder.iconImageView != null) {
			LauncherUtils.setVisible(holder.iconImageView, showLargeIcon);
			holder.iconImageView.setImageDrawable(largeIcon);
		}

		TextView contentText = holder.contentText;
		LauncherUtils.setVisible(contentText, showContent);

		if (showContent) {
			contentText.setText(expandedText);
		}

		LauncherUtils.setVisible(holder.bigPicture, showBigPicture);
		if (showBigPicture) {
			holder.bigPicture.setImageDrawable(bigPicture);
		}
	}

	private void bindActionButtons(TileAdapter.ExpandedNotificationHolder holder, boolean showActions) {
		TextView action1 = holder.action1Text;
		TextView action2 = holder.action2Text;
		TextView action3 = holder.action3Text;

		boolean showAction1 = false;
		boolean showAction2 = false;
		boolean showAction3 = false;

		// Up to three buttons are filled in order, and the nesting keeps the shown buttons
		// contiguous from the first; further actions are ignored.
		if (actions != null && showActions) {
			if (actions.length >= 1) {
				action1.setText(actions[0].title);
				showAction1 = true;

				if (actions.length >= 2) {
					action2.setText(actions[1].title);
					showAction2 = true;

					if (actions.length >= 3) {
						action3.setText(actions[2].title);
						showAction3 = true;
					}
				}
			}

			if (showAction1) {
				action1.setTextColor(accentColor);
			}

			if (showAction2) {
				action2.setTextColor(accentColor);
			}

			if (showAction3) {
				action3.setTextColor(accentColor);
			}
		}

		action1.setVisibility(showAction1 ? View.VISIBLE : View.GONE);
		action2.setVisibility(showAction2 ? View.VISIBLE : View.GONE);
		action3.setVisibility(showAction3 ? View.VISIBLE : View.GONE);
	}

	public boolean isSameAs(LauncherNotification other) {
		return this.sameKey(other);
	}

	public static boolean sameOrEqual(LauncherNotification one, LauncherNotification two) {
		// Two nulls count as equal; otherwise both the key and the post time must match.
		return one == two || (one != null && two != null && one.isSameNotificationAs(two));
	}

	public boolean isSameNotificationAs(LauncherNotification other) {
		return this.isSameNotification(other.statusBarNotification);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.statusBarNotification.getKey());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LauncherNotification && sameKey((LauncherNotification) obj);
	}

	@Override
	public String toString() {
		return "LauncherNotification{packageUser: " + getPackageUser() + "}";
	}
}
