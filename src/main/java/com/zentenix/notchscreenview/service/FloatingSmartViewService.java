/*
 * Runs a started service that puts one overlay window at the top of the screen and a second one at
 * the bottom, and switches the top one between collapsed, expanded, charging, notification, music
 * and call panels. onStartCommand inflates both layouts, adds them through WindowManager, keeps
 * the subviews in static fields, tints them with colours looked up through d_2.s, wires click,
 * touch and seek listeners, and promotes the service to the foreground. The static helpers
 * updateMusicUi, updateMusicControls, applyColors and collapseNotch work on those static fields,
 * so they depend on onStartCommand having run first in the process. Delayed work is posted to
 * main-thread handlers, and onDestroy clears uiHandler and removes both overlays and the power
 * receiver.
 */
package com.zentenix.notchscreenview.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ServiceCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.zentenix.notchscreenview.R;

import media.MusicInfo;
import notification.NotificationFactory;

/**
 * Acts as its own click listener, but it is registered only on layoutExpanded, so onClick sees
 * taps on that panel alone.
 */
public class FloatingSmartViewService extends Service implements View.OnClickListener {

    /**
     * Static so the static helpers and the listener classes can reach the inflated views without a
     * service instance; they stay null until onStartCommand inflates the layout, and onDestroy
     * detaches them from the window without clearing these fields.
     */
    public static View collapsedIconView, floatingView;
    public static WindowManager windowManager;
    /**
     * Replaced each time updateMusicUi schedules its auto-hide, after the previous handler's queue
     * is cleared, so at most one hide task from it is pending.
     */
    public static Handler notifHandler;
    /**
     * Set on the first start; collapseNotch and updateMusicControls call methods on it, so calling
     * them before onStartCommand throws NullPointerException.
     */
    public static Context appContext;
    public static View layoutCollapsed;
    public static View layoutExpanded;
    public static View layoutCharging;
    public static View layoutNotif;
    public static View layoutMusic;
    public static View layoutCall;
    public static View txtTitleNotif, txtTextNotif, txtTitleMusic, txtTextMusic, txtTitleCall, txtTextCall;
    public static View buttonSetting;
    public static View buttonScreenshot;
    public static View buttonLock;
    public static View txtCharging;
    public static View txtChargingPercentage;
    /**
     * Created near the end of onStartCommand; onDestroy clears it inside a try because it is still
     * null if the service is destroyed before that point.
     */
    public Handler uiHandler;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that first loads this class; showChargingState posts its 2-second timeout here.
     */
    public static final Handler mainHandler = new Handler();
    /**
     * Shared instance so showChargingState can remove it from mainHandler by identity before
     * posting new work.
     */
    public static final NotchRunnable chargingHideTask = new NotchRunnable(1);
    public static final NotchRunnable autoHideTask = new NotchRunnable(2);
    /**
     * Read by onConfigurationChanged to decide whether the music icon may show in portrait.
     */
    public static boolean isExpanded = false;
    /**
     * Holds the 1-second progress tick; updateMusicUi replaces it with a fresh main-looper handler
     * on each call.
     */
    public Handler progressHandler;
    /**
     * Rebuilt on each first start; updateMusicControls and onConfigurationChanged check it for
     * null before using its audioManager.
     */
    public static MusicInfo musicInfo;

    /**
     * Second overlay, added with bottom gravity and otherwise the same window settings as the
     * notch.
     */
    public static View closeButtonView;

    /**
     * Inflates and adds the overlay on the first start of this instance; later starts return
     * early. onDestroy removes the overlay this instance added.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed;
        // isRunning is an instance field, so a recreated service starts with it false and sets up
        // again.
        if (isRunning) return START_STICKY;
        isRunning = true;

        // Stored statically so the static helpers can fetch system services and resources without
        // the service object.
        appContext = getApplicationContext();
        IntentFilter filter = new IntentFilter();
        try {
            // Inflated with a null parent, so the root's XML layout params are not applied; the
            // window params set below decide the window size.
            floatingView = LayoutInflater.from(appContext).inflate(R.layout.layout_floating_widget, null);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            // The receiver shares a try with the inflation, so it is registered only if inflation
            // succeeded; onDestroy unregisters it inside its own try for the same reason.
            registerReceiver(powerReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // If this inflation fails, closeButtonView keeps its earlier value, and the later
            // addView for it is caught and ignored.
            closeButtonView = LayoutInflater.from(appContext).inflate(R.layout.layout_close_button, null);
        } catch (Exception ex) {
            // Do Nothing
        }

        // One 100 ms pulse at the default amplitude marks each setup; VibrationEffect needs API 26
        // or later.
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        //Add the view to the window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // The type and flags given to the constructor are replaced here: the window becomes an
        // application overlay that is full screen and never focusable, so key input keeps going to
        // the app underneath.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Anchors the notch to the top edge; DragTouchListener is later handed this same params
        // object.
        params.gravity = Gravity.TOP;
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Asks for an immersive, full-screen layout that hides the status and navigation bars
        // while this window is shown.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Wrap content lets the window follow the size of whichever panel is visible.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        try {
            // If addView throws, for example when the overlay permission is missing, the views are
            // still looked up and wired below but nothing appears on screen.
            windowManager.addView(floatingView, params);
        } catch (Exception ignored) {
            // Do Nothing
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Same overrides as the notch window, except for the bottom gravity on the next line.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        try {
            windowManager.addView(closeButtonView, layoutParams);
        } catch (Exception ignored) {
            // Do Nothing
        }

        // These lookups rely on floatingView having inflated above.
        layoutCollapsed = floatingView.findViewById(R.id.layoutCollapsed);
        layoutExpanded = floatingView.findViewById(R.id.layoutExpanded);
        collapsedIconView = floatingView.findViewById(R.id.collapsed_iv);
        layoutCharging = floatingView.findViewById(R.id.layoutCharging);
        layoutNotif = floatingView.findViewById(R.id.layoutNotif);
        layoutMusic = floatingView.findViewById(R.id.layoutMusic);
        layoutCall = floatingView.findViewById(R.id.layoutCall);
        buttonSetting = floatingView.findViewById(R.id.buttonSetting);
        buttonScreenshot = floatingView.findViewById(R.id.buttonScreenshot);
        buttonLock = floatingView.findViewById(R.id.buttonLock);
        txtCharging = floatingView.findViewById(R.id.txtCharging);
        txtChargingPercentage = floatingView.findViewById(R.id.txtChargingPercentage);

        txtTitleNotif = floatingView.findViewById(R.id.txtTitleNotif);
        txtTextNotif = floatingView.findViewById(R.id.txtTextNotif);
        txtTitleMusic = floatingView.findViewById(R.id.txtTitleMusic);
        txtTextMusic = floatingView.findViewById(R.id.txtTextMusic);
        txtTitleCall = floatingView.findViewById(R.id.txtTitleCall);
        txtTextCall = floatingView.findViewById(R.id.txtTextCall);

        //esconde como padr√£o os botoes do controlador da musica
        floatingView.findViewById(R.id.rlMusicControls).setVisibility(View.GONE);
        // The notification, music and call panels start hidden; updateMusicUi is what fills and
        // shows the music panel later.
        layoutNotif.setVisibility(View.GONE);
        layoutMusic.setVisibility(View.GONE);
        layoutCall.setVisibility(View.GONE);

        // Colours are handled as hex strings with black and white passed as fallbacks;
        // Color.parseColor throws IllegalArgumentException on a malformed string, and no try
        // surrounds these calls, unlike the same steps in applyColors.
        String notchColor = d_2.s(getApplicationContext(), "NotchColor", "#000000");
        String notchTextColor = d_2.s(getApplicationContext(), "NotchTextColor", "#FFFFFF");
        // Every panel background takes the notch colour, while texts, icons and the seek bar take
        // the text colour, so the two values must contrast.
        collapsedIconView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(notchColor)));
        layoutExpanded.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(notchColor)));
        layoutCharging.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(notchColor)));
        layoutNotif.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(notchColor)));
        layoutMusic.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(notchColor)));
        layoutCall.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(notchColor)));
        ((AppCompatSeekBar) floatingView.findViewById(R.id.seekSongProgress)).setProgressTintList(ColorStateList.valueOf(Color.parseColor(d_2.s(getApplicationContext(), "NotchTextColor", "#FFFFFF"))));
        ((TextView) txtTitleNotif).setTextColor(Color.parseColor(notchTextColor));
        ((TextView) txtTextNotif).setTextColor(Color.parseColor(notchTextColor));
        ((TextView) txtTitleMusic).setTextColor(Color.parseColor(notchTextColor));
        ((TextView) txtTextMusic).setTextColor(Color.parseColor(notchTextColor));
        ((TextView) txtTitleCall).setTextColor(Color.parseColor(notchTextColor));
        ((TextView) txtTextCall).setTextColor(Color.parseColor(notchTextColor));
        ((TextView) txtCharging).setTextColor(Color.parseColor(notchTextColor));
        ((TextView) txtChargingPercentage).setTextColor(Color.parseColor(notchTextColor));
        ((ImageView) buttonLock).setImageTintList(ColorStateList.valueOf(Color.parseColor(notchTextColor)));
        ((ImageView) buttonSetting).setImageTintList(ColorStateList.valueOf(Color.parseColor(notchTextColor)));
        ((ImageView) buttonScreenshot).setImageTintList(ColorStateList.valueOf(Color.parseColor(notchTextColor)));
        ((AppCompatSeekBar) floatingView.findViewById(R.id.seekSongProgress)).setProgressTintList(ColorStateList.valueOf(Color.parseColor(notchTextColor)));
        ((TextView) floatingView.findViewById(R.id.txtCallDuration)).setTextColor(Color.parseColor(notchTextColor));

        // The 220 and 80 passed to d_2.r with the keys are reused by onConfigurationChanged in
        // portrait, so the collapsed notch returns to the same size after a rotation.
        int width = d_2.r(getApplicationContext(), 220, "notchWidth");
        int height = d_2.r(getApplicationContext(), 80, "notchHeight");

        // Set the width and height of collapsed view.
        ViewGroup.LayoutParams layoutParams1 = collapsedIconView.getLayoutParams();
        layoutParams1.width = width;
        layoutParams1.height = height;
        collapsedIconView.setLayoutParams(layoutParams1);

        // A tap on the expanded panel reaches onClick, which collapses the notch.
        layoutExpanded.setOnClickListener(this);

        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The drag listener gets this service and the top window's params object, the one added to
        // WindowManager above.
        floatingView.findViewById(R.id.collapsed_iv).setOnTouchListener(new DragTouchListener(this, this, params, 0));

        try {
            RelativeLayout relativeLayout = (RelativeLayout) floatingView.findViewById(R.id.relativeLayoutParent);
            WindowManager.LayoutParams layoutParams2 = MyAccesibilityService.layoutParams;
        } catch (Exception ex) {
            // Do Nothing
        }

        // ActionClickListener tells controls apart only by its integer code; the codes here run
        // from 0 to 13 with each used once, so a new control needs an unused code.
        floatingView.findViewById(R.id.buttonLock).setOnClickListener(new ActionClickListener(8));
        floatingView.findViewById(R.id.buttonScreenshot).setOnClickListener(new ActionClickListener(9));
        floatingView.findViewById(R.id.imgReceive).setOnClickListener(new ActionClickListener(10));
        floatingView.findViewById(R.id.imgCut).setOnClickListener(new ActionClickListener(11));
        floatingView.findViewById(R.id.imgCallCut).setOnClickListener(new ActionClickListener(12));

        // ServiceClickListener takes this service plus a code; codes 0, 1 and 2 are each used
        // once.
        floatingView.findViewById(R.id.buttonSetting).setOnClickListener(new ServiceClickListener(this, 1));
        floatingView.findViewById(R.id.imgMusicIcon).setOnClickListener(new ServiceClickListener(this, 2));

        floatingView.findViewById(R.id.imgPlay).setOnClickListener(new ActionClickListener(13));
        floatingView.findViewById(R.id.lottieMusic).setOnClickListener(new ActionClickListener(0));
        floatingView.findViewById(R.id.imgNext).setOnClickListener(new ActionClickListener(1));
        floatingView.findViewById(R.id.imgPrev).setOnClickListener(new ActionClickListener(2));
        floatingView.findViewById(R.id.layoutNotif).setOnClickListener(new ActionClickListener(3));
        floatingView.findViewById(R.id.layoutMusic).setOnClickListener(new ActionClickListener(4));
        floatingView.findViewById(R.id.layoutCall).setOnClickListener(new ActionClickListener(5));
        floatingView.findViewById(R.id.imgSettingRight).setOnClickListener(new ServiceClickListener(this, 0));

        AppCompatSeekBar seekSongProgress = floatingView.findViewById(R.id.seekSongProgress);

        // Seek bar changes go to ProgressSeekListener with this service and code 0.
        seekSongProgress.setOnSeekBarChangeListener(new ProgressSeekListener(this, 0));

        floatingView.findViewById(R.id.imgPowerRight).setOnClickListener(new ActionClickListener(6));
        floatingView.findViewById(R.id.imgSsRight).setOnClickListener(new ActionClickListener(7));

        // Built from the application context, so it does not hold the service instance.
        musicInfo = new MusicInfo(getApplicationContext());
        musicInfo.hasSession();

        try {
            // SDK_INT above 33 means Android 14 or later, where a foreground service type must be
            // given, so the special-use type is passed through ServiceCompat; older versions use
            // the two-argument startForeground. Any failure is ignored and the service carries on
            // without foreground status.
            if (Build.VERSION.SDK_INT > 33) {
                // 5091 is the notification id, identical in both branches so the same notification
                // is updated.
                ServiceCompat.startForeground(this, 5091, NotificationFactory.build(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(5091, NotificationFactory.build(this));
            }
        } catch (Exception ignored) {
            // Do Nothing
        }

        uiHandler = new Handler(Looper.getMainLooper());
        // The first DelayedAction runs on the main thread 400 ms after setup ends.
        uiHandler.postDelayed(new DelayedAction(this, 0), 400);
        //Gets called every time the service is started.
        return START_STICKY;
    }

    /**
     * updateMusicUi does nothing while this or musicText is empty, so with these empty defaults
     * the music panel stays hidden.
     */
    public static String musicTitle = "";
    /**
     * Set true by updateMusicUi when it schedules the 5-second hide; while it is true,
     * collapseNotch does nothing and updateMusicUi schedules no second hide.
     */
    public static boolean isAutoHideScheduled = false;
    public static String musicText = "";
    /**
     * Fallback artwork for the music panel when loading the track icon or the app icon fails.
     */
    public static Drawable defaultMusicIcon;
    public static String songTitleCache = "";
    /**
     * Per instance, unlike the view fields, so each new service object runs the full setup once.
     */
    public boolean isRunning = false;
    /**
     * Last seen hardKeyboardHidden value; onConfigurationChanged compares against it to toast only
     * on a change.
     */
    private int lastKeyboardHidden;
    /**
     * Final, so the object registered in onStartCommand is the same one onDestroy unregisters.
     */
    public final PowerReceiver powerReceiver = new PowerReceiver(this, 1);

    @Override
    public void onCreate() {
        super.onCreate();
        // Seeding from the current configuration stops the first configuration change from
        // counting as a keyboard change.
        lastKeyboardHidden = getResources().getConfiguration().hardKeyboardHidden;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The try covers the case where onStartCommand never created uiHandler.
            uiHandler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The isAttachedToWindow checks skip views that addView never attached, which would
            // make removeView throw.
            if (floatingView != null && floatingView.isAttachedToWindow()) windowManager.removeView(floatingView);
            if (closeButtonView != null && closeButtonView.isAttachedToWindow()) windowManager.removeView(closeButtonView);
            // It shares the try with the removals, so a throw from removeView skips the
            // unregister.
            unregisterReceiver(this.powerReceiver);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    /**
     * Refreshes the music panel from musicInfo when musicText and musicTitle are both non-empty,
     * and otherwise does nothing. Each call restarts the progress tick and writes duration and
     * position; only when the isNotifEnabled lookup is true does it fade out the collapsed notch,
     * fill and show the music panel, and schedule the auto-hide. It touches views, so it must run
     * on the main thread.
     */
    public static void updateMusicUi(FloatingSmartViewService c) {
        if (!TextUtils.isEmpty(FloatingSmartViewService.musicText) &&
                !TextUtils.isEmpty(FloatingSmartViewService.musicTitle)) {
            floatingView.findViewById(R.id.llSettingControl).setVisibility(View.VISIBLE);
            floatingView.findViewById(R.id.rlMusicControls).setVisibility(View.VISIBLE);

            ((AppCompatSeekBar) floatingView.findViewById(R.id.seekSongProgress)).setProgressTintList(ColorStateList.valueOf(Color.parseColor(d_2.s(c.getApplicationContext(), "NotchTextColor", "#FFFFFF"))));

            try {
                // progressHandler is null on the first call, so the catch absorbs a
                // NullPointerException; on later calls this drops the pending tick before a new
                // handler takes over.
                c.progressHandler.removeCallbacksAndMessages(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            c.progressHandler = new Handler(Looper.getMainLooper());
            // DelayedAction with code 1 runs 1000 ms later on the main thread.
            c.progressHandler.postDelayed(new DelayedAction(c, 1), 1000);

            // Both duration and position go through d_2.h; the position is cast to long to match.
            String songDurationString = d_2.h(FloatingSmartViewService.musicInfo.duration());
            ((TextView) floatingView.findViewById(R.id.txtTotalDuration)).setText(songDurationString);

            String songPositionString = d_2.h((long) musicInfo.position());
            ((TextView) floatingView.findViewById(R.id.txtCurrentDuration)).setText(songPositionString);

            if (d_2.n(FloatingSmartViewService.appContext, "isNotifEnabled", false)) {
                // Shrink and fade out the collapsed notch
                View collapsedView = layoutCollapsed;
                // Resetting alpha and scale to 1 first makes the fade start from fully visible
                // even if an earlier animation left the notch shrunk; over 500 ms all three then
                // reach 0.
                collapsedView.setAlpha(1.0f);
                collapsedView.setScaleX(1.0f);
                collapsedView.setScaleY(1.0f);
                collapsedView.animate().alpha(0.0f).scaleX(0.0f).scaleY(0.0f).setDuration(500L).setListener(new NotchAnimatorListener(1)).start();
                layoutNotif = floatingView.findViewById(R.id.layoutNotif);
                TextView txtTextMusic = (TextView) floatingView.findViewById(R.id.txtTextMusic);
                TextView txtTitleMusic = (TextView) floatingView.findViewById(R.id.txtTitleMusic);
                musicInfo.title();
                // The title always comes from musicInfo, while the subtitle falls back to the
                // static musicText when musicInfo.text() is null or empty.
                txtTitleMusic.setText(FloatingSmartViewService.musicInfo.title());
                if (musicInfo.text() != null && !musicInfo.text().isEmpty()) {
                    txtTextMusic.setText(musicInfo.text());
                } else {
                    txtTextMusic.setText(musicText);
                }

                try {
                    // Glide loads asynchronously, so this catch covers only exceptions thrown
                    // while building the request; the fallback requests defaultMusicIcon instead.
                    Glide.with(FloatingSmartViewService.appContext)
                            .load(musicInfo.iconUri())
                            .into((ImageView) FloatingSmartViewService.floatingView.findViewById(R.id.imgIconMusic));
                } catch (Exception e) {
                    try {
                        Glide.with(FloatingSmartViewService.appContext)
                                .load(FloatingSmartViewService.defaultMusicIcon) // Load the drawable directly
                                .into((ImageView) FloatingSmartViewService.floatingView.findViewById(R.id.imgIconMusic));
                    } catch (Exception e2) {
                    }
                }

                try {
                    // The music app's icon is then loaded into the same ImageView, so when the
                    // package is found its request replaces the artwork above;
                    // NameNotFoundException falls back to defaultMusicIcon and any other exception
                    // is dropped.
                    PackageManager packageManager = FloatingSmartViewService.appContext.getPackageManager();
                    Drawable musicAppIconf = packageManager.getApplicationIcon(musicInfo.packageName());
                    Glide.with(FloatingSmartViewService.appContext)
                            .load(musicAppIconf) // Load the drawable directly
                            .into((ImageView) FloatingSmartViewService.floatingView.findViewById(R.id.imgIconMusic));
                } catch (PackageManager.NameNotFoundException e) {
                    try {
                        Glide.with(FloatingSmartViewService.appContext)
                                .load(FloatingSmartViewService.defaultMusicIcon) // Load the drawable directly
                                .into((ImageView) FloatingSmartViewService.floatingView.findViewById(R.id.imgIconMusic));
                    } catch (Exception e2) {
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                }

                // Pairs c_2.w on the music panel with c_2.x on the expanded panel, the same
                // pairing collapseNotch uses for collapsed and expanded.
                c_2.w(FloatingSmartViewService.appContext, FloatingSmartViewService.layoutMusic);
                c_2.x(FloatingSmartViewService.appContext.getApplicationContext(), FloatingSmartViewService.layoutExpanded);

                // The flag keeps repeated music updates from pushing the hide back: only a call
                // made while it is false posts NotchRunnable(0) for 5000 ms later.
                if (!FloatingSmartViewService.isAutoHideScheduled) {
                    FloatingSmartViewService.isAutoHideScheduled = true;
                    try {
                        notifHandler.removeCallbacksAndMessages(null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    notifHandler = new Handler(Looper.getMainLooper());
                    notifHandler.postDelayed(new NotchRunnable(0), 5000);
                }
            }

        }
    }

    /**
     * Rereads both colours and retints the same views as onStartCommand, so a colour change can be
     * applied without restarting. The try turns a malformed colour or a missing view into a
     * printed stack trace, but views tinted before the failure keep their new colour.
     */
    public static void applyColors(FloatingSmartViewService c) {
        try {
            String notchColor = d_2.s(c.getApplicationContext(), "NotchColor", "#000000");
            String notchTextColor = d_2.s(c.getApplicationContext(), "NotchTextColor", "#FFFFFF");
            collapsedIconView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(notchColor)));
            layoutExpanded.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(notchColor)));
            layoutCharging.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(notchColor)));
            layoutNotif.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(notchColor)));
            layoutMusic.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(notchColor)));
            layoutCall.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(notchColor)));
            ((AppCompatSeekBar) floatingView.findViewById(R.id.seekSongProgress)).setProgressTintList(ColorStateList.valueOf(Color.parseColor(d_2.s(c.getApplicationContext(), "NotchTextColor", "#FFFFFF"))));
            ((TextView) txtTitleNotif).setTextColor(Color.parseColor(notchTextColor));
            ((TextView) txtTextNotif).setTextColor(Color.parseColor(notchTextColor));
            ((TextView) txtTitleMusic).setTextColor(Color.parseColor(notchTextColor));
            ((TextView) txtTextMusic).setTextColor(Color.parseColor(notchTextColor));
            ((TextView) txtTitleCall).setTextColor(Color.parseColor(notchTextColor));
            ((TextView) txtTextCall).setTextColor(Color.parseColor(notchTextColor));
            ((TextView) txtCharging).setTextColor(Color.parseColor(notchTextColor));
            ((TextView) txtChargingPercentage).setTextColor(Color.parseColor(notchTextColor));
            ((ImageView) buttonLock).setImageTintList(ColorStateList.valueOf(Color.parseColor(notchTextColor)));
            ((ImageView) buttonSetting).setImageTintList(ColorStateList.valueOf(Color.parseColor(notchTextColor)));
            ((ImageView) buttonScreenshot).setImageTintList(ColorStateList.valueOf(Color.parseColor(notchTextColor)));
            ((AppCompatSeekBar) floatingView.findViewById(R.id.seekSongProgress)).setProgressTintList(ColorStateList.valueOf(Color.parseColor(notchTextColor)));
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows the controls row with a white pause icon while AudioManager reports music active, and
     * otherwise hides the music icon and animation and shows a play icon. With music active in
     * landscape (rotation 90 or 270) the icon and animation keep their current visibility; in
     * portrait they show only with a non-empty package name, a live session and isMusicEnabled,
     * passed true as the default.
     */
    public static void updateMusicControls() {
        if (musicInfo != null && ((AudioManager) musicInfo.audioManager) != null && (((AudioManager) musicInfo.audioManager).isMusicActive())) {
            floatingView.findViewById(R.id.rlMusicControls).setVisibility(View.VISIBLE);

            ((ImageView) floatingView.findViewById(R.id.imgPlay)).setImageResource(R.drawable.pause);
            ((ImageView) floatingView.findViewById(R.id.imgPlay)).setColorFilter(Color.WHITE);

            Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_90 || rotation ==
                    Surface.ROTATION_270) {
            } else {
                if (musicInfo != null && ((AudioManager) musicInfo.audioManager) != null && ((AudioManager) musicInfo.audioManager).isMusicActive() &&
                        !musicInfo.packageName().isEmpty() && musicInfo.hasSession() &&
                        d_2.n(appContext.getApplicationContext(), "isMusicEnabled", true)) {

                    floatingView.findViewById(R.id.imgMusicIcon).setVisibility(View.VISIBLE);
                    floatingView.findViewById(R.id.lottieMusic).setVisibility(View.VISIBLE);
                } else {
                    floatingView.findViewById(R.id.imgMusicIcon).setVisibility(View.GONE);
                    floatingView.findViewById(R.id.lottieMusic).setVisibility(View.GONE);
                }
            }

        } else {
            floatingView.findViewById(R.id.imgMusicIcon).setVisibility(View.GONE);
            floatingView.findViewById(R.id.lottieMusic).setVisibility(View.GONE);
            ((ImageView) floatingView.findViewById(R.id.imgPlay)).setImageResource(R.drawable.play);
            ((ImageView) floatingView.findViewById(R.id.imgPlay)).setColorFilter(Color.WHITE);
        }
    }

    // Shows the charging layout with the current battery level
    public void showChargingState() {
        // Any exception in this method is swallowed, so a failure leaves the notch as it was
        // before the call.
        try {

            WindowManager.LayoutParams layoutParams2 = MyAccesibilityService.layoutParams;

            try {
                collapseNotch();
                // Clearing the whole queue also drops the timeout from an earlier call, so
                // back-to-back power events restart the 2-second window instead of hiding early.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.removeCallbacks(chargingHideTask);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            layoutCharging = floatingView.findViewById(R.id.layoutCharging);

            c_2.x(getApplicationContext(), layoutCollapsed);

            BatteryManager bm = (BatteryManager) getApplicationContext().getSystemService(BATTERY_SERVICE);
            // Capacity is a percentage, so a reading of 57 shows as "57 %" with a space before the
            // sign.
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            String per = " %";
            ((TextView) floatingView.findViewById(R.id.txtChargingPercentage)).setText((batLevel) + per);

            c_2.w(getApplicationContext(), layoutCharging);
            // DelayedAction with code 2 is posted on mainHandler 2 seconds later; the next call to
            // this method cancels it along with the rest of that queue.
            mainHandler.postDelayed(new DelayedAction(this, 2), 2000L);

        } catch (Exception ex) {
        }
    }

    /**
     * Swaps the expanded panel for the collapsed one through c_2.x and c_2.w, but does nothing
     * while isAutoHideScheduled is true, so taps on the expanded panel are ignored until that flag
     * goes back to false.
     */
    public static void collapseNotch() {
        if (!isAutoHideScheduled) {
            c_2.x(appContext.getApplicationContext(), layoutExpanded);
            c_2.w(appContext.getApplicationContext(), layoutCollapsed);
        }
    }

    /**
     * Runs on every configuration change the service receives. In landscape the collapsed notch is
     * forced to 100 by 100 and the music and call indicators are hidden; in portrait the stored
     * size comes back and the music icon shows only while expanded and music conditions hold.
     * Afterwards it checks for a hardware keyboard change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        if(rotation == Surface.ROTATION_90 || rotation ==
                Surface.ROTATION_270) {
            ViewGroup.LayoutParams layoutParams = collapsedIconView.getLayoutParams();
            // Landscape ignores the stored notch size: a 220 by 80 notch becomes 100 by 100 until
            // the next portrait change.
            layoutParams.width = 100;
            layoutParams.height = 100;
            collapsedIconView.setLayoutParams(layoutParams);
            floatingView.findViewById(R.id.imgMusicIcon).setVisibility(View.GONE);
            floatingView.findViewById(R.id.lottieMusic).setVisibility(View.GONE);
            floatingView.findViewById(R.id.imgCallCut).setVisibility(View.GONE);
            floatingView.findViewById(R.id.lottieCall).setVisibility(View.GONE);
            floatingView.findViewById(R.id.txtCallDuration).setVisibility(View.GONE);

        } else {

            int width = d_2.r(getApplicationContext(), 220, "notchWidth");
            int height = d_2.r(getApplicationContext(), 80, "notchHeight");

            ViewGroup.LayoutParams layoutParams = collapsedIconView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            collapsedIconView.setLayoutParams(layoutParams);

            // Collapsed portrait always hides the music icon and animation, whatever is playing.
            if (isExpanded) {
                if (musicInfo != null && ((AudioManager) musicInfo.audioManager) != null && ((AudioManager) musicInfo.audioManager).isMusicActive() &&
                        !musicInfo.packageName().isEmpty() && musicInfo.hasSession() &&
                        d_2.n(appContext.getApplicationContext(), "isMusicEnabled", true)) {

                    floatingView.findViewById(R.id.imgMusicIcon).setVisibility(View.VISIBLE);
                    floatingView.findViewById(R.id.lottieMusic).setVisibility(View.VISIBLE);
                } else {
                    floatingView.findViewById(R.id.imgMusicIcon).setVisibility(View.GONE);
                    floatingView.findViewById(R.id.lottieMusic).setVisibility(View.GONE);
                }
            } else {
                floatingView.findViewById(R.id.imgMusicIcon).setVisibility(View.GONE);
                floatingView.findViewById(R.id.lottieMusic).setVisibility(View.GONE);
            }

        }

        int currentOrientation = newConfig.orientation;
        int i = newConfig.hardKeyboardHidden;

        // Updating the stored value before the checks makes each transition toast once; a change
        // that keeps the same keyboard state toasts nothing.
        boolean keyboardChanged = i != lastKeyboardHidden;
        lastKeyboardHidden = i;

        // Checks whether a hardware keyboard is available
        if (keyboardChanged && i == Configuration.KEYBOARDHIDDEN_NO) {
            Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
        } else if (keyboardChanged && i == Configuration.KEYBOARDHIDDEN_YES) {
            Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        // Only layoutExpanded is registered with this listener, and collapseNotch itself still
        // skips the change while an auto-hide is scheduled.
        if (v.getId() == R.id.layoutExpanded) {
            collapseNotch();
        }
    }

}
