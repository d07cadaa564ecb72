/*
 * Sets an utterance progress listener on a TextToSpeech instance, passing both arguments straight
 * through.
 */
package app.reader;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public abstract class SpeechUtils {



  public static void setUtteranceListener(TextToSpeech paramTextToSpeech, UtteranceProgressListener paramUtteranceProgressListener) {
    paramTextToSpeech.setOnUtteranceProgressListener(paramUtteranceProgressListener);
  }



}
