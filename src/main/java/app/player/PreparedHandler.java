/*
 * Runs when one source's player finishes preparing. It removes the source from the preparing map.
 * If the source is the one PlayerManager is waiting for, it starts the player; otherwise it caches
 * the player in the prepared map. Either way it then calls prepareNext, so the queued sources are
 * prepared one after another.
 */
package app.player;

import android.app.Activity;
import android.support.v4.media.AppHelpers;
import android.view.MenuItem;

import app.reader.PlaybackController;
import app.util.IntUtils;

import java.util.Map;

public final class PreparedHandler {

    public final PlayerManager owner;
    public final Map.Entry entry;
    public final PlaybackController controller;
    public final Activity activity;
    public final PlaybackController fallbackController;
    
    public PreparedHandler(PlayerManager pm, Map.Entry en, PlaybackController ctl, Activity context, PlaybackController fallbackCtl) {
        owner = pm;
        entry = en;
        controller = ctl;
        activity = context;
        fallbackController = fallbackCtl;
    }

    public final void handlePrepared(AudioPlayer player) {
        final Map.Entry e = entry;
        AppHelpers.debug("PMP", "Prep done for " + e.getValue());
        final PlayerManager playerManager = owner;
        AppHelpers.debug("PMP", playerManager.playingId + " vs " + e.getKey());
        // Removed first, so at any moment the source sits in only one of the manager's maps.
        playerManager.preparing.remove(e.getKey());
        final PlaybackController controller = this.controller;
        // playingId may be null, which equals no key, so the player is cached.
        if (e.getKey().equals(playerManager.playingId)) {
            AppHelpers.debug("PMP", "=> start playing");
            playerManager.playingId = null;
            if (controller != null && IntUtils.ordinalOf(2) == 1) {
                AppHelpers.info("Controller", "Set status ready");
                final MenuItem optionsMenuItem = controller.optionsMenuItem;
                if (optionsMenuItem != null) {
                    optionsMenuItem.collapseActionView();
                }
            }
            // startPlayer clears playingId again and pools the previously current player.
            playerManager.startPlayer(player);
        } else {
            AppHelpers.debug("PMP", "=> put in cache");
            // A later request for this key can take the ready player from prepared without
            // preparing it again.
            playerManager.prepared.put(e.getKey(), player);
        }
        try {
            AppHelpers.debug("PMP", "Prepare next");
            // Errors from the next source are only printed, so the player already started or
            // cached here is unaffected.
            playerManager.prepareNext(this.activity, this.fallbackController, controller);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
