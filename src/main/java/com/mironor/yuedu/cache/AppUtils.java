/*
 * Static helpers shared across the SDK. They cover UTF-8 Base64 coding, pixel and file-size sums,
 * and lookup of this package's own activity and receiver classes. They also hold the process-wide
 * blocked flag and start app downloads with their notifications. launchDownload stamps the record
 * with its report category and queues its status before handing it to NetworkUtils.
 * postNotification keys each notification by the record index, so later calls for the same record
 * update one entry.
 */
package com.mironor.yuedu.cache;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    private static final String CHANNEL_ID = "yuedu";
    private static final Pattern DIGITS = Pattern.compile("(\\d+)");
    /**
     * volatile, so a value set on one thread is seen by readers on any other; it starts false and
     * only the package-private setter changes it.
     */
    private static volatile boolean blocked = false;

    /**
     * The code sent with a report: the status within its category.
     */
    public static int computeCode(int status, int category) {
        // Status 9 in category 2 gives 209; codes stay distinct only while status is below 100.
        return category * 100 + status;
    }

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // NO_WRAP keeps the result on one line, for example "hi" gives "aGk=".
            return Base64.encodeToString(text.getBytes(Constants.CHARSET), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Text that is not valid Base64 throws inside decode and comes back as null, the same
            // as a null input.
            return new String(Base64.decode(text, Base64.NO_WRAP), Constants.CHARSET);
        } catch (Exception e) {
            return null;
        }
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10.3 dip at density 2.0 is 20.6,
        // plus 0.5 is 21.1, which casts to 21.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The file name in dir; its folders are made.
     */
    public static File getFile(Context context, String dir, String name) {
        File file = new File(dir, name);
        // The file itself is not created here, and context is not used.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    public static long getFileLength(String path) {
        File file = new File(path);
        // A missing file and an empty one both give 0.
        return file.exists() ? file.length() : 0;
    }

    /**
     * The app id stored by SettingsStore.saveCredentials.
     */
    public static String getClientId(Context context) {
        return SettingsStore.loadCredentials(context)[0];
    }

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The activity declared by this package that is base or extends it, or null.
     */
    public static Class resolveActivityClass(Context context, Class base) {
        return findDeclared(context, base, PackageManager.GET_ACTIVITIES);
    }

    /**
     * The receiver declared by this package that is base or extends it, or null; a disabled one counts.
     */
    public static Class getComponent(Context context, Class base) {
        return findDeclared(context, base, PackageManager.GET_RECEIVERS | PackageManager.GET_DISABLED_COMPONENTS);
    }

    private static Class findDeclared(Context context, Class base, int flags) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
            // Only flags equal to GET_ACTIVITIES read the activity list; any other flags read the
            // receivers, so resolveActivityClass must pass that flag alone.
            ComponentInfo[] components = flags == PackageManager.GET_ACTIVITIES ? info.activities : info.receivers;
            if (components == null) {
                return null;
            }
            for (ComponentInfo component : components) {
                try {
                    // Each class is loaded with base's class loader and without running its static
                    // initializers. One that cannot be loaded is skipped, and the first match in
                    // declaration order wins.
                    Class found = Class.forName(component.name, false, base.getClassLoader());
                    if (base.isAssignableFrom(found)) {
                        return found;
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    public static boolean isComponentEnabled(Context context, String className) {
        int setting = context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, className));
        // Only an explicit DISABLED setting gives false; both the default state and ENABLED count
        // as enabled.
        return setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * True once the server has refused this app.
     */
    public static boolean isBlocked() {
        return blocked;
    }

    static void setBlocked(boolean value) {
        blocked = value;
    }

    /**
     * The record index carried in a download task's name, or -1.
     */
    public static int parseId(String taskName) {
        if (taskName == null) {
            return -1;
        }
        // The first run of digits wins: "task12_3" gives 12, and "apk" gives -1. A run too large
        // for an int, such as "99999999999", fails to parse below and also gives -1.
        Matcher matcher = DIGITS.matcher(taskName);
        if (!matcher.find()) {
            return -1;
        }
        try {
            return Integer.parseInt(matcher.group(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Starts the download of an app the detail page asked for: the record (or one made from the
     * page's values) is queued for reports under category and downloaded.
     */
    public static void launchDownload(Context context, Handler handler, Boolean wifiOnly, String url, int kind,
                                      String name, int id, String desc, int state, int category, BookRecord record) {
        // Without a record, one is built from the page's values; a null or empty url keeps
        // whatever link the record already had.
        if (record == null) {
            record = new BookRecord();
            record.index = id;
            record.kind = (byte) kind;
            record.author = name;
            record.summary = desc;
        }
        if (url != null && url.length() > 0) {
            record.link = url;
        }
        // downloadState carries the category on to DownloadNotifier, which reads it for the
        // finished status.
        record.downloadState = category;
        PreferenceCache.syncStatus(context, record.index, computeCode(state, category), state, category);
        // wifiOnly is unboxed here, so it must not be null.
        NetworkUtils.startDownload(context, record, handler, wifiOnly.booleanValue(), false);
    }

    /**
     * Shows or updates the notification whose id is the record index.
     */
    public static void postNotification(Context context, int icon, String title, int id, int flags, Intent intent,
                                        String text, int progress, boolean done) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with the same values does nothing, so doing it on
        // every call keeps the channel present without duplicates.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, Constants.downloadingText,
                NotificationManager.IMPORTANCE_LOW));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(text);
        // An unfinished download gets a progress bar out of 100 and the ongoing flag; a done one
        // shows only its text.
        if (!done) {
            builder.setProgress(100, progress, false).setOngoing(true);
        }
        if (intent != null) {
            // Using the id as the request code keeps each record's pending intent separate, and
            // FLAG_UPDATE_CURRENT replaces its intent when the id is reused.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        Notification notification = builder.build();
        notification.flags |= flags;
        // Posting again with the same id replaces the notification on screen, so progress updates
        // in place.
        manager.notify(id, notification);
    }

    public static void shareText(Context context, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, Constants.shareTitle);
        // NEW_TASK lets a context that is not an activity start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Splits at each literal occurrence of separator, keeping empty fields; null gives null.
     */
    public static String[] split(String text, String separator) {
        if (text == null) {
            return null;
        }
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        int at;
        // separator must not be empty. "a,,b," split on "," gives "a", "", "b" and ""; unlike
        // String.split, no regex is used and trailing empty fields stay.
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, at));
            start = at + separator.length();
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[parts.size()]);
    }
}
