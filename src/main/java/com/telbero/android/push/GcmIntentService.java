/*
 * Receives push messages on the IntentService worker thread and turns each data message that
 * carries a notification id into a system notification. The notification opens either the tablet
 * or the smartphone main activity, and it passes the id along in the extras. Error messages are
 * logged and deleted messages are ignored. Every path ends by releasing the wake lock held by
 * GcmBroadcastReceiver, so each delivered intent is completed exactly once.
 */
package com.telbero.android.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telbero.android.app17507.R;
import com.telbero.android.lib.push.PushHandler;
import com.telbero.android.view.SGActivitySmartphone;
import com.telbero.android.view.SGActivityTablet;

public class GcmIntentService extends IntentService implements PushHandler {

	/**
	 * Fetched again for every data message and used only inside onHandleIntent.
	 */
	private NotificationManager notificationManager;
	private String              tag;

	/**
	 * Recomputed for each data message; it chooses which activity the notification opens.
	 */
	private boolean isTablet;

	public GcmIntentService() {
		super("GcmIntentService");
		this.tag = this.getClass().getSimpleName();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		// Null or empty extras skip all handling but still reach completeWakefulIntent below.
		if (extras != null && !extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.e(this.tag, "PushMessageType : Error");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				// deleted messages need no handling
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// The mask keeps only the size bits; the size constants rise from small to xlarge,
				// so both LARGE and XLARGE pass, while a NORMAL phone screen fails.
				int screenLayout = getResources().getConfiguration().screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK;
				boolean isTabletBySize = screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
				// Compatibility check for API Level 11
				boolean isTabletByVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
				boolean isTabletByStructure = isTabletBySize && isTabletByVersion;
				// All three must hold: a large screen, API 11 or higher, and the isTabletApp
				// resource set to true. SGStartupPage and SGActivityMain use the same test, so a
				// push opens the same variant as the launcher.
				isTablet = isTabletByStructure && getResources().getBoolean(R.bool.isTabletApp);
				// Post notification of received message.
				notificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				String notificationId = extras.getString("telbero");
				String title = extras.getString("title");
				String text = extras.getString("text");

				// Without the id, nothing is posted and the message is dropped after a warning.
				if (null != notificationId) {
					Bundle data = new Bundle();
					// The id is stored under the same key that SGActivityMain.checkPushMessage
					// reads.
					data.putString("telbero", notificationId);

					Intent resultIntent;
					if (isTablet)
						resultIntent = new Intent(this, SGActivityTablet.class);
					else
						resultIntent = new Intent(this, SGActivitySmartphone.class);
					resultIntent.putExtras(data);
					// If the target activity is already on top, it is reused and receives
					// onNewIntent, which re-runs checkPushMessage, instead of a second instance
					// being created.
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP
							);
					// Distinct ids usually give distinct request codes and so separate
					// PendingIntents; the same id reuses one, FLAG_UPDATE_CURRENT replaces its
					// extras, and FLAG_ONE_SHOT lets it fire once.
					int requestID = notificationId.hashCode();
					int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
					PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, resultIntent, flags);

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.telbero_icon)
							.setContentTitle(title)
							.setContentText(text)
							.setDefaults(NotificationCompat.DEFAULT_ALL)
							.setAutoCancel(true);

					mBuilder.setContentIntent(pendingIntent);

					// Tag and numeric id both come from notificationId, so a second push with the
					// same id replaces the shown notification instead of stacking.
					notificationManager.notify(notificationId, notificationId.hashCode(), mBuilder.build());
				} else {
					Log.w(this.tag, "can not perform sendNotificationTest() => notificationId is null.");
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
