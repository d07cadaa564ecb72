/*
 * Prepares playback for one ayah on a background thread. The thread carries on only while it is
 * still controller.playThread, and it checks this again after each slow step, so a newer thread
 * replaces it cleanly. It finds the volume, builds mp3 URIs for the current ayah and the next
 * separator, hands both to the shared PlayerManager under hashed keys, and then posts UI work.
 * Finally it loads a translation when a reciterName is set and records the current separator.
 */
package app.reader;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.media.AppHelpers;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.AbstractMap;

import app.common.ExpansionUtils;
import app.database.ReciterCatalog;
import app.expansion.ExpansionSource;
import app.expansion.ExpansionStorage;
import app.index.Ayah;
import app.index.Volume;
import app.player.AudioPlayer;
import app.player.PlayerManager;
import app.state.IntUtils;
import app.task.FinishTask;
import app.translation.TranslationService;
import app.ui.DispatchTask;

public final class PlaybackThread extends Thread {
    public final PlaybackController controller;
    public final Ayah info;
    public final boolean reset;

    public PlaybackThread(PlaybackController controller, Ayah info, boolean reset) {
        super();
        this.controller = controller;
        this.info = info;
        this.reset = reset;
    }

    @Override
    public final void run() {
        // The counters are cleared before the ownership check, so even a thread that has already
        // been replaced resets them.
        if(this.reset) {
            controller.ayaRepeatCount = 0;
            controller.pageRepeatCount = 0;
            controller.suraRepeatCount = 0;
            controller.quarterRepeatCount = 0;
            controller.partRepeatCount = 0;
        }
        if(this != controller.playThread) {
            return;
        }
        // Without an ayah the current separator is cleared and nothing is played.
        if(this.info == null) {
            controller.setCurrentSeparator(null);
            return;
        }else {
            Integer verse = this.info.verse;
            Integer chapter = this.info.chapter;
            // The unboxing runs before the try, so a null chapter escapes the catch below.
            int chapterNumber = chapter;
            try {
                if(this != controller.playThread) {
                    return;
                }
                Volume volume = controller.quranData.findVolume(verse, chapterNumber, ExpansionStorage.getInstance(controller.activity));
                if(this != controller.playThread) {
                    return;
                }
                // Created once and handed to PlayerUriTask when a waveform view exists.
                FinishTask finishTask = new FinishTask(14, controller);

                if(controller.reciter != null) {
                    // For volume.order 2, verse 5 and chapter 1 the key is "2_5_1"; its hashCode
                    // becomes the player id.
                    String key = volume.order + "_" + verse + "_" + chapter;
                    Ayah nextTodo = controller.findNextSeparator(this.info);
                    String nextKey = null;
                    if(nextTodo != null) {
                        nextKey = volume.order + "_" + nextTodo.verse + "_" + nextTodo.chapter;
                    }

                    // Type 4 only shows a toast and still reaches the dispatch below. Any type
                    // other than 2 or 4 throws, and the catch logs the error and shows it in a
                    // toast. Only type 2 reaches the player.
                    if(controller.reciter.getType() == 4) {
                        AppHelpers.toastInfo(controller.activity, "No reciter available - please download from playstore");
                    }else {
                        if(controller.reciter.getType() != 2) {
                            if(this != controller.playThread) {
                                return;
                            }
                            ReciterCatalog.getInstance();
                            ExpansionSource reciter = controller.reciter;
                            ExpansionUtils.checkSource(reciter);
                            throw new IllegalArgumentException("Unable to find part " + volume.order + " with " + reciter);
                        }

                        ReciterCatalog.getInstance();
                        Uri file = ReciterCatalog.mp3Uri(controller.reciter, volume.order, verse, chapter);
                        Uri nextFile = null;
                        if(nextTodo != null) {
                            ReciterCatalog.getInstance();
                            nextFile = ReciterCatalog.mp3Uri(controller.reciter, volume.order, nextTodo.verse, nextTodo.chapter);
                        }
                        if(this != controller.playThread) {
                            return;
                        }
                        View waveformView = controller.waveformView;
                        if(waveformView != null) {
                            waveformView.post(new PlayerUriTask(controller, volume, verse, chapter, finishTask));
                        }

                        // Hand the current and the next file to the player
                        PlayerManager playerManager = this.controller.sonicStretcher;
                        Activity context = controller.activity;
                        // With speed and pitch disabled every backend plays at the normal rate.
                        boolean plain = app.database.AppPreferences.getInstance().getBoolean("disablePitchAndSpeed", false);
                        Float speed = plain ? 1.0f : controller.speed;
                        Float pitch = plain ? 1.0f : controller.pitch;
                        // When there is no next separator, 0 stands in as the next id.
                        int todoKey = key.hashCode();
                        int nextTodoKey;
                        if(nextKey != null) {
                            nextTodoKey = nextKey.hashCode();
                        }else {
                            nextTodoKey = 0;
                        }
                        AppHelpers.info("PMP", "Process Current:" + todoKey + "-" + file + " Next:" + nextTodoKey + "-" + nextFile);
                        ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(playerManager, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        playerManager.playingId = todoKey;
                        playerManager.rate = speed;
                        playerManager.pitch = pitch;
                        AbstractMap prepared = playerManager.prepared;
                        AbstractMap pendingSources = playerManager.pendingSources;
                        // An already prepared player is removed from the map and started at once,
                        // and playingId is cleared. When IntUtils.lookup(2) returns 1, the options
                        // menu item's action view is collapsed first.
                        if(prepared.containsKey(todoKey)) {
                            AudioPlayer player = (AudioPlayer) prepared.remove(Integer.valueOf(todoKey));
                            playerManager.playingId = null;
                            if(IntUtils.lookup(2) == 1) {
                                AppHelpers.info("Controller", "Set status ready");
                                MenuItem item = controller.optionsMenuItem;
                                if(item != null) {
                                    item.collapseActionView();
                                }
                            }

                            playerManager.startPlayer(player);
                        } else if(!playerManager.preparing.containsKey(todoKey)) {
                            pendingSources.put(todoKey, file);
                        }

                        // The next file is queued under its own key whenever one exists.
                        if(nextFile != null) {
                            pendingSources.put(nextTodoKey, nextFile);
                        }

                        // Called after both keys are queued. The ownership check then stops a
                        // replaced thread before the UI dispatch.
                        playerManager.prepareNext(context, controller, controller);
                        if(this != controller.playThread) {
                            return;
                        }
                    }

                    // Runs for reciter types 2 and 4 alike.
                    controller.activity.runOnUiThread(new DispatchTask(controller, this, 6));
                }

                // With a reciterName the translation result goes into utteranceId, and the service
                // is created on first use. Without one, utteranceId is cleared.
                if(this.controller.reciterName != null) {
                    if(this != this.controller.playThread) {
                        return;
                    }else {
                        if(TranslationService.instance == null) {
                            TranslationService.instance = new TranslationService();
                        }
                        this.controller.utteranceId = TranslationService.instance.getTranslation(volume.order, verse, chapter, this.controller.activity, this.controller.reciterName);
                    }
                }else {
                    this.controller.utteranceId = null;
                }
                // Reached only when no check returned early and nothing threw.
                this.controller.setCurrentSeparator(this.info);
            } catch (Throwable t) {
                AppHelpers.log(Log.ERROR, "Controller", "Unable to find next reciter for " + verse + "-" + chapterNumber, t);
                AppHelpers.toast(Toast.LENGTH_LONG, controller.activity, "Unable to find next reciter for " + verse + "-" + chapterNumber, t, 1);
            }
        }
    }
}
