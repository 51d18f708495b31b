/*
 * Static helpers shared by the receivers, services and activities: checking whether the app's
 * accessibility service is enabled, listing installed apps, reading asset property files, battery
 * level and weekday, showing dialogs and the stop-flash notification, applying asset fonts and
 * testing whether now falls in a daily time window. Preference reads and writes choose their store
 * by API level, SettingsStore from Android M and a multi-process SharedPreferences file named
 * AppKeys.ROOT_KEY below it. The branch is fixed per device, so a value written through one setter
 * is read back by the matching getter.
 */
package com.melraria.ringingflashlight;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melraria.ringingflashlight.data.SettingsStore;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

@SuppressLint({ "SimpleDateFormat", "InlinedApi" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FlashUtils {
    // Returns true only when the global accessibility switch reads 1 and the colon-separated
    // ENABLED_ACCESSIBILITY_SERVICES list holds the component below, compared ignoring case; a
    // missing switch setting leaves 0 and yields false.
    public static boolean isAccessibilityEnabled(Context context) {
        int accessibilityEnabled = 0;
        final String service = "com.melraria.ringingflashlight/com.melraria.ringingflashlight.RFNotificationAccessService";
        boolean accessibilityFound = false;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) { }

        TextUtils.SimpleStringSplitter mStringColonSplitter =
            new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // A null services string skips the loop and leaves the result false.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        accessibilityFound = true;
                        break;
                    }
                }
            }
        }

        return accessibilityFound;
    }

    // Builds one AppInfo per installed package and sorts them by label. With getSysPackages false,
    // packages whose versionName is null are dropped; when loading a label or icon throws, the
    // entry is still added with the fields set before the failure, keeping an empty label or null
    // icon.
    public static List<AppInfo> getInstalledApps(Context context, boolean getSysPackages) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packs = packageManager.getInstalledPackages(0);
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (int i=0; i<packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if ((!getSysPackages) && (p.versionName == null)) {
                continue;
            }
            AppInfo newInfo = new AppInfo();
            try {
                newInfo.setLabel(p.applicationInfo.loadLabel(packageManager).toString());
                newInfo.setPackageName(p.packageName);
                newInfo.setIcon(p.applicationInfo.loadIcon(packageManager));
            } catch (Exception e) { }
            apps.add(newInfo);
        }

        Collections.sort(apps, new AppLabelComparator());

        return apps;
    }

    // Loads the named asset as a java.util.Properties file and returns the value for key, or null
    // when the key is absent or the file cannot be opened or read.
    public static String loadAssetProperty(Context context, String key, String propertyFileName) {
        String value = null;
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;

        try {
            inputStream = assetManager.open(propertyFileName);
            Properties properties = new Properties();
            properties.load(inputStream);
            value = properties.getProperty(key);
        } catch (IOException ex) {
            System.err.println("Failed to open property file");
            ex.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) { }
        }

        return value;
    }

    // Reads the sticky ACTION_BATTERY_CHANGED intent by registering a null receiver, which returns
    // the last broadcast without subscribing. Returns the raw EXTRA_LEVEL, not scaled by
    // EXTRA_SCALE, -1 when that extra is missing, and -100 when anything throws, including a null
    // intent; SmsReceiver treats -100 as unknown and still fires.
    public static int getBatteryLevel(Context context) {
        int ret = -100;
        try {
            Intent batteryIntent = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            ret = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            Log.d("SAC", ret + "");
        } catch (Exception e) {
            Log.d("SAC", "EXCEPTION " + e.getMessage());
        }

        return ret;
    }

    // Uses Locale.US so the full weekday name is always English, matching SmsReceiver's MONDAY to
    // SUNDAY checks whatever the device language.
    public static String getCurrentDayName() {
        SimpleDateFormat currentDate = new SimpleDateFormat("EEEE", Locale.US);
        String dateString = currentDate.format(Calendar.getInstance().getTime());
        return dateString;
    }

    // Returns defVal when the key is absent; every call builds a fresh SettingsStore or
    // SharedPreferences handle rather than keeping one.
    public static int getPrefInt(Context context, String key, int defVal) {
        int ret = defVal;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Log.d("SAC", "READ NEW VERSION");
          SettingsStore mPref = new SettingsStore(context);
          ret = mPref.getInt(key, defVal);
        } else {
          Log.d("SAC", "READ OLD VERSION");
          // MODE_MULTI_PROCESS makes the file be rechecked on access, since these helpers are also
          // called from SmsReceiver and SmsCamService.
          SharedPreferences sharedPreferences = context.getSharedPreferences(
                  AppKeys.ROOT_KEY, Context.MODE_MULTI_PROCESS);
          ret = sharedPreferences.getInt(key, defVal);
        }

        return ret;
    }

    // String counterpart of getPrefInt with the same branch; defVal comes back when the key is
    // absent.
    public static String getPrefString(Context context, String key, String defVal) {
        String ret = defVal;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Log.d("SAC", "READ NEW VERSION");
          SettingsStore mPref = new SettingsStore(context);
          ret = mPref.getString(key, defVal);
        } else {
          Log.d("SAC", "READ OLD VERSION");
          SharedPreferences sharedPreferences = context.getSharedPreferences(
                  AppKeys.ROOT_KEY, Context.MODE_MULTI_PROCESS);
          ret = sharedPreferences.getString(key, defVal);
        }

        return ret;
    }

    // Writes through the same API-level branch that getPrefInt reads, so a value set here is found
    // there.
    public static void setPrefInt(Context context, String key, int value) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Log.d("SAC", "WRITE NEW VERSION");
        SettingsStore mPref = new SettingsStore(context);
        mPref.putInt(key, value);
      } else {
        Log.d("SAC", "WRITE OLD VERSION");
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                AppKeys.ROOT_KEY, Context.MODE_MULTI_PROCESS);
        // commit writes synchronously, so the value is stored before this returns and a reader in
        // another process can see it.
        sharedPreferences.edit().putInt(key, value).commit();
      }
    }

    public static void setPrefString(Context context, String key, String value) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Log.d("SAC", "WRITE NEW VERSION");
        SettingsStore mPref = new SettingsStore(context);
        mPref.putString(key, value);
      } else {
        Log.d("SAC", "WRITE OLD VERSION");
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                AppKeys.ROOT_KEY, Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString(key, value).commit();
      }
    }

    // Shows a translucent full-screen dialog with animated window, a title, HTML-rendered content
    // and two buttons, X and one labeled from the language file's close key; both only dismiss it.
    public static void showAlertDialog(Context context, String title, String content, String languageFile) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.setContentView(R.layout.popup_alert);
        ((TextView)dialog.findViewById(R.id.txtTitle)).setText(title);

        Button btnX = (Button)dialog.findViewById(R.id.btnX);
        btnX.setText("X");
        btnX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView)dialog.findViewById(R.id.txtContent)).setText(
                Html.fromHtml(content));

        Button btnSubmit = (Button)dialog.findViewById(R.id.btnSubmit);
        // If the language file lacks close, loadAssetProperty returns null and the button shows
        // empty text.
        btnSubmit.setText(FlashUtils.loadAssetProperty(
                context.getApplicationContext(), "close", languageFile));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // Shows a standard AlertDialog with one negative button; its listener is empty because
    // AlertDialog already dismisses itself when a button is clicked.
    public static void showMessageDialog(Context context, String title,
            String message, String buttonTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setNegativeButton(buttonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Posts notification id 6789, whose tap opens StopFlash in a new task; SmsReceiver,
    // SmsCamService and StopFlash cancel that same id, so it must stay in step with them.
    public static void showFlashNotification(Context context, String title,
            String text, String extraText) {
        Notification notification = null;
        NotificationManager mNotificationManager = null;
        // The outer catch swallows every exception, so a failed post leaves the caller running
        // with no notification shown.
        try {
            mNotificationManager = (NotificationManager)context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            try {
                int icon = R.drawable.ic_launcher;
                long when = System.currentTimeMillis();
                Intent notificationIntent = new Intent(context, StopFlash.class);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_UPDATE_CURRENT with request code 0 makes later calls reuse and refresh one
                // PendingIntent instead of adding new ones.
                PendingIntent intent = PendingIntent.getActivity(
                        context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
             // For Honeycomb and later versions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Notification.Builder builder = new Notification.Builder(
                            context).setContentTitle(title)
                            .setContentText(text)
                            .setSmallIcon(icon)
                            .setWhen(when)
                            .setContentIntent(intent);
                    notification = builder.build();
                } else {
                    notification = new Notification(icon, title, when);
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                }
            } catch (Exception e) {
                // If building through Notification.Builder throws, the older constructor is used
                // with auto-cancel set.
                int icon = R.drawable.ic_launcher;
                long when = System.currentTimeMillis();
                notification = new Notification(icon, title, when);
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }

            if (notification != null) {
                mNotificationManager.notify(6789, notification);
            }
        } catch (Exception e) { }
    }

    // Each font helper loads the asset through Typeface.createFromAsset on every call, without
    // caching, and applies it to the given view.
    public static void setTextViewFont(AssetManager asManager, TextView tv, String fontName) {
      tv.setTypeface(Typeface.createFromAsset(asManager, fontName));
    }

    public static void setEditTextFont(AssetManager asManager,
            EditText tv, String fontName) {
      tv.setTypeface(Typeface.createFromAsset(asManager, fontName));
    }

    public static void setButtonFont(AssetManager asManager,
            Button b, String fontName) {
      b.setTypeface(Typeface.createFromAsset(asManager, fontName));
    }

    // Tests whether the current local time lies strictly between the two times, anchored on a
    // fixed first day and the day after so only time of day matters. Hour and minute strings are
    // joined and compared as numbers, which orders times correctly only with two-digit minutes: 22
    // and 30 give 2230 against 06 and 00 giving 600, so the range crosses midnight. Equal times,
    // such as 08:00 to 08:00, give a full day excluding only 08:00:00 itself.
    @SuppressLint("SimpleDateFormat")
    public static boolean isTimeInRange(String fromHour, String fromMinute,
            String toHour, String toMinute) throws ParseException {
        // When the start time is equal to or later than the end time, the range is taken to cross
        // midnight. The end is then placed on the following day.
        boolean nextRange = Integer.parseInt(fromHour + fromMinute) >= Integer.parseInt(toHour + toMinute);
        // Seconds are fixed at 00, so both bounds are whole minutes.
        String source = fromHour + ":" + fromMinute + ":" + "00";
        String dest = toHour + ":" + toMinute + ":" + "00";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-mm-dd HH:mm:ss");
        Date sourceDate = format.parse("2000-01-01 " + source);
        Date destDate = nextRange ? format.parse("2000-01-02 " + dest) :
                format.parse("2000-01-01 " + dest);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        // Only the time of day of now, in the default time zone, is kept and then re-anchored to
        // the fixed first day.
        String now = sdf.format(new Date());
        // Across midnight, a time not after the start falls in the part after midnight.
        Date checkDate = format.parse("2000-01-01 " + now);
        // For 22:30 to 06:00 at 01:15, the first-day time is not after 22:30, so it moves to the
        // second day and falls before 06:00 there, giving true.
        if (nextRange && !checkDate.after(sourceDate)) {
            checkDate = format.parse("2000-01-02 " + now);
        }

        // Both bounds are exclusive, so at exactly the start time the result is false.
        return (checkDate.after(sourceDate) && checkDate.before(destDate));
     }
}
