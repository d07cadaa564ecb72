package app.reader;

import android.speech.tts.UtteranceProgressListener;

public final class SpeechDoneListener extends UtteranceProgressListener {
   public final PlaybackController controller;
   public SpeechDoneListener(PlaybackController controller) {
      this.controller = controller;
   }
   /**
    * Clearing the listener field before playing means only the first done callback after it is set
    * resumes playback.
    */
   public final void onDone(String utteranceId) {
      if(this.controller.utteranceListener != null) {
         this.controller.utteranceListener = null;
         System.out.println("setOnUtteranceProgressListener done");
         // The engine calls from its own thread; the next verse starts from the UI thread, as after
         // a recited verse.
         this.controller.activity.runOnUiThread(new Runnable() {
            public void run() {
               controller.playCurrent();
            }
         });
      }

   }
   public final void onError(String utteranceId) {
   }
   public final void onStart(String utteranceId) {
   }
}
