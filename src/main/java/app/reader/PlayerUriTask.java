/*
 * Builds the data uri from the controller's reciter, the volume's order and the start and end
 * indexes. It points the waveform view at the player manager and that uri, then starts the worker
 * on a new thread.
 */
package app.reader;

import android.net.Uri;
import android.util.Log;

import app.database.ReciterCatalog;
import app.expansion.ExpansionSource;
import app.index.Volume;
import app.task.FinishTask;

public final class PlayerUriTask implements Runnable
{
   public final PlaybackController controller;
   public final Volume request;
   public final Integer startIndex;
   public final Integer endIndex;
   public final Runnable worker;

   public PlayerUriTask(PlaybackController controller, Volume request, Integer startIndex, Integer endIndex, FinishTask worker)
   {
      this.controller = controller;
      this.request = request;
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      this.worker = worker;
   }

   public final void run()
   {
      Volume request = this.request;
      PlaybackController controller = this.controller;
      try {
         ReciterCatalog.getInstance();
         ExpansionSource reciter = controller.reciter;
         Integer order = request.order;
         Integer startIndex = this.startIndex;
         Integer endIndex = this.endIndex;
         Uri dataUri = ReciterCatalog.dataUri(reciter, order, startIndex, endIndex);
         controller.waveformView.setPlayer(controller.sonicStretcher);
         controller.waveformView.setDataUri(dataUri);
      } catch (Exception e) {
         // Any failure is logged with an empty tag and message, and the task goes on.
         Log.e("", "", e);
      }
      // The worker runs even when the data uri could not be set.
      Thread t = new Thread(this.worker);
      // A new thread is started on each run, so the worker does not block the caller of run.
      t.start();
   }
}
