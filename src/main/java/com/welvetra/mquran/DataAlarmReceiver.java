/*
 * Restarts the expansion download when its broadcast arrives. It hands
 * LicenseActivityHost.startDownloader the PendingIntent stored in the "EPI" extra, together with
 * DataDownloaderService as the service to run.
 */
package com.welvetra.mquran;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.media.AppHelpers;

import app.download.LicenseActivityHost;

public class DataAlarmReceiver extends BroadcastReceiver 
{
    @Override
    public final void onReceive(Context context, Intent intent) 
	{
        try {
            boolean downloadRequired = LicenseActivityHost.ENABLED;
            // If the extra is absent, getParcelableExtra gives null and that null is passed on.
            LicenseActivityHost.startDownloader(context, (PendingIntent)intent.getParcelableExtra("EPI"),
                    DataDownloaderService.class);
        }
        catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException goes to AppHelpers.log and the receiver then returns normally.
            AppHelpers.log(6, "DATARECEIVER", "OnReceive", e);
        }
    }
}
