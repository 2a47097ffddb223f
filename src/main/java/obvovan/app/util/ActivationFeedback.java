/*
 * Gives feedback outside the app's screens: a toast naming the app after activation, and one
 * notification for received messages. Every message notification uses the same id, so a new
 * message replaces the one shown, and cancelMessageNotification removes it. On Android O and
 * later, the messages channel is created before the notification is built.
 */
package obvovan.app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import obvovan.app.R;
import obvovan.app.VippieApplication;
import obvovan.app.service.contacts.Conversation;
import obvovan.app.service.xmpp.XmppMessage;
import obvovan.app.settings.social.SocialHubMessagesActivity;

import java.util.Date;

/**
 * Feedback shown to the user outside the screens: the activation toast and the notification of a
 * received message.
 */
public class ActivationFeedback {

	/**
	 * One id for every message, so at most one message notification is shown at a time.
	 */
	static final int MESSAGE_NOTIFICATION_ID = 1;
	static final String MESSAGE_CHANNEL_ID = "messages";

	public static void show(Context context) {
		// The app's name is formatted into the activation toast text.
		VippieApplication.showToast(context.getString(R.string.toast_activated, context.getString(R.string.app_name)));
	}

	/**
	 * The chat screen shows the messages now, so the received-message notification goes.
	 */
	public static void cancelMessageNotification(Context context) {
		notificationManager(context).cancel(MESSAGE_NOTIFICATION_ID);
	}

	/**
	 * Notifies a received message; tapping it opens the chat with the contact, when the contact
	 * is known.
	 */
	public static void showMessageNotification(Context context, Conversation contact, XmppMessage message, Date date) {
		NotificationManager manager = notificationManager(context);
		Notification.Builder builder;
		// From Android O on, a notification needs a channel. Creating a channel that already
		// exists keeps it rather than adding a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(MESSAGE_CHANNEL_ID,
					context.getString(R.string.notification_messages_channel), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, MESSAGE_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_message_type_xmpp)
				.setContentTitle(message.getFrom())
				.setContentText(message.getBody())
				.setWhen(date.getTime())
				.setAutoCancel(true);
		// With no known contact there is no content intent, so tapping the notification opens
		// nothing.
		if (contact != null) {
			Intent intent = new Intent(context, SocialHubMessagesActivity.class);
			intent.putExtra("EXTRA_CONTACT", contact);
			// NEW_TASK is needed because the activity is started from outside any activity task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_UPDATE_CURRENT puts the latest contact into any earlier PendingIntent that used
			// request code 0. FLAG_IMMUTABLE is required on newer Android versions.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(MESSAGE_NOTIFICATION_ID, builder.build());
	}

	private static NotificationManager notificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
