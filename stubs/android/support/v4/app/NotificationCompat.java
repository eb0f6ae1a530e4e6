// Stands in for the support library's NotificationCompat: its Builder and BigTextStyle hand on to the
// framework Notification.Builder, posting on one default channel (the host needs a channel). The
// Builder's boolean setters a, b and c and its c(CharSequence) keep the names the app's build gives
// them; here they set auto-cancel, ongoing, show-when and the ticker.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

    private static final String CHANNEL = "default";

    public static class BigTextStyle {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence bigText) {
            style.bigText(bigText);
            return this;
        }
    }

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            // Unlike the support library's Builder(Context), which creates no channel, every
            // Builder here registers the default channel, named after the app's label, before
            // building on it.
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        }

        public Builder setSmallIcon(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder c(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Builder setStyle(BigTextStyle style) {
            builder.setStyle(style.style);
            return this;
        }

        public Builder a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder b(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder c(boolean showWhen) {
            builder.setShowWhen(showWhen);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
