/*
 * Drives the expansion-file download screen. onCreate describes the expected file from string
 * resources. If that file is not already valid on storage, it asks LicenseActivityHost to start
 * DataDownloaderService with a PendingIntent that reopens this activity; when nothing needs
 * downloading it runs ExpansionTask instead. setupViews inflates the layout and creates the
 * ClientHelper, which onStart binds to the service and onStop unbinds. Once onMessenger supplies
 * the service messenger, status and progress callbacks update the dashboard, the cellular-approval
 * panel and the pause button.
 */
package com.welvetra.mquran;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.download.LicenseActivityHost;
import progress.ClientHelper;
import progress.DownloadStatus;
import progress.NotificationListener;
import progress.Progress;
import progress.StatusListener;
import app.reader.DownloaderButtonListener;
import reader.ExpansionTask;
import app.reader.TimedItem;

public class DataDownloaderActivity extends AppCompatActivity 
                              implements NotificationListener {
    
    public TextView statusText;
    public TextView fractionText;
    public TextView percentText;
    public TextView speedText;
    public TextView timeText;
    public ProgressBar progressBar;
    public Button pauseButton;
    public Button wifiSettingsButton;
    /**
     * Mirrors the last status handled by onStatusChanged and decides the pause button's label.
     */
    public boolean paused;
    public boolean destroyed;
    // Set by the validation dialog's cancel button (DialogButtonListener action 0).
    public boolean stopped;
    
    public StatusListener remoteService;
    public ClientHelper clientHelper;
    public TimedItem[] expansionFiles;
    public View dashboard;
    public View cellularApproval;
    
    public final static int DEFAULT_FLAGS = 0;

    @Override
    public final void onProgress(Progress progress) {
        
        // Update the UI to give the user an indication of the download progress.
        this.speedText.setText(this.getString(R.string.kilobytes_per_second,
                String.format("%.2f", Float.valueOf(progress.averageSpeed * 1000.0F / 1024.0F))));
        this.timeText.setText(this.getString(R.string.time_remaining, 
                DownloadStatus.formatTime(progress.timeRemaining)));
        
        // Both byte counts are shifted right by 8, which divides them by 256, so long totals fit
        // the int ProgressBar and keep their ratio. For example, a total of 3,221,225,472 becomes
        // 12,582,912.
        this.progressBar.setMax((int)(progress.overallTotal >> 8));
        this.progressBar.setProgress((int)(progress.overallProgress >> 8));
        // Multiplying before dividing keeps whole-percent accuracy in long arithmetic; for
        // example, 512 of 2048 gives 51200/2048 = 25.
        this.percentText.setText(Long.toString(progress.overallProgress * 100l 
                / progress.overallTotal) + "%");
        this.fractionText.setText(DownloadStatus.formatFraction(progress.overallProgress, 
                progress.overallTotal));
    }
    
    @Override
    public final void onMessenger(Messenger m) {
        // Needs clientHelper, which setupViews creates. The new StatusListener is built on the
        // service's messenger and is then given this activity's own messenger from clientHelper.
        remoteService = new StatusListener(m, 1);
        remoteService.onClientUpdated(clientHelper.messenger);
    }
    
    /**
     * The last state shown, starting at 0. The status text is rewritten only when a different
     * state arrives, so repeated reports of the same state leave the text alone.
     */
    public int currentState;

    @Override
    public final void onStatusChanged(int newState) {
        boolean showDashboard = true;
        boolean showCellDialog = false;
        boolean indeterminate;
        boolean paused;

        if (currentState != newState) {
            currentState = newState;
            this.statusText.setText(DownloadStatus.getStatusMessageId(newState));
        }

        // Each case sets whether the bar is indeterminate and whether the download counts as
        // paused. States 8 and 9 also swap the dashboard for the cellular-approval panel. States
        // 15, 16, 18 and 19 hide the dashboard. Any unlisted state is treated as paused and
        // indeterminate.
        switch (newState) {
        case 1:
        case 2:
        case 3:
            paused = false;
            indeterminate = true;
            break;

        case 4:
            paused = false;
            indeterminate = false;
            break;

        case 5:
        {
            // State 5 starts ExpansionTask and returns, so the panels, the progress bar and the
            // pause button keep whatever the previous state set.
            new ExpansionTask(this).execute(new Object());
            return;
        }
        
        case 7:
        case 12:
        case 14:
            paused = true;
            indeterminate = false;
            break;

        case 8:
        case 9:
            showDashboard = false;
            showCellDialog = true;
            paused = true;
            indeterminate = false;
            break;

        case 15:
        case 16:
        case 18:
        case 19:
            showDashboard = false;
            paused = true;
            indeterminate = false;
            break;
        
        default:
            paused = true;
            indeterminate = true;
            break;
        }

        // Show the correct downloader UI
        int newDashboardVisibility = (showDashboard) ? View.VISIBLE : View.GONE;
        if (this.dashboard.getVisibility() != newDashboardVisibility)
            this.dashboard.setVisibility(newDashboardVisibility);

        int newCellVisibility = (showCellDialog) ? View.VISIBLE : View.GONE;
        if (this.cellularApproval.getVisibility() != newCellVisibility)
            this.cellularApproval.setVisibility(newCellVisibility);

        this.progressBar.setIndeterminate(indeterminate);
		
        this.paused = paused;
		
        // A paused download offers Resume; a running one offers Pause.
        this.pauseButton.setText((this.paused) ? R.string.text_button_resume
             : R.string.text_button_pause);
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both resource strings must hold plain numbers; otherwise the Integer or Long constructor
        // throws NumberFormatException and onCreate stops here.
        TimedItem xAPK = new TimedItem(new Integer(getResources().getString(R.string.obbversion)),
                                         new Long(getResources().getString(R.string.obbsize)));
        expansionFiles = new TimedItem[] { xAPK };
        
        setupViews();

        boolean allFilesExist = true;
        for (TimedItem xFile : expansionFiles) {
            // The loop stops at the first file that fails the check; with a single entry, that
            // file alone decides allFilesExist.
            if (!DownloadStatus.isFileValid(this, DownloadStatus.getFileName(xFile.position, this, true), xFile.timestamp, false)) 
            {
                allFilesExist = false;
                break;
            }
        }

        // Start the download only if the expansion files are not in place yet.
        if (!allFilesExist) {
            try {
                Intent notifierIntent = getIntent();

                // Recreate the intent used to open this activity from the notification
                Intent launchIntent = new Intent(this, getClass());
                // The rebuilt intent copies the launching intent's action and categories so the
                // notification reopens this activity the same way. FLAG_UPDATE_CURRENT lets an
                // existing matching PendingIntent take the new extras.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                launchIntent.setAction(notifierIntent.getAction());
                
                if (notifierIntent.getCategories() != null) {
                    for (String category : notifierIntent.getCategories()) {
                        launchIntent.addCategory(category);
                    }
                }

                if (LicenseActivityHost.startDownloader(this, PendingIntent.getActivity(this, 0, launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                        DataDownloaderService.class) != 0) {
                    // A non-zero result runs setupViews again, which inflates the layout afresh
                    // and replaces clientHelper. onStart has not run yet, so the discarded helper
                    // was never bound.
                    setupViews();
                    return;
                }
                // 0: the file is in place after all, so it is checked and the screen closes.
                new ExpansionTask(this).execute(new Object());
            }
            catch (PackageManager.NameNotFoundException e1) 
            {
                // When the lookup fails, only a log entry is written; the views built above stay
                // on screen and no task runs.
                Log.e("LVLDownloader", "Cannot find own package! MAYDAY!", e1);
            }
        } 
        else 
        {
            new ExpansionTask(this).execute(new Object());
        }
    } 
    
       
    @Override
    public final void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        ClientHelper helper = this.clientHelper;
        if (null != helper) {
            // bind to the downloader service
            helper.context = this;
            Intent intent = new Intent(this, helper.serviceClass);
            intent.putExtra("EMH", helper.messenger);
            // bound becomes true only when bindService succeeds, so onStop unbinds only a
            // connection that was actually made.
            if (bindService(intent, helper.connection, Context.BIND_DEBUG_UNBIND)) {
                helper.bound = true;
            }
        }
        super.onStart();
    }

    @Override
    public final void onStop() {
        ClientHelper helper = this.clientHelper;
        if (null != helper) {
            if (helper.bound) {
                unbindService(helper.connection);
                helper.bound = false;
            }
            // Clearing the context after unbinding leaves the helper with no reference to the
            // stopped activity.
            helper.context = null;
        }
        super.onStop();
    }

    public final void setupViews () 
    {
        // Each call replaces clientHelper and the whole content view, so every field below is
        // looked up again from the new layout.
        clientHelper = new ClientHelper(this);
        this.setContentView(R.layout.downloadermain);

        progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
        statusText = (TextView)this.findViewById(R.id.statusText);

        fractionText = (TextView)this.findViewById(R.id.progressAsFraction);
        percentText = (TextView)this.findViewById(R.id.progressAsPercentage);
        speedText = (TextView)this.findViewById(R.id.progressAverageSpeed);
        timeText = (TextView)this.findViewById(R.id.progressTimeRemaining);
        dashboard = this.findViewById(R.id.downloaderDashboard);
        cellularApproval = this.findViewById(R.id.approveCellular);
        pauseButton = (Button)this.findViewById(R.id.pauseButton);
        wifiSettingsButton = (Button)this.findViewById(R.id.wifiSettingsButton);

        pauseButton.setOnClickListener(new DownloaderButtonListener(this, 0));
        wifiSettingsButton.setOnClickListener(new DownloaderButtonListener(this, 1));
        ((Button)this.findViewById(R.id.resumeOverCellular)).setOnClickListener(new DownloaderButtonListener(this, 2));
    }
}
