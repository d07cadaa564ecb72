/*
 * Text-to-speech init callback. On success it sets the controller's engine to the French locale
 * and logs whether the language is supported. On failure it shows a short toast.
 */
package app.reader;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.AppHelpers;
import android.widget.Toast;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final Context context;
    public final PlaybackController controller;

    public TtsInitListener(PlaybackController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public final void onInit(int status) {
        String message;
        if (status == TextToSpeech.SUCCESS) {
            // controller.tts must already be assigned when the engine calls back, or this line
            // throws.
            int result = controller.tts.setLanguage(Locale.FRANCE);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                message = "The Language is not supported!";
                AppHelpers.error("TTS", message);

            } else {
                message = "Language Supported.";
                AppHelpers.info("TTS", message);
            }
            // The success message is logged even when the language turned out to be unsupported.
            message = "Initialization success.";
            AppHelpers.info("TTS", message);

        } else {
            // Initialization Failed
            message = "TTS Initialization failed!";
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        }
    }


}
