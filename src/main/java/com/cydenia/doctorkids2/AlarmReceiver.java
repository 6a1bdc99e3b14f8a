/*
 * Keeps pending notification messages in a private SharedPreferences file and turns them into
 * alarms and notifications. Entries are stored in pairs under keys "msg_N" and "time_N", where N
 * is an index and the time is a delay in seconds held as a string. On a boot-completed broadcast,
 * onReceive reschedules an alarm back to this receiver for each stored index from 0 to 13. Any
 * other broadcast is treated as a fired alarm: it posts the notification and then deletes that
 * index's pair, so a delivered message is not scheduled again at the next boot. Each failure is
 * caught and only logged.
 */
package com.cydenia.doctorkids2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ansca.corona.CoronaActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "ALARM_RECEIVER";


    /**
     * Public and static, so any code can turn logging on; while it is false, debugLog writes
     * nothing.
     */
    public static boolean mDebugLog = false;

    public static void debugLog(String text) {
        if (mDebugLog) {
            Log.d(TAG, text);
        }
    }

    /**
     * Every helper and onReceive use the same private preferences file. commit()
     * writes synchronously. A null context does nothing, and exceptions are only logged.
     */
    public static void saveStringToSharedPreferences(Context mContext, String key, String value) {
        if (mContext != null) {
            try {
                SharedPreferences mSharedPreferences = mContext.getSharedPreferences("com.cydenia.doctorkids2.PREFERENCES", Context.MODE_PRIVATE);
                if (mSharedPreferences != null) {
                    mSharedPreferences.edit().putString(key, value).commit();
                }
            } catch (Exception ex) {
                debugLog("Exception saveStringToSharedPreferences");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the context is null, when the key is absent or when an exception occurs;
     * callers cannot tell these cases apart.
     */
    public static String readStringFromSharedPreferences(Context mContext, String key) {
        String result = null;
        if (mContext != null) {
            try {
                SharedPreferences mSharedPreferences = mContext.getSharedPreferences("com.cydenia.doctorkids2.PREFERENCES", Context.MODE_PRIVATE);
                if (mSharedPreferences != null) {
                    result = mSharedPreferences.getString(key, null);
                }
            } catch (Exception ex) {
                debugLog("Exception readStringFromSharedPreferences");
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static void removeFromSharedPreferences(Context mContext, String key) {
        if (mContext != null) {
            try {
                SharedPreferences mSharedPreferences = mContext.getSharedPreferences("com.cydenia.doctorkids2.PREFERENCES", Context.MODE_PRIVATE);
                if (mSharedPreferences != null) {
                    mSharedPreferences.edit().remove(key).commit();
                }
            } catch (Exception ex) {
                debugLog("Exception removeFromSharedPreferences");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes every key, including all msg_ and time_ pairs, but cancels nothing that is already
     * set in AlarmManager.
     */
    public static void clearSharedPreferences(Context mContext) {
        if (mContext != null) {
            try {
                SharedPreferences mSharedPreferences = mContext.getSharedPreferences("com.cydenia.doctorkids2.PREFERENCES", Context.MODE_PRIVATE);
                if (mSharedPreferences != null) {
                    mSharedPreferences.edit().clear().commit();
                }
            } catch (Exception ex) {
                debugLog("Exception clearSharedPreferences");
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Alarms set with AlarmManager do not survive a reboot, so this branch rebuilds them
            // from the stored pairs.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                debugLog("StartUpBootReceiver BOOT_COMPLETED " + intent.getAction());
                SharedPreferences mSharedPreferences = context.getSharedPreferences("com.cydenia.doctorkids2.PREFERENCES", Context.MODE_PRIVATE);

                Map<String, ?> allEntries = mSharedPreferences.getAll();
                String[] key_parts;
                HashMap<Integer, String> h_times = new HashMap<Integer, String>();
                HashMap<Integer, String> h_msg = new HashMap<Integer, String>();
                HashMap<Integer, String> h_index = new HashMap<Integer, String>();
                for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                    debugLog("map values"+entry.getKey() + ": " + entry.getValue().toString());
                    // Keys are split on "_": "msg_3" gives ["msg","3"] and index 3. time_ keys are
                    // skipped here and looked up through the helper. Every key in the file needs a
                    // numeric second part, because parseInt otherwise throws, and the outer catch
                    // then stops all rescheduling.
                    key_parts = entry.getKey().split("_");
                    int i = Integer.parseInt(key_parts[1]);
                        if (key_parts[0].equals("msg")) {
                            h_msg.put(i, entry.getValue().toString());
                            h_times.put(i, readStringFromSharedPreferences(context, "time_"+key_parts[1]));
                            h_index.put(i, key_parts[1]);
                        }

                }
                // Only indices 0 to 13 are scheduled; a message stored under a higher index is
                // collected but never rescheduled.
                for (int i=0; i<=13; i++) {
                    if (h_msg.get(i) != null) {
                        String msg_str = h_msg.get(i);
                        // The delay is counted from now, at boot, and not from the original
                        // schedule: time_3 = "3600" sets the alarm one hour after boot.
                        int wake_up_time = Integer.parseInt(h_times.get(i));
                        int msg_index = Integer.parseInt(h_index.get(i));

                        debugLog("i is null  = " + Integer.toString(i));
                        debugLog("msg_str  = " + msg_str);
                        debugLog("wake_up_time  = " + h_times.get(i));
                        debugLog("msg_index  = " + h_index.get(i));
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        Intent notificationIntent = new Intent(context, AlarmReceiver.class);

                        notificationIntent.putExtra("text", msg_str);
                        notificationIntent.putExtra("title", "Doctor Kids 2");
                        notificationIntent.putExtra("msg_index",Integer.toString(msg_index));

                        PendingIntent pendingNotificationIntent;
                        // Data and action are set to the index so that each message gets its own
                        // PendingIntent. With request code 0 shared, intents that are otherwise
                        // equal would match, and FLAG_UPDATE_CURRENT would overwrite one alarm
                        // with another.
                        notificationIntent.setData(Uri.parse("custom://"+Integer.toString(msg_index)));
                        notificationIntent.setAction(Integer.toString(msg_index));
                        pendingNotificationIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.SECOND, wake_up_time);
                        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm
                        // fires.
                        alarmManager.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), pendingNotificationIntent);
                    } else {
                        debugLog("i is null  = " + Integer.toString(i));
                    }
                }
            } else {
                // Fired-alarm branch: it reads the extras that the boot branch puts on each alarm
                // intent.
                String text = intent.getStringExtra("text");
                debugLog("onReceive.text  = " + text);

                String title = "Doctor Kids 2";
                debugLog("onReceive.title  = " + title);

                String msg_index_str = intent.getStringExtra("msg_index");
                debugLog("onReceive.msg_index_str  = " + msg_index_str);

                // The notification id is fixed, so each new notification replaces the one shown
                // before it.
                int notification_id = 1001;

                // The text is split on "###": the first part is the collapsed text, and every part
                // becomes a line in the expanded inbox view. "Hi###Time for a checkup" shows "Hi"
                // collapsed and two lines expanded.
                String[] list_text = text.split("###");
                Intent notificationIntent = new Intent(context, CoronaActivity.class);

                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Tapping opens CoronaActivity with CLEAR_TOP and SINGLE_TOP, which reuses a
                // running instance; FLAG_CANCEL_CURRENT replaces any earlier pending intent.
                PendingIntent pendingContentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.corona_statusbar_icon_default)
                        .setContentTitle(title)
                        .setContentIntent(pendingContentIntent)
                        .setContentText(list_text[0])
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                NotificationCompat.InboxStyle expandedNotificationStyle = new NotificationCompat.InboxStyle();
                expandedNotificationStyle.setBigContentTitle(title);
                for(String line:list_text){
                    expandedNotificationStyle.addLine(line);
                }

                mBuilder.setStyle(expandedNotificationStyle);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(notification_id, mBuilder.build());

                // Deletes the delivered pair so that a later boot does not reschedule it; if
                // msg_index is missing, the keys built are "msg_null" and "time_null".
                removeFromSharedPreferences(context, "msg_"+msg_index_str);
                removeFromSharedPreferences(context, "time_"+msg_index_str);
            }
        } catch (Exception ex) {
            // Any exception ends the broadcast with only a log entry; in the boot branch, alarms
            // not yet set at that point stay unscheduled.
            debugLog("Exception onReceive");
            ex.printStackTrace();
        }


    }

}
