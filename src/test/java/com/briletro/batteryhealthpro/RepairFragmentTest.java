/*
 * Drives RepairFragment through MainActivity under Robolectric, with the app's status requests
 * answered by a local StatusServer that the http proxy properties route to. Each test sets device
 * state through Robolectric shadows, starts the screen with start(), which waits for queued
 * AsyncTasks and then idles the main looper, and then clicks views and dialog buttons through
 * click() before checking shadows, dialogs and started intents. The status folder and server are
 * static and shared by every test; before each test the served answer is rewritten to status 0 and
 * cross state 0. Private fragment fields are read by reflection.
 */
package com.briletro.batteryhealthpro;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Process;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import statusserver.StatusServer;

@RunWith(RobolectricTestRunner.class)
public class RepairFragmentTest {

    /**
     * Root folder the StatusServer serves from; serve() writes the status answer beneath it, and
     * one test deletes that file.
     */
    private static Path statusFolder;
    /**
     * Shared by all tests; its port is not fixed here but read back through getPort when the proxy
     * is set.
     */
    private static StatusServer statusServer;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity started last, kept so tests can recreate it or check whether it is finishing;
     * each start() replaces it without destroying the previous one.
     */
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startStatusServer() throws IOException {
        statusFolder = Files.createTempDirectory("status");
        statusServer = new StatusServer(statusFolder, 0);
    }

    /**
     * Gives every test the same baseline: proxy to the shared server, status 0 and cross state 0,
     * notification policy access granted and manual brightness; tests change any of these before
     * calling start().
     */
    @Before
    public void pointAppAtStatusServer() throws IOException {
        proxyTo(statusServer.getPort());
        serve("{\"data\":[{\"status\":0}],\"cross\":[{\"state\":0}]}");
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        brightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    @Test
    public void startShowsTheScreenFromTheDeviceStateAndSetsUpItsServices() throws Exception {
        // Both arrays have two elements with different values, so the assertions below show which
        // element the fragment keeps.
        serve("{\"data\":[{\"status\":0},{\"status\":1}],\"cross\":[{\"state\":0},{\"state\":1}]}");
        wifi().setWifiEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
        brightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        RepairFragment fragment = start();

        View view = fragment.getView();
        // progress is a static field of RepairFragment, read without going through the view.
        assertEquals(70, RepairFragment.progress.getProgress());
        assertEquals("Repair", ((TextView) view.findViewById(R.id.buttonRepair)).getText().toString());
        // An icon's alpha shows its setting, 0.5 for off and 1 for on, matching the wifi off,
        // bluetooth on, silent ringer and automatic brightness set above.
        assertEquals(0.5f, view.findViewById(R.id.wifibtn).getAlpha(), 0);
        assertEquals(1f, view.findViewById(R.id.bluetoothbtn).getAlpha(), 0);
        assertEquals(0.5f, view.findViewById(R.id.soundbtn).getAlpha(), 0);
        assertEquals(1f, view.findViewById(R.id.brightbtn).getAlpha(), 0);

        // The last element of each array counts.
        assertEquals(1, field(fragment, "situation"));
        assertEquals(1, field(fragment, "crossstate"));
        assertEquals(1, alarms().size());
        assertTrue(((InterstitialAd) field(fragment, "intersAd")).isLoaded());
        // On a first run the privacy dialog is the latest one; no screen is started because the
        // baseline grants policy access and write settings is not denied here.
        assertEquals(app.getString(R.string.titpolicies), title(dialog()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noConnectionShowsAFixedDialogWhoseAcceptFinishes() {
        // A null active network stands for having no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Built without start(), so no queued tasks are awaited before the dialog is checked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog dialog = dialog();
        assertEquals(app.getString(R.string.titNoNet), title(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
        // With no connection, no reminder alarm is set and no screen is opened.
        assertTrue(alarms().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void wifiIconTogglesWifi() throws Exception {
        ImageView icon = start().getView().findViewById(R.id.wifibtn);

        // The first click turns wifi off, so this relies on the shadow WifiManager starting with
        // wifi enabled.
        click(icon);
        assertFalse(wifi().isWifiEnabled());
        assertEquals(0.5f, icon.getAlpha(), 0);
        click(icon);
        assertTrue(wifi().isWifiEnabled());
        assertEquals(1f, icon.getAlpha(), 0);
    }

    @Test
    public void bluetoothIconTogglesTheAdapter() throws Exception {
        ImageView icon = start().getView().findViewById(R.id.bluetoothbtn);

        // The default adapter starts disabled, so the first click enables it.
        click(icon);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(1f, icon.getAlpha(), 0);
        click(icon);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(0.5f, icon.getAlpha(), 0);

        // With bluetooth unsupported the shadow gives no default adapter; the click must still run
        // its listener and leave the icon dimmed.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        click(icon);
        assertEquals(0.5f, icon.getAlpha(), 0);
    }

    @Test
    public void soundIconTogglesSilentAndVibrateCountsAsNotSilent() throws Exception {
        // Vibrate does not count as silent, so the icon starts at full alpha.
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ImageView icon = start().getView().findViewById(R.id.soundbtn);
        assertEquals(1f, icon.getAlpha(), 0);

        click(icon);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        assertEquals(0.5f, icon.getAlpha(), 0);
        // Leaving silent goes to the normal ringer, not back to vibrate.
        click(icon);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        assertEquals(1f, icon.getAlpha(), 0);
    }

    @Test
    public void brightnessIconTogglesAutomaticAndManual() throws Exception {
        ImageView icon = start().getView().findViewById(R.id.brightbtn);
        // The baseline sets manual brightness, so the icon starts dimmed.
        assertEquals(0.5f, icon.getAlpha(), 0);

        click(icon);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, brightnessMode());
        assertEquals(1f, icon.getAlpha(), 0);
        click(icon);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, brightnessMode());
        assertEquals(0.5f, icon.getAlpha(), 0);
    }

    @Test
    public void withoutPolicyAccessOrWritePermissionTheirSettingsScreensOpen() throws Exception {
        // Denies notification policy access here and write settings on the next line, the
        // permissions the sound and brightness icons need.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(false);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // Starting with both denied opens the policy access screen and then the write settings
        // screen.
        View view = start().getView();
        // The most recently started screen comes first.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Without policy access the click reopens its settings screen and leaves the ringer
        // unchanged; the brightness click below does the same with write settings.
        click(view.findViewById(R.id.soundbtn));
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        click(view.findViewById(R.id.brightbtn));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, brightnessMode());
    }

    @Test
    public void repairRunsItsStepsThenTheFinishDialogLeadsToTheCrossScreenAndTheReview() throws Exception {
        // The manufacturer is lower case so the progress message must show it capitalized, as Acme
        // X1.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("X1");
        // Lists one ordinary process for the repair to kill.
        processes("com.example.other");
        RepairFragment fragment = start();

        click(fragment.getView().findViewById(R.id.buttonRepair));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.titDialogWait), shadowOf(progress).getTitle().toString());
        assertEquals(app.getString(R.string.messDialogFlujo) + " Acme X1", shadowOf(progress).getMessage().toString());
        assertFalse(shadowOf(progress).isCancelable());

        // Waits for the repair's background steps and runs what they posted.
        finishTasks();
        assertEquals(100, progress.getProgress());
        assertEquals(app.getString(R.string.messProgres4), shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        // getBackgroundPackage gives the package last passed to killBackgroundProcesses, so this
        // shows the repair killed the listed process.
        assertEquals("com.example.other", activityManager().getBackgroundPackage());
        // The repair switches brightness from the baseline manual mode to automatic.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, brightnessMode());

        AlertDialog finish = dialog();
        assertEquals(app.getString(R.string.titDialogFin), title(finish));
        // The finish dialog's negative button stays disabled until 20 seconds of main-looper time
        // have passed.
        assertFalse(finish.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(finish.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());

        // With cross state 0 the positive button opens CrossActivity, and 5 seconds later the
        // review's thanks dialog appears.
        click(finish.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(CrossActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(app.getString(R.string.titThanks), title(dialog()));
    }

    @Test
    public void otherSituationSkipsTheFinishDialogAndTheInterstitialLeadsToTheReview() throws Exception {
        // Status 1 and cross state 1 take the other path through the repair.
        serve("{\"data\":[{\"status\":1}],\"cross\":[{\"state\":1}]}");
        RepairFragment fragment = start();

        click(fragment.getView().findViewById(R.id.buttonRepair));
        finishTasks();

        assertEquals(app.getString(R.string.titThanks), title(dialog()));
        // No dialog shown at any point in this test may be the finish dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof AlertDialog && title((AlertDialog) shown).equals(app.getString(R.string.titDialogFin)));
        }
        // The interstitial is loaded again after the flow, and with cross state 1 no CrossActivity
        // is opened.
        assertTrue(((InterstitialAd) field(fragment, "intersAd")).isLoaded());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenStopsWhatTheRepairAndTheDialogsStillHadToShow() throws Exception {
        RepairFragment fragment = start();
        // showCrossInterest is private, so it is called by reflection to leave its delayed work
        // pending while the screen goes away.
        Method showCross = RepairFragment.class.getDeclaredMethod("showCrossInterest");
        showCross.setAccessible(true);
        showCross.invoke(fragment);
        click(fragment.getView().findViewById(R.id.buttonRepair));

        // Recreating destroys the fragment while the repair and the delayed dialogs are still
        // pending; the looper and the tasks are then run out.
        controller.recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        finishTasks();

        // The old fragment is detached and brightness stayed manual, so the repair's later steps
        // did not run; an exception from them would also fail the test.
        assertFalse(fragment.isAdded());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, brightnessMode());
    }

    @Test
    public void emptyFailedOrNonJsonStatusAnswersLeaveSituationAndCrossAlone() throws Exception {
        // Starting with 1 and 1 makes the fields differ from the baseline 0, so a fetch that
        // changed them would show.
        serve("{\"data\":[{\"status\":1}],\"cross\":[{\"state\":1}]}");
        RepairFragment fragment = start();

        // Tries an empty body, a body that is not JSON and, for null, a missing status file.
        for (String answer : new String[] {"", "not json", null}) {
            if (answer == null) {
                Files.delete(statusFolder.resolve("ficheroApp/BatteryHealthPro/admob/status.json"));
            } else {
                serve(answer);
            }
            fetchStatus(fragment);
        }
        // The socket takes a free port and is closed before the fetch, so the request meets a port
        // with nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        fetchStatus(fragment);
    }

    @Test
    public void privacyDialogShowsOncePerInstallWithClickableLinksAndClosesAfter30Seconds() throws Exception {
        start();
        AlertDialog privacy = dialog();
        assertEquals(app.getString(R.string.titpolicies), title(privacy));
        // The message uses LinkMovementMethod so its links respond to taps.
        assertTrue(((TextView) privacy.findViewById(android.R.id.message)).getMovementMethod() instanceof LinkMovementMethod);
        // The dialogShown preference records that the dialog was shown, which keeps it to once per
        // install.
        assertTrue(app.getSharedPreferences(RepairFragment.PREFS_NAME, 0).getBoolean("dialogShown", false));

        // The dialog closes itself at exactly 30 seconds: still showing at 29, gone one second
        // later.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(privacy.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(privacy.isShowing());

        // A second start shows no new dialog, so the latest dialog is still the same privacy one.
        start();
        assertSame(privacy, dialog());
    }

    @Test
    public void privacyCancelAsksForNonPersonalizedAds() throws Exception {
        RepairFragment fragment = start();

        // Cancelling the privacy dialog makes the ad request carry npa set to 1 in the AdMob
        // network extras.
        click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("1", npa(fragment));

        // Showing the ad loads the next one, and a new start loads its first.
        ((InterstitialAd) field(fragment, "intersAd")).show();
        assertEquals("1", npa(fragment));
        assertEquals("1", npa(start()));
    }

    @Test
    public void reviewThanksLowRatingsAndSendsHighRatingsToTheStore() throws Exception {
        RepairFragment fragment = start();

        // Two stars only get a final thanks dialog; five stars open the store listing through the
        // market scheme.
        rate(fragment, 2);
        assertEquals(app.getString(R.string.titThankslast), title(dialog()));
        assertNull(shadowOf(app).getNextStartedActivity());

        rate(fragment, 5);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(app).getNextStartedActivity().getData());

        // Without a store app, the listing opens over https.
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        // checkActivities makes starting an intent that nothing resolves throw, as on a device
        // without a store app, so only the https intent registered for the browser can start.
        shadowOf(app).checkActivities(true);
        rate(fragment, 4);
        assertEquals(page, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void reminderIsOneAlarmOnAWholeMinuteWhoseFiringPostsANotificationThatOpensTheApp() throws Exception {
        // Taken before start so the lower bound holds however long the scheduling takes.
        long now = Calendar.getInstance().getTimeInMillis();
        start();
        // Starting twice must still leave a single alarm.
        start();

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        long at = alarms.get(0).triggerAtTime;
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
        // The trigger falls on a whole minute: its seconds are zero, though milliseconds are not
        // checked.
        assertEquals(0, at / 1000 % 60);
        // The trigger lies between 11 h 17 min after the time taken before start and 16 h 22 min
        // after the time now; started at 09:00, it fires between 20:17 and 01:22.
        assertTrue(at >= now + Duration.ofHours(11).plusMinutes(17).toMillis());
        assertTrue(at <= Calendar.getInstance().getTimeInMillis() + Duration.ofHours(16).plusMinutes(22).toMillis());

        // Sending the alarm's PendingIntent delivers the reminder broadcast, whose receiver posts
        // the notification checked below.
        alarms.get(0).operation.send();
        shadowOf(getMainLooper()).idle();
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(MainActivity.class.getName(), shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue((notifications.get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void killBackgroundProcessSparesTheAppAndTheListedSystemProcesses() throws Exception {
        RepairFragment fragment = start();
        // Mixes one ordinary package with the app's own and system process names; the assertion
        // expects the ordinary one to be the last package killed.
        processes("com.example.other", app.getPackageName(), "android", "com.android.bluetooth", "android.process.acore",
                "system", "com.android.phone", "com.android.systemui", "com.android.launcher");

        fragment.KillBackgroundProcess();

        assertEquals("com.example.other", activityManager().getBackgroundPackage());
    }

    @Test
    public void mobileNameCapitalizesTheMakerOnce() {
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("X1");
        // A model that already starts with the maker does not get the maker twice.
        assertEquals("Acme X1", new RepairFragment().mobileName());
        ShadowBuild.setModel("acme X1");
        assertEquals("Acme X1", new RepairFragment().mobileName());
    }

    /**
     * Each call builds a new MainActivity, waits for its status requests and returns its first
     * fragment.
     */
    private RepairFragment start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        finishTasks();
        return (RepairFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
    private static void finishTasks() throws InterruptedException {
        // SERIAL_EXECUTOR runs one task at a time in order, so the latch counts down only after
        // every task queued before it has finished; tasks queued later are not awaited.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails instead of hanging if the tasks take more than 150 seconds.
        assertTrue(done.await(150, SECONDS));
        // Runs the results the finished tasks posted to the main thread.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs both status requests again directly and expects situation and crossstate to stay at 1,
     * so callers must have set both to 1 first.
     */
    private static void fetchStatus(RepairFragment fragment) throws Exception {
        fragment.new httpRequestClass().execute();
        fragment.new Crossrequestclass().execute();
        finishTasks();
        assertEquals(1, field(fragment, "situation"));
        assertEquals(1, field(fragment, "crossstate"));
    }

    private static String npa(RepairFragment fragment) throws ReflectiveOperationException {
        // Reads the AdRequest held in the interstitial's request field and the npa extra of its
        // AdMob network extras.
        AdRequest request = (AdRequest) field(field(fragment, "intersAd"), "request");
        return request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    private void rate(RepairFragment fragment, int stars) {
        // The review opens with a thanks dialog whose positive button leads to a rating dialog
        // with five stars preset; the stars are then set and confirmed.
        fragment.requReview();
        AlertDialog thanks = dialog();
        assertEquals(app.getString(R.string.titThanks), title(thanks));
        click(thanks.getButton(DialogInterface.BUTTON_POSITIVE));

        AlertDialog rating = dialog();
        RatingBar bar = find(rating.getWindow().getDecorView(), RatingBar.class);
        assertEquals(5, bar.getRating(), 0);
        bar.setRating(stars);
        click(rating.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that checks the view itself first and returns the first match, or
        // null if none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(View view) {
        // performClick is true only when a click listener ran; idling then runs what the click
        // posted.
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // The latest dialog may already be dismissed; callers check isShowing where that matters.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static String title(AlertDialog dialog) {
        // AlertDialog titles are read from appcompat's alertTitle view.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Looks only in the owner's own class, not in its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void serve(String body) throws IOException {
        // Overwrites the file at this path under the served folder, which later status requests
        // read.
        Path file = statusFolder.resolve("ficheroApp/BatteryHealthPro/admob/status.json");
        Files.createDirectories(file.getParent());
        Files.write(file, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void proxyTo(int port) {
        // The http.proxy properties route every plain http connection in the JVM to the local
        // server, whatever host the app names; https connections use other properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private void processes(String... names) {
        List<ActivityManager.RunningAppProcessInfo> infos = new ArrayList<>();
        for (String name : names) {
            // Gives each process a made-up pid from 1000 upward and no package list.
            infos.add(new ActivityManager.RunningAppProcessInfo(name, infos.size() + 1000, null));
        }
        activityManager().setProcesses(infos);
    }

    private org.robolectric.shadows.ShadowActivityManager activityManager() {
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    private int brightnessMode() throws Settings.SettingNotFoundException {
        // Throws if the setting was never written; the baseline writes it before every test.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
    }

    private void brightnessMode(int mode) {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }
}
