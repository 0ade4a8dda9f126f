/*
 * Title, text, sound, priority and the actions are kept in their own fields, while the held
 * notification object carries icon, ticker, when, defaults and flags. build() copies both groups
 * into a new platform builder and then ORs the held flags onto the result. Every setter except
 * setFlag returns this so calls can be chained, and the setContent and setSoundUri names only
 * forward to the shorter setters.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;

/**
 * Builds a notification on the platform's Notification.Builder. Callers fill the fields of
 * notification (icon, tickerText, when) and contentIntent directly, and set the rest through the
 * setters; build() puts it all together.
 */
public class NotificationBuilder {
    /**
     * 5 * 1024 is 5120 characters, so a 6000-character text keeps only its first 5120.
     */
    public static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public final Context context;
    public String channelId;
    public final Notification notification = new Notification();
    public PendingIntent contentIntent;
    public CharSequence title;
    public CharSequence text;
    public Uri sound;
    public int priority;
    public final ArrayList<NotificationAction> actions = new ArrayList<NotificationAction>();

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        // The time defaults to the moment of construction, and build() shows it unless the caller
        // overwrites notification.when.
        notification.when = System.currentTimeMillis();
    }

    /** Text longer than a notification keeps is cut to MAX_CHARSEQUENCE_LENGTH. */
    public static CharSequence limitLength(CharSequence text) {
        // A null text is returned unchanged, and a text of exactly 5120 characters is kept whole.
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }

    public static CharSequence limitCharSequenceLength(CharSequence text) {
        return limitLength(text);
    }

    public NotificationBuilder setTitle(CharSequence title) {
        this.title = limitLength(title);
        return this;
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        return setTitle(title);
    }

    public NotificationBuilder setText(CharSequence text) {
        this.text = limitLength(text);
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text) {
        return setText(text);
    }

    public NotificationBuilder setDefaults(int defaults) {
        notification.defaults = defaults;
        return this;
    }

    /** Sets or clears flag bits (e.g. 16, auto-cancel) of the notification. */
    public void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            // Clearing ANDs with the inverted mask, so other bits survive; for example, flags 0x11
            // cleared with mask 0x10 become 0x01.
            notification.flags &= ~mask;
        }
    }

    public NotificationBuilder setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    public NotificationBuilder setSoundUri(Uri sound) {
        return setSound(sound);
    }

    public NotificationBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public NotificationBuilder addAction(int icon, CharSequence title, PendingIntent intent) {
        actions.add(new NotificationAction(icon, title, intent));
        return this;
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        // The channel constructor is used only from API 26 on and only when a channel id is given;
        // otherwise the deprecated context-only constructor is used.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 && channelId != null
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setSmallIcon(notification.icon)
                .setWhen(notification.when)
                .setTicker(notification.tickerText)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setDefaults(notification.defaults)
                .setSound(sound)
                .setPriority(priority);
        // Actions are added in the order addAction was called.
        for (NotificationAction action : actions) {
            builder.addAction(action.iconResId, action.title, action.actionIntent);
        }
        Notification built = builder.build();
        // Flags are ORed in after build(), so bits the builder already set are kept and the held
        // flags are added to them, not swapped in for them.
        built.flags |= notification.flags;
        return built;
    }
}
