/*
 * Drives the app under Robolectric with a local MockWebServer that records every report. All
 * reports leave one at a time from ErrorLogger's single worker, so next reads them in the order
 * they were queued. A test must therefore take each report that comes ahead of the one it checks.
 * setUp stores the server's /api URL before any start, and drainReports empties the queue before
 * the server stops.
 */
package com.telbero.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.EditText;

import com.telbero.android.app17507.R;
import com.telbero.android.controller.provider.SGClientContentProvider;
import com.telbero.android.lib.controller.CrashHandler;
import com.telbero.android.lib.controller.ErrorLogger;
import com.telbero.android.push.GcmIntentService;
import com.telbero.android.view.SGActivitySmartphone;
import com.telbero.android.view.SGStartupPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * As a JUnit rule, the server starts before setUp and shuts down after drainReports.
	 */
	@Rule
	public final MockWebServer server = new MockWebServer();

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * getInstance always returns one object, so this is also the logger VersionReporter reports
	 * failures through.
	 */
	private final ErrorLogger errorLogger = ErrorLogger.getInstance(app);
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

	// Each start is debuggable, with the stored API URL of a local server in force before it reports.
	@Before
	public void setUp() {
		((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse());
		// isDebugMode reads this flag, so each start takes the debug path unless a test clears it.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		// A stored 0 keeps the server dialog away, and every /api report carries
		// appIdentifier=testApp.
		preferences.edit().putString("sg_api_server_url", server.url("/api").toString()).putString("sg_app_identifier", "testApp")
				.putInt("show_server_config_dialog", 0).commit();
	}

	@After
	public void drainReports() throws InterruptedException {
		// Reports go in turn: once this one arrives, none is left to fail and be reported when the server stops.
		errorLogger.setReportUrl(server.url("/drained").toString());
		// ERROR meets the default level, so this is sent, behind every report queued earlier.
		errorLogger.log(Log.ERROR, "test", "drained");
		// Skips leftovers of any path; if nothing arrives within five seconds, next fails the
		// test.
		while (!next(null).endsWith("drained")) {
		}
	}

	private String next(String path) throws InterruptedException {
		// Null after the timeout, which then fails the assertion or the body read.
		RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
		assertTrue(path == null || path.equals(request.getPath()));
		return request.getBody().readUtf8();
	}

	private SGActivitySmartphone startPhone() {
		// setup runs create, start and resume and makes the activity visible.
		return Robolectric.buildActivity(SGActivitySmartphone.class).setup().get();
	}

	private AlertDialog dialogOf(SGActivitySmartphone activity) {
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SGServerConfigDialog")).getDialog();
	}

	// Launches as Android does, and checks the containers of the main screen reached.
	private String launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.telbero.android.app17507");
		Activity startupPage = Robolectric.buildActivity(SGStartupPage.class, launcher).setup().get();
		assertTrue(startupPage.isFinishing());
		Intent next = shadowOf(startupPage).getNextStartedActivity();
		// Builds whichever class the startup page chose, phone or tablet.
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		for (String container : new String[] { "mainContentContainer", "navigationBarContainer", "menuBarContainer",
				"navigationBarAndContentContainer", "splashScreenContainer", "pushOverlayContainer" }) {
			// getField searches superclasses, so it reaches the fields SGActivityAbstract
			// declares.
			assertNotNull(container, ReflectionHelpers.getField(main, container));
		}
		return main.getClass().getSimpleName();
	}

	// Delivers a GCM message, runs the service started and returns what its notification opens.
	private Intent receive(String id, String type) {
		// A null id or type becomes a null extra; getMessageType then reads the null type as a
		// plain gcm message.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("telbero", id).putExtra("title", "Title").putExtra("text", "Text")
				.putExtra("message_type", type));
		// Delivers the broadcast queued on the main looper, so GcmBroadcastReceiver starts the
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric creates but doesn't run an IntentService, so the protected onHandleIntent is
		// invoked by reflection, on this thread.
		ReflectionHelpers.callInstanceMethod(Robolectric.buildIntentService(GcmIntentService.class, started).create().get(), "onHandleIntent",
				ReflectionHelpers.ClassParameter.from(Intent.class, started));
		// Looks up by tag id and number id.hashCode(); String.valueOf turns a null id into "null",
		// so the lookup doesn't throw.
		Notification notification = notifications.getNotification(id, String.valueOf(id).hashCode());
		// Null when nothing was posted; otherwise the intent that tapping would send.
		return notification == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void launcherStartsPhoneOrTabletMainScreen() throws Exception {
		assertEquals("SGActivitySmartphone", launch());
		// A large screen makes the startup page pick the tablet activity; the qualifier stays for
		// the rest of the test.
		RuntimeEnvironment.setQualifiers("+large");
		assertEquals("SGActivityTablet", launch());
	}

	@Test
	public void userDataStoredByClientIsReportedWithTheVersion() throws Exception {
		Uri uri = Uri.parse("content://com.telbero.android.app17507.provider/userData");
		ContentValues values = new ContentValues();
		values.put("userData", "client data");
		app.getContentResolver().insert(uri, values);
		// The start queues one version report and this request another, hence the same body twice.
		startPhone().onAppVersionRequest();
		// URLEncoder writes the space in client data as +.
		String report = "action=appVersion&appIdentifier=testApp&version=1.1.5&userData=client+data";
		assertEquals(report, next("/api"));
		assertEquals(report, next("/api"));
		app.getContentResolver().delete(uri, null, null);
		assertNull(SGClientContentProvider.getUserData());
	}

	@Test
	public void openedPushIsReportedOncePerId() throws Exception {
		// A first start applies the stored URL, as the id is reported before that.
		startPhone();
		next("/api");
		ActivityController<SGActivitySmartphone> controller = Robolectric
				.buildActivity(SGActivitySmartphone.class, new Intent().putExtra("telbero", "opened-1")).setup();
		// An id in the starting intent is reported before that start's version report, which is
		// taken next.
		assertEquals("action=openPushNotification&appIdentifier=testApp&notificationId=opened-1", next("/api"));
		next("/api");
		controller.newIntent(new Intent().putExtra("telbero", "opened-1"));
		// An intent without the telbero extra reports nothing.
		controller.newIntent(new Intent().putExtra("title", "no id"));
		controller.newIntent(new Intent().putExtra("telbero", "opened-2"));
		// Reports go in order: a repeated id would have come first.
		assertTrue(next("/api").endsWith("notificationId=opened-2"));
	}

	@Test
	public void debugStartAsksForServerConfigUntilToldNotTo() throws Exception {
		preferences.edit().clear().commit();
		AlertDialog dialog = dialogOf(startPhone());
		((EditText) dialog.findViewById(R.id.etApiServerUrl)).setText(server.url("/configured").toString());
		((EditText) dialog.findViewById(R.id.etAppIdentifier)).setText("configuredApp");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A stored 1 means the checkbox was checked at OK, as the layout left it.
		assertEquals(1, preferences.getInt("show_server_config_dialog", 0));
		// The OK path's report uses the URL and identifier just applied.
		assertTrue(next("/configured").contains("appIdentifier=configuredApp"));
		// An empty stored URL keeps the one in force.
		preferences.edit().putString("sg_api_server_url", "").putInt("show_server_config_dialog", 0).commit();
		assertNull(startPhone().getSupportFragmentManager().findFragmentByTag("SGServerConfigDialog"));
		assertTrue(next("/configured").contains("appIdentifier=configuredApp"));

		preferences.edit().putInt("show_server_config_dialog", 1).commit();
		SGActivitySmartphone activity = startPhone();
		// Cancel asks the activity to go back, which finishes it.
		dialogOf(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void releaseBuildReportsCrashThenHandsItOn() throws Exception {
		List<Throwable> handedOn = new ArrayList<>();
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler(), before = (thread, ex) -> handedOn.add(ex);
		Thread.setDefaultUncaughtExceptionHandler(before);
		startPhone();
		assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
		app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		// A release start makes CrashHandler the default, recording before as the handler to hand
		// on to.
		startPhone();
		// The default is now this handler, so getInstance leaves before recorded.
		CrashHandler.getInstance(app).setReportUrl(server.url("/crash").toString());
		RuntimeException crash = new RuntimeException("crashed here");
		// Called directly, on the test thread; it returns only after the report is sent or ten
		// seconds pass.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		Thread.setDefaultUncaughtExceptionHandler(original);
		// The two starts' version reports were queued ahead of the crash report.
		next("/api");
		next("/api");
		// Form encoding turns the colon into %3A and the space into +.
		assertTrue(next("/crash").contains("java.lang.RuntimeException%3A+crashed+here"));
		assertSame(crash, handedOn.get(0));
	}

	@Test
	public void errorLoggerSendsFromItsLogLevelAndLogsFailedReports() throws Exception {
		SGActivitySmartphone activity = startPhone();
		next("/api");
		errorLogger.setReportUrl(server.url("/error").toString());
		// WARN (5) is below the default ERROR (6), so it is only printed; the next /error body
		// shows it wasn't sent.
		errorLogger.log(Log.WARN, "test", "below");
		errorLogger.log(Log.ERROR, "test", "at level");
		assertEquals("priority=6&tag=test&message=at+level", next("/error"));
		((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse().setResponseCode(500));
		// Every response is now 500, so this report fails and VersionReporter logs the failure at
		// ERROR, which this logger sends to /error.
		activity.onAppVersionRequest();
		next("/api");
		assertTrue(next("/error").contains("HTTP+status+500"));
	}

	@Test
	public void lifecycleTrackerFollowsItsHostUntilDestroyed() {
		ActivityController<SGActivitySmartphone> controller = Robolectric.buildActivity(SGActivitySmartphone.class).setup();
		// Another activity runs its whole lifecycle here, and the tracker must ignore it.
		Robolectric.buildActivity(SGStartupPage.class).setup().destroy();
		controller.pause().stop().destroy();
		String events = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ActivityLifecycleTracker")) {
			// type is the priority, 3 for DEBUG; substring(20) drops the 20 letters of
			// SGActivitySmartphone, leaving " started".
			events += item.type + item.msg.substring(20) + ";";
		}
		assertEquals("3 started;3 resumed;3 paused;3 stopped;3 destroyed;", events);
		// The tracker unregistered on destroy, so the Application's private callback list no
		// longer names it.
		assertFalse(ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks").toString().contains("Tracker"));
	}

	@Test
	public void pushMessageWithIdPostsNotificationThatOpensTheMainScreen() {
		receive("push-1", null);
		// Same id twice: the second notification replaces the first, so only one is counted below.
		Intent opened = receive("push-1", null);
		Notification notification = notifications.getNotification("push-1", "push-1".hashCode());
		assertEquals("1 Title Text " + R.drawable.telbero_icon, notifications.size() + " " + shadowOf(notification).getContentTitle() + " "
				+ shadowOf(notification).getContentText() + " "
				+ notification.getSmallIcon().getResId());
		// Tapping opens the phone main screen, carrying the id in the telbero extra.
		assertEquals("com.telbero.android.view.SGActivitySmartphone push-1", opened.getComponent().getClassName() + " " + opened.getStringExtra("telbero"));
		RuntimeEnvironment.setQualifiers("+large");
		assertEquals("com.telbero.android.view.SGActivityTablet", receive("push-2", null).getComponent().getClassName());
	}

	@Test
	public void pushWithoutIdOrNotAMessagePostsNothing() {
		// No id, then the two non-message types: none of them posts a notification.
		assertNull(receive(null, null));
		assertNull(receive("push-3", "send_error"));
		assertNull(receive("push-4", "deleted_messages"));
	}
}
