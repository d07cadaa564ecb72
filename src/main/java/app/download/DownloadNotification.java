/*
 * Mirrors download progress and status into one system notification, and forwards both to a
 * screen's Messenger once one is supplied. onProgress keeps the latest Progress and either reuses
 * the bare template, when the total is unknown, or builds a fresh progress notification.
 * onStatusChanged then edits the ticker, icon and flags of whichever notification is current. Both
 * methods post under the same fixed id, so each post replaces the one before. onMessenger replays
 * the last progress and status, so a screen that attaches late catches up.
 */
package app.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Messenger;

import progress.DownloadStatus;
import progress.NotificationListener;
import progress.Progress;
import progress.StatusListener;

import com.welvetra.mquran.R;

public final class DownloadNotification implements NotificationListener {
    public final NotificationParams params;
    public final CharSequence appName;
    /**
     * Text of the last status message. onStatusChanged fills it in and onProgress reuses it in the
     * progress ticker.
     */
    public String statusText;
    public String title;

    /**
     * onStatusChanged posts nothing while this is null, so it must be set before status changes
     * show up in the notification.
     */
    public PendingIntent contentIntent;

    public Progress progress;
    public StatusListener statusListener;
    public final NotificationManager notificationManager;
    public final Context context;

    public Notification notification;
    /**
     * Holds -1 until the first status arrives. It is used to drop repeated statuses and to replay
     * the last one in onMessenger.
     */
    public int status;
    /**
     * Bare notification shown while the total is unknown. It is one reused object, so ticker, icon
     * and flags set on it carry over between uses.
     */
    public final Notification template;

    public DownloadNotification(Context context, CharSequence appName) {
        super();
        this.status = -1;
        this.context = context;
        this.appName = appName;
        this.notificationManager = (NotificationManager)context.getSystemService("notification");
        this.params = new NotificationParams();
        this.template = new Notification();
        this.notification = this.template;
    }

    @Override
    public final void onProgress(Progress progress) {
        this.progress = progress;
        if(this.statusListener != null) {
            this.statusListener.onProgress(progress);
        }

        // A total of zero or less means the size is not known yet, so only the template's ticker
        // and icon are refreshed.
        long total = progress.overallTotal;
        if(total <= 0) {
            Notification template = this.template;
            template.tickerText = this.title;
            template.icon = android.R.drawable.stat_sys_download;
            this.notification = template;
        } else {
            NotificationParams p = this.params;
            p.downloaded = progress.overallProgress;
            p.total = total;
            p.icon = android.R.drawable.stat_sys_download;
            p.contentIntent = this.contentIntent;
            p.ticker = this.appName + ": " + this.statusText;
            p.title = this.appName;
            p.remaining = progress.timeRemaining;

            // A new notification is built on every call, so the ticker, icon and flags set by
            // onStatusChanged last only until the next progress update.
            Notification.Builder builder = new Notification.Builder(this.context);
            builder.setContentTitle(p.title);
            // Byte counts are shifted down so they fit into the int progress range.
            if(p.total > 0) {
                // A downloaded count of -1 means it is unknown, so an indeterminate bar is shown
                // instead.
                if(p.downloaded != -1) {
                    // The shift divides by 256. For example, a 3 GB total (3,221,225,472 bytes) is
                    // above the int maximum of 2,147,483,647, but 3,221,225,472 >> 8 = 12,582,912
                    // fits.
                    builder.setProgress((int)(p.total >> 8), (int)(p.downloaded >> 8), false);
                } else {
                    builder.setProgress(0, 0, true);
                }
            } else {
                builder.setProgress(0, 0, true);
            }
            builder.setContentText(DownloadStatus.formatFraction(p.downloaded, p.total));
            builder.setContentInfo(this.context.getString(R.string.time_remaining_notification, DownloadStatus.formatTime(p.remaining)));
            if(p.icon != 0) {
                builder.setSmallIcon(p.icon);
            } else {
                builder.setSmallIcon(android.R.drawable.stat_sys_download);
            }
            builder.setOngoing(true);
            builder.setTicker(p.ticker);
            builder.setContentIntent(p.contentIntent);
            // Later updates under the same id change the notification without sound or vibration.
            builder.setOnlyAlertOnce(true);
            this.notification = builder.getNotification();
        }

        // The fixed id makes every post replace the previous notification rather than add a new
        // one.
        this.notificationManager.notify(-908767821, this.notification);
    }

    @Override
    public final void onMessenger(Messenger callback) {
        // The screen's Messenger: from now on states and progress are forwarded to it, starting
        // with the last ones known.
        this.statusListener = new StatusListener(callback, 0);
        if(this.progress != null) {
            this.statusListener.onProgress(this.progress);
        }
        if(this.status != -1) {
            this.statusListener.onStatusChanged(this.status);
        }
    }

    @Override
    public final void onStatusChanged(int status) {
        // The status is forwarded before the duplicate check, so the listener receives every
        // status, including repeats.
        if(this.statusListener != null) {
            this.statusListener.onStatusChanged(status);
        }

        if(status == this.status) {
            return;
        }

        this.status = status;
        // Status 1 is only recorded and leaves the notification unchanged.
        if(status != 1) {
            if(this.contentIntent != null) {
                int icon = android.R.drawable.stat_sys_warning;
                boolean ongoing = true;
                int message;
                // The default is the warning icon and an ongoing notification. Case 0 uses a fixed
                // unknown-state text and is dismissable. Cases 2, 3, 5 and 7 show the done icon,
                // and case 4 shows the download icon. Cases 5, 7 and 15 to 19 clear the ongoing
                // flag, while 8 to 14 fall through to the default.
                switch(status) {
                    case 0:
                        message = R.string.state_unknown;
                        ongoing = false;
                        break;
                    case 2:
                    case 3:
                        message = DownloadStatus.getStatusMessageId(status);
                        icon = android.R.drawable.stat_sys_download_done;
                        break;
                    case 4:
                        message = DownloadStatus.getStatusMessageId(status);
                        icon = android.R.drawable.stat_sys_download;
                        break;
                    case 5:
                        message = DownloadStatus.getStatusMessageId(status);
                        icon = android.R.drawable.stat_sys_download_done;
                        ongoing = false;
                        break;
                    case 7:
                        message = DownloadStatus.getStatusMessageId(status);
                        icon = android.R.drawable.stat_sys_download_done;
                        ongoing = false;
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    default:
                        message = DownloadStatus.getStatusMessageId(status);
                        break;
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        message = DownloadStatus.getStatusMessageId(status);
                        ongoing = false;
                }

                android.support.v4.media.AppHelpers.info("DownloadNotification", "Download status: " + message);
                this.statusText = this.context.getString(message);
                this.title = this.appName.toString();
                this.notification.tickerText = this.appName + ": " + this.statusText;
                this.notification.icon = icon;
                if(ongoing) {
                    // Flag 2 is the ongoing flag, which keeps the notification from being swiped
                    // away.
                    this.notification.flags |= 2;
                } else {
                    // Clears the ongoing bit (& -3) and sets auto-cancel (16). For example, flags
                    // 2 become (2 & -3) | 16 = 16.
                    this.notification.flags = 16 | this.notification.flags & -3;
                }

                this.notificationManager.notify(-908767821, this.notification);
            }
        }
    }
}
