/*
 * The fragment drives a battery "repair" screen. Four icons show and flip Wi‑Fi, Bluetooth, ringer
 * and auto-brightness, using alpha 1 for on and 0.5 for off. When the view is created with a
 * network present, it schedules a notification alarm, starts two fetches of a JSON status file
 * that fill the shared fields situation and crossstate, and sets up the interstitial provider
 * chosen by usePubliadvise. The repair button runs a 100-step timed progress dialog that kills
 * other processes and flips brightness along the way. Its end leads, through an optional finishing
 * dialog, to an ad or CrossActivity and then to requReview, whose star result returns to
 * onPositiveButtonClicked.
 */
package com.briletro.batteryhealthpro;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdOpened;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Acts as click listener for the four toggle icons and as RatingDialogListener, which receives the
 * rating dialog's buttons because requReview targets this fragment.
 */
public class RepairFragment extends Fragment implements View.OnClickListener, RatingDialogListener {

    /**
     * One status-file address per ad option; httpRequestClass copies the one matching
     * usePubliadvise into urlRequestfinal before connecting.
     */
    String urlAdmobreq = "http://status.example/ficheroApp/BatteryHealthPro/admob/status.json";
    String urlAppnextreq = "http://status.example/ficheroApp/BatteryHealthPro/appnext/status.json";
    String urlFacereq = "http://status.example/ficheroApp/BatteryHealthPro/face/status.json";
    /**
     * Shared by both fetch tasks. Crossrequestclass only sets it for admob, so with other
     * providers it reads the value httpRequestClass left here.
     */
    String urlRequestfinal;

    /**
     * Static, so it refers to the arc of the most recent onCreateView across instances of this
     * fragment.
     */
    public static ArcProgress progress;
    private Button repairBattery;
    private ImageView wifibtn, bluetoothbtn, soundbtn, brightbtn;
    /**
     * Stays 0 until Crossrequestclass reads a "state"; on the admob path 0 sends the user to
     * CrossActivity and any other value to the interstitial.
     */
    private int crossstate;

    private InterstitialAd intersAd;
    private Interstitial interstitial_Appnext;

    /**
     * Provider codes compared in every switch on usePubliadvise: ad setup, status file, store page
     * after rating and the ad shown after repair.
     */
    private final int admobPubliadvise=1;
    private final int appnextPubliadvise=2;
    private final int facebookPubliadvise=3;
    /**
     * The two interstitial fields are only built for the matching provider, so each show or load
     * call must use this same choice or it meets a null field.
     */
    private int usePubliadvise=admobPubliadvise;

    ConsentInformation consentInformation;     // Empieza el mgr. de consentimiento para la UE
    public static final String PREFS_NAME = "MyPrefsFile";

    /**
     * Kept in a field so the delayed runnable in onPostExecute can reach the finishing dialog's
     * negative button.
     */
    private AlertDialog lastdialog;

    /**
     * Created fresh in each DialogTaskCall.onPreExecute, then updated and dismissed by that same
     * task.
     */
    private ProgressDialog loadingProgress;

    /**
     * Stays 0 unless the status fetch reads another "status"; 0 shows the finishing dialog first,
     * any other value goes straight to the ad.
     */
    private int situation;          //Sirve para determinar si hay mas anuncionde interes

    /**
     * Extras of every AdMob request. Cancel in the privacy dialog adds "npa" = "1" and saves it, so
     * later loads and starts stay non-personalized.
     */
    private final Bundle adExtras = new Bundle();




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The icon listeners below are wired before the network check, but with no network the
        // method returns null and the inflated view is dropped.
        View view = inflater.inflate(R.layout.repairfragment, container, false);



        bluetoothbtn = view.findViewById(R.id.bluetoothbtn);
        bluetoothbtn.setOnClickListener(this);

        wifibtn = view.findViewById(R.id.wifibtn);
        wifibtn.setOnClickListener(this);

        soundbtn = view.findViewById(R.id.soundbtn);
        soundbtn.setOnClickListener(this);

        brightbtn = view.findViewById(R.id.brightbtn);
        brightbtn.setOnClickListener(this);



        // With no connected network, a non-cancelable dialog finishes the activity and null is
        // returned, so the alarm, fetches, ad setup and icon states below never run.
        if (!ifNet()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.titNoNet);
            builder.setMessage(R.string.mesNoNet);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.AceptButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

            return null;
        }

        // Replaces any earlier pending alarm each time a view is created with a network present.
        sendPushInfo();

        // Both tasks use execute(), which on the platform's default serial executor runs them one
        // after another, so httpRequestClass sets urlRequestfinal before Crossrequestclass
        // connects.
        httpRequestClass httpCall = new httpRequestClass();
        httpCall.execute();

        Crossrequestclass crossClass = new Crossrequestclass(); //También llamamos al TAsk para saber el estado de los Cross
        crossClass.execute();

        // Each press starts a new progress task; its dialog is not cancelable, so it covers the
        // screen until the task ends.
        repairBattery = view.findViewById(R.id.buttonRepair);
        repairBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogTaskCall dialogCall = new DialogTaskCall();
                dialogCall.execute();
            }
        });

        // Sets up just one provider; the facebookPubliadvise case creates nothing, and its show
        // method is empty.
        switch (usePubliadvise) {

            case admobPubliadvise:  // si mostramos ADmob

                // The consent lookup is asynchronous; the privacy dialog appears only when the
                // status is UNKNOWN and the user's location is in the EEA or can't be told.
                consentInformation = ConsentInformation.getInstance(getContext());
                String[] publisherIds = {"pub-0000000000000000"};
                consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        if (consentStatus == ConsentStatus.UNKNOWN && ConsentInformation.getInstance(getContext()).isRequestLocationInEeaOrUnknown()) {
                            // popup de consentimint
                            policiesConsent();

                        }
                    }

                    // A failed lookup shows no dialog, so ads load with whatever adExtras already
                    // hold.
                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // User's consent status failed to update.
                    }
                });




                // Must run before the first LoadInterestAd below so that a saved refusal already
                // applies to the first request.
                if (getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("npa", false)) {
                    adExtras.putString("npa", "1");
                }

                intersAd = new InterstitialAd(getContext());
                intersAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                // Opening, closing and failing each start a new load, so another ad is requested
                // every time; a failure retries at once with no delay. Only closing leads on to
                // requReview.
                intersAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        LoadInterestAd();
                    }

                    @Override
                    public void onAdClosed() {

                        LoadInterestAd();

                        requReview();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {

                        LoadInterestAd();

                    }
                });

                // First load; later loads come from the listener above or from showInterest.
                LoadInterestAd();

                break;

            case appnextPubliadvise://Si usamos Appnext

                // Appnext is initialised before its Interstitial is created with the placement id.
                Appnext.init(getContext());
                interstitial_Appnext=new Interstitial(getContext(),"00000000-0000-0000-0000-000000000000"/*placementID*/);

                // As with AdMob, opening, closing and errors each request the next ad, and closing
                // also asks for a review; clicks do nothing.
                interstitial_Appnext.setOnAdOpenedCallback(new OnAdOpened() {
                    @Override
                    public void adOpened() {

                        LoadInterestAdAppnext();

                    }
                });

                interstitial_Appnext.setOnAdClickedCallback(new OnAdClicked() {
                    @Override
                    public void adClicked() {

                    }
                });

                interstitial_Appnext.setOnAdClosedCallback(new OnAdClosed() {
                    @Override
                    public void onAdClosed() {
                        LoadInterestAdAppnext();

                        requReview();
                    }
                });

                interstitial_Appnext.setOnAdErrorCallback(new OnAdError() {
                    @Override
                    public void adError(String s) {

                        LoadInterestAdAppnext();

                    }
                });

                LoadInterestAdAppnext();

                break;

            case facebookPubliadvise://Si usamos Facebook

                break;

        }

        progress = view.findViewById(R.id.arc_progress);

        // The arc shows a fixed value of 70.
        progress.setProgress(70);

        // Reads the current device states to set each icon's alpha. The sound and brightness
        // checks may open a settings screen here when access is missing.
        startbluetoothController();      //controlamos con iconos la habilitación o no de los controladores
        startwifiController();
        startsoundController();
        startbrightnessController();

        return view;

    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id to the matching toggle; any other view is ignored.
        switch (v.getId()) {

            case R.id.wifibtn:
                wifiController();
                break;
            case R.id.bluetoothbtn:
                bluetoothController();
                break;
            case R.id.soundbtn:
                soundController();
                break;
            case R.id.brightbtn:
                brightnessController();
                break;
            default:
                break;
        }

    }

    /**
     * Flips Wi‑Fi from its current state. The icon alpha is set right after the request, whatever
     * the request returns; a null manager changes nothing.
     */
    private void wifiController() {

        WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null && wifiManager.isWifiEnabled()) {

            wifiManager.setWifiEnabled(false);
            wifibtn.setAlpha(0.5f);

        } else if (wifiManager != null)

        {
            wifiManager.setWifiEnabled(true);
            wifibtn.setAlpha(1f);

        }


    }

    /**
     * A null manager counts as off and dims the icon.
     */
    private void startwifiController() {

        WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null && wifiManager.isWifiEnabled()) {

            wifibtn.setAlpha(1f);

        }

        else

        {

            wifibtn.setAlpha(0.5f);

        }

    }

    /**
     * Uses the default adapter. On a device without Bluetooth it is null and nothing happens.
     */
    private void bluetoothController() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

            bluetoothAdapter.disable();
            bluetoothbtn.setAlpha(0.5f);

        } else if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
            bluetoothbtn.setAlpha(1f);
        }

    }

    private void startbluetoothController() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

            bluetoothbtn.setAlpha(1f);

        } else {
            bluetoothbtn.setAlpha(0.5f);

        }

    }


    /**
     * Toggles only between silent and normal, so vibrate counts as not silent and becomes silent.
     */
    private void soundController() {

        AudioManager audioManager;
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) getContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // From API 23, setting the ringer to silent needs notification policy access; without it,
        // the method opens that settings screen and changes nothing.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {  //adaptamos el código para la versión 23 de Android:

            if (notificationManager.isNotificationPolicyAccessGranted()) {

                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {//adaptamos el código para la versión 23 de Android :
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    soundbtn.setAlpha(1f);
                } else {

                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    soundbtn.setAlpha(0.5f);
                }
            } else {

                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);

            }

        } else { // de esta manera en una línea aproximadamente lo haríamos antes de la versión 23:

            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {

                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                soundbtn.setAlpha(1f);
            } else {

                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                soundbtn.setAlpha(0.5f);
            }
        }

    }


    /**
     * Same checks as soundController without changing the ringer. Without policy access it opens
     * the settings screen on each view creation.
     */
    private void startsoundController() {

        AudioManager audioManager;
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) getContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {  //adaptamos el código para la versión 23 de Android:

            if (notificationManager.isNotificationPolicyAccessGranted()) {
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {//adaptamos el código para la versión 23 de Android :

                    soundbtn.setAlpha(0.5f);
                } else {

                    soundbtn.setAlpha(1f);
                }
            } else {

                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);

            }

        } else { // de esta manera en una línea aproximadamente lo haríamos antes de la versión 23:

            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {

                soundbtn.setAlpha(0.5f);
            } else {

                soundbtn.setAlpha(1f);
            }
        }

    }


    /**
     * Switches the brightness mode between manual and automatic; automatic gets full alpha. Below
     * API 23 it does nothing. Without write-settings permission it opens that settings screen.
     */
    private void brightnessController() {

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Check if we have write settings permission

            if (Settings.System.canWrite(getContext().getApplicationContext())) {
                try {
                    // The mode is read again for the second test; a missing setting is only
                    // logged, and the icon is left unchanged.
                    if (Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {

                        Settings.System.putInt(getContext().getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        brightbtn.setAlpha(1f);
                    } else if (Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {

                        Settings.System.putInt(getContext().getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        brightbtn.setAlpha(0.5f);

                    }

                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();

                }
            } else {

                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivity(intent);

            }

        }
    }

    /**
     * Only sets the icon from the current mode. Below API 23 the icon keeps its layout alpha.
     */
    private void startbrightnessController() {

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Check if we have write settings permission

            if (Settings.System.canWrite(getContext().getApplicationContext())) {
                try {
                    if (Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {

                        brightbtn.setAlpha(0.5f);
                    } else if (Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {

                        brightbtn.setAlpha(1f);

                    }

                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();

                }
            } else {

                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivity(intent);

            }

        }

    }

    /**
     * Each request carries adExtras, so once "npa" is set there every later load is
     * non-personalized. It needs intersAd, which only the admob setup creates.
     */
    private void LoadInterestAd() {

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adExtras).build();
        intersAd.loadAd(adRequest);

    }

    private void LoadInterestAdAppnext() {

        interstitial_Appnext.loadAd();

    }

    private void LoadInterestAdFacebook() {
    }

    /**
     * Shows the loaded interstitial, whose close leads to the review request. Otherwise it starts
     * a load for the next time and asks for the review at once.
     */
    private void showInterest() {

        // Closing the shown ad reaches requReview through the listener set in onCreateView.
        if (intersAd.isLoaded()) {

            intersAd.show();

        } else {

            LoadInterestAd();
            requReview();

        }

    }

    /**
     * Opens CrossActivity and asks for a review 5000 ms (5 s) later, on this fragment's activity
     * if it still has one.
     */
    private void showCrossInterest() {

        Intent cross=new Intent(getActivity(),CrossActivity.class);
        startActivity(cross);

        // The Handler is built on the main thread that runs the dialog click, so the runnable runs
        // there too. isAdded keeps requReview from using a missing activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isAdded()) requReview();
            }
        }, 5000);

    }

    /**
     * For Appnext: show if loaded, otherwise start a load and call show straight away.
     */
    private void showInterestAppnext() {

        if (interstitial_Appnext.isAdLoaded()) {

            interstitial_Appnext.showAd();

        } else {

            interstitial_Appnext.loadAd();
            interstitial_Appnext.showAd();

        }

    }

    private void showInterestFace() {
    }

    /**
     * Ratings of 1 to 3 get a thank-you dialog whose button only closes it. Ratings of 4 or 5 open
     * a store page chosen by usePubliadvise; for example 3 shows the dialog and 4 opens the store.
     */
    @Override
    public void onPositiveButtonClicked(int rating, @NotNull String s) {

        if (rating<=3){

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.titThankslast);
            builder.setMessage(R.string.messageThankslast);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.confirmpolicies, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();

        }else{

            switch (usePubliadvise) {

                case admobPubliadvise:            // En caso de que el usuario de 4 y 5 estrellas, le vamos a llevar a Google Play a competar en dar al me gusta

                    final String appPackageName = getActivity().getPackageName();

                    try {
                        // Tries the store app's market scheme first. If no activity handles it, it
                        // opens the web page for the same package id.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                    break;

                case appnextPubliadvise:       //en caso de que bajemos la app desde Uptodown

                    // The appnext case opens a fixed web store page in a viewer. The
                    // facebookPubliadvise case has no branch, so high ratings open nothing.
                    final String storePageUrl = "https://battery-health-pro-advanced-calibrator.uptodown.com/android";

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storePageUrl)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storePageUrl)));
                    }

                    break;

            }

        }

    }

    /**
     * Cancel on the rating dialog does nothing.
     */
    @Override
    public void onNegativeButtonClicked() {

    }


    @Override
    public void onNeutralButtonClicked() {

    }


    /**
     * Works in two steps. A non-cancelable thanks dialog comes first; its button opens the rating
     * dialog, which has five notes for 1 to 5 stars, a default of 5 and a comment field.
     * setTargetFragment sends its buttons back to this fragment's listener methods. The method
     * needs getActivity to be non-null when called.
     */
    public void requReview() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.titThanks);
        builder.setMessage(R.string.messThanks);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.AceptButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new AppRatingDialog.Builder()

                        .setPositiveButtonText(R.string.sendvote)
                        .setNegativeButtonText(R.string.CancelButton)
                        .setNoteDescriptions(Arrays.asList(getString(R.string.hatedvote), getString(R.string.dislikevote), getString(R.string.okvote), getString(R.string.likevote), getString(R.string.lovevote)))
                        .setDefaultRating(5)
                        .setTitle(R.string.voteapp)
                        .setDescription(R.string.voteapp)
                        .setCommentInputEnabled(true)
                        .setDefaultComment(R.string.lovevote)
                        .setStarColor(R.color.rating)
                        .setNoteDescriptionTextColor(R.color.colorPrimary)
                        .setTitleTextColor(R.color.colorPrimary)
                        .setDescriptionTextColor(R.color.colorPrimary)
                        .setHintTextColor(R.color.colorPrimary)
                        .setCommentTextColor(R.color.colorPrimary)
                        .setCommentBackgroundColor(R.color.white)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .create(getActivity())
                        .setTargetFragment(RepairFragment.this, 1) // only if listener is implemented by fragment
                        .show();

            }


        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean ifNet() {

        ConnectivityManager connectivityManager = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();

    }

    /**
     * Runs on the UI thread from onProgressUpdate. It walks the running processes and, for each
     * name other than this app's package and the listed system names, calls
     * killBackgroundProcesses three times in a row.
     */
    void KillBackgroundProcess() {

        ActivityManager activityManager= (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for(int i = 0; i < procInfos.size(); i++)
        {

            ActivityManager.RunningAppProcessInfo mRun=procInfos.get(i);
            String processName=mRun.processName;

            if(!processName.equals(getContext().getApplicationContext().getPackageName())&&
                    !processName.equals("android")&&
                    !processName.equals("com.android.bluetooth")&&
                    !processName.equals("android.process.acore")&&
                    !processName.equals("system")&&
                    !processName.equals("com.android.phone")&&
                    !processName.equals("com.android.systemui")&&
                    !processName.equals("com.android.launcher")){

                for (int a=0;a<3;a++){

                    activityManager.killBackgroundProcesses(procInfos.get(i).processName);

                }
            }

        }

    }


    /**
     * Timed progress task. onPreExecute and onProgressUpdate run on the UI thread and
     * doInBackground on a worker. The fields situation, crossstate and usePubliadvise are read
     * only at the end.
     */
    private class DialogTaskCall extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {        // before work, we will start a loading dialogue
            loadingProgress = new ProgressDialog(getContext());
            loadingProgress.setTitle(getString(R.string.titDialogWait));
            // mobileName adds the device name built from the build's manufacturer and model.
            loadingProgress.setMessage(getString(R.string.messDialogFlujo)+" "+mobileName());
            loadingProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            loadingProgress.setCancelable(false);
            loadingProgress.setProgress(0);
            loadingProgress.setMax(100);
            loadingProgress.show();

        }

        @Override
        protected Integer doInBackground(String... params) {// And these are the works in doInBackground,we will use a loop here and publish the loding percent
            int i = 0;
            while (i < 100) {
                i++;
                try {
                    // Each step sleeps 0 to 999 ms, so the 100 steps take about 50 s on average
                    // and under 100 s in all.
                    Thread.sleep((long) (Math.random() * 1000));// We will sleep random seconds so that we can live their loading processing situations

                } catch (InterruptedException e) {
                    // cancel(true) only flags the task and the loop goes on. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the dialog handling there is
                    // skipped.
                    cancel(true);// cancel the work when there is something wrong in the loding processing

                }
                publishProgress(i);// publish the loding percent
            }
            // The loop always ends at 100.
            return i;
        }

        //update the progress dialog and releated show message
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Once the fragment has left its activity, as on rotation, the rest of the run shows
            // nothing.
            if (!isAdded()) return;
            loadingProgress.setProgress(values[0]);
            // Message bands use strict bounds: 22–39, 42–59, 62–79 and 82–99. The steps 1–21, 40,
            // 41, 60, 61, 80, 81 and 100 keep the previous text; for example, step 40 still shows
            // messProgres1.
            if (values[0] > 21 && values[0] < 40) {
                loadingProgress.setMessage(getString(R.string.messProgres1));
            } else if (values[0] > 41 && values[0] < 60) {

                loadingProgress.setMessage(getString(R.string.messProgres2));
                // Runs on each of the 18 steps from 42 to 59.
                KillBackgroundProcess();

            }
                else if (values[0] > 61 && values[0] < 80) {

                loadingProgress.setMessage(getString(R.string.messProgres3)+" "+mobileName());

                // Once per repair: a switch on each of the 18 steps would end where it started.
                if (values[0] == 62) brightnessController();

            }
                else if (values[0] > 81 && values[0] < 100) {

                loadingProgress.setMessage(getString(R.string.messProgres4));

            }

        }

        @Override
        //after the dropdown works,we will start the finishing dialogue here
        protected void onPostExecute(Integer result) {
            // Stops when the fragment has left its activity, since the dialogs below need its
            // context.
            if (!isAdded()) return;
            loadingProgress.dismiss();

            // A situation of 0 shows the finishing dialog, whose accept leads to the ad. Any other
            // value skips that dialog and shows the ad at once.
            if (situation==0){

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                //Setting message manually and performing action on button click
                builder.setTitle(R.string.titDialogFin);
                builder.setMessage(R.string.messDialogFin);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.AceptButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        //Dejo ver el interes si hay de Admob
                        switch (usePubliadvise){

                            case admobPubliadvise:

                                // On the admob path, crossstate 0 opens CrossActivity and asks for
                                // a review 5 s later. Any other value shows the AdMob
                                // interstitial.
                                if (crossstate==0){//Si crossstate es por defecto 0, vamos a CrossAcivity

                                    showCrossInterest();

                                }else{

                                    showInterest();
                                }

                                break;

                            case appnextPubliadvise:

                                showInterestAppnext();

                                break;

                            case facebookPubliadvise:

                                showInterestFace();

                                break;

                        }

                    }
                });
                // The negative button just closes the dialog, with no ad or review.
                builder.setNegativeButton(R.string.CancelButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });
                lastdialog = builder.create();

                //Obligatamos a ver la publicidad
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        // Runs 20000 ms (20 s) after being posted and re-enables the negative
                        // button; before that, the positive button is the only way out.
                        lastdialog.getButton( DialogInterface.BUTTON_NEGATIVE).setEnabled(true);

                    }
                }, 20000);
                lastdialog.show();
                // The dialog's buttons exist only after show, so disabling the negative button
                // must come after show; getButton would return null before it.
                lastdialog.getButton( DialogInterface.BUTTON_NEGATIVE).setEnabled(false);


            }else {

                // Same provider choice as the accept button above, without the dialog.
                switch (usePubliadvise){

                    case admobPubliadvise:

                        if (crossstate==0){

                            showCrossInterest();

                        }else{

                            showInterest();
                        }

                        break;

                    case appnextPubliadvise:

                        showInterestAppnext();

                        break;

                    case facebookPubliadvise:

                        showInterestFace();

                        break;

                }

            }

        }
    }



    /**
     * A model that already starts with the manufacturer is used alone. For example "acme" with
     * "acme x1" gives "Acme x1", and "acme" with "Z5" gives "Acme Z5". startsWith is
     * case-sensitive, so "acme" with "Acme x1" gives "Acme Acme x1".
     */
    public String mobileName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * null or empty gives "". Only the first character is changed, so "xYZ" becomes "XYZ" and "abc
     * def" becomes "Abc def".
     */
    private String capitalize(String cadena) {
        if (cadena == null || cadena.length() == 0) {
            return "";
        }
        char first = cadena.charAt(0);
        if (Character.isUpperCase(first)) {
            return cadena;
        } else {
            return Character.toUpperCase(first) + cadena.substring(1);
        }
    }

    /**
     * Shows the privacy dialog at most once per install, because the dialogShown flag is saved as
     * soon as it is shown. Only the negative button opts out; accepting, pressing back or the 30 s
     * auto-close leave ads personalized.
     */
    private void policiesConsent() {

        final SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean dialogShown = settings.getBoolean("dialogShown", false);

        if (!dialogShown) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            //Setting message manually and performing action on button click
            builder.setTitle(R.string.titpolicies);
            builder.setMessage(R.string.mespolicies);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.confirmpolicies, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.setNegativeButton(R.string.CancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Sets the extra for later requests, saves it for later starts, and reloads so
                    // the next ad is already non-personalized.
                    adExtras.putString("npa", "1");
                    settings.edit().putBoolean("npa", true).commit();

                    LoadInterestAd();

                }
            });

            final AlertDialog privacyDialog = builder.create();

            // Sizes go in onShow because the buttons exist only once the dialog is shown. Accept
            // gets 18 and cancel 10.
            privacyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    privacyDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                    privacyDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(10);

                }
            });

            privacyDialog.show();

            // Looked up after show, when the message view exists. The movement method makes links
            // in the message text clickable.
            TextView textView = privacyDialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            // commit writes synchronously, so the flag is saved before this method returns.
            final SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("dialogShown", true);
            editor.commit();

            // Closes the privacy dialog after 30000 ms (30 s) if it is still open, and leaves it
            // alone if the user already dismissed it or the fragment has left its activity.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //Hide the Dialog
                    if (privacyDialog != null && privacyDialog.isShowing() && isAdded())
                        privacyDialog.dismiss();
                }
            }, 30000);
        }

    }

    /**
     * Inclusive on both ends. For min 11 and max 16, Math.random()*6+11 lies in 11.0 to 16.99…,
     * which truncates to 11 through 16.
     */
    private int randomPushTime(int min, int max) {

        return (int) (Math.random() * (max - min + 1) + min);

    }

    /**
     * Sets the alarm 11 to 16 hours plus 18 to 22 minutes from now, with seconds zeroed. For
     * example, 09:40:35 plus 13 h 20 m gives 23:00:00.
     */
    private void sendPushInfo(){    //programamos la notificación

        Calendar actual = Calendar.getInstance();

        Calendar pruebahora = Calendar.getInstance();

        pruebahora.add(Calendar.HOUR_OF_DAY, randomPushTime(11,16) );
        pruebahora.add(Calendar.MINUTE, randomPushTime(18, 22) );

        // set() with six fields leaves the millisecond field as it was; only the seconds are
        // zeroed.
        pruebahora.set(pruebahora.get(Calendar.YEAR),
                pruebahora.get(Calendar.MONTH),
                pruebahora.get(Calendar.DAY_OF_MONTH),
                pruebahora.get(Calendar.HOUR_OF_DAY),
                pruebahora.get(Calendar.MINUTE), 0);       //Ponemos los segundos a cero


        // At least 11 h 18 m has been added and zeroing removes under 60 s, so the time is always
        // later than now and the alarm is set.
        int value = pruebahora.compareTo(actual);

        if(value>0){

            callNoti(getContext(),pruebahora);

        }

    }

    /**
     * Request code 0 and the same receiver intent give the same PendingIntent on every call.
     * Cancelling it first leaves at most one such alarm pending; RTC_WAKEUP wakes the device at
     * the wall-clock time.
     */
    public static void callNoti(Context context, Calendar prueba) {

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, pushreceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, prueba.getTimeInMillis(), pendingIntent);

    }

    /**
     * Fetches the status file for the current provider on a worker thread and returns its lines
     * joined without newlines. Any failure is logged and returns whatever was read, possibly "".
     */
    class httpRequestClass extends AsyncTask<String,String,String> {

        HttpURLConnection connectionRequest;

        @Override
        protected String doInBackground(String... strings) {

            // Get URL content
            StringBuilder result = new StringBuilder();
            try {

                switch (usePubliadvise){

                    case admobPubliadvise:

                        urlRequestfinal=urlAdmobreq;

                        break;

                    case appnextPubliadvise:
                        urlRequestfinal=urlAppnextreq;

                        break;

                    case facebookPubliadvise:

                        urlRequestfinal=urlFacereq;
                        break;

                }

                URL url = new URL(urlRequestfinal);
                connectionRequest = (HttpURLConnection) url.openConnection();
                BufferedInputStream in = new BufferedInputStream(connectionRequest.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                connectionRequest.disconnect();
            }

            return result.toString();

        }

        @Override
        protected void onPostExecute(String response) {

            try {

                // An empty or non-JSON body throws JSONException, which is caught, leaving
                // situation at its old value, 0 by default.
                JSONObject data=new JSONObject(response);
                JSONArray jason = data.getJSONArray("data");

                // Each entry overwrites situation, so the last one wins:
                // [{"status":1},{"status":0}] gives 0. An entry without "status" throws and keeps
                // the value set so far.
                for (int a = 0; a < jason.length(); a++) {

                    JSONObject jasonA = jason.getJSONObject(a);
                    situation = jasonA.getInt("status");


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Reads the "cross" array from the same kind of status file and stores the last entry's
     * "state" in crossstate, which the admob path checks after repair.
     */
    class Crossrequestclass extends AsyncTask<String,String,String> {

        HttpURLConnection connectionRequest;

        @Override
        protected String doInBackground(String... strings) {

            // Get URL content
            StringBuilder result = new StringBuilder();
            try {

                // Other providers keep the urlRequestfinal set by httpRequestClass, which finished
                // first on the serial executor.
                if (usePubliadvise==admobPubliadvise) {


                    urlRequestfinal = urlAdmobreq;

                }

                URL url = new URL(urlRequestfinal);
                connectionRequest = (HttpURLConnection) url.openConnection();
                BufferedInputStream in = new BufferedInputStream(connectionRequest.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                connectionRequest.disconnect();
            }

            return result.toString();

        }

        @Override
        protected void onPostExecute(String response) {

            try {

                // Parse errors, including an empty body, are caught and leave crossstate at 0 or
                // its last value.
                JSONObject info=new JSONObject(response);
                JSONArray jason = info.getJSONArray("cross");

                // Each entry overwrites crossstate, so only the last entry's "state" counts.
                for (int a = 0; a < jason.length(); a++) {

                    JSONObject jasonA = jason.getJSONObject(a);
                    crossstate = jasonA.getInt("state");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


}
