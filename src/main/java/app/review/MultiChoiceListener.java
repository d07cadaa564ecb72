/*
 * Copies each tick or untick in a multi-choice dialog into the array it was given, so anything
 * else holding that array sees the current choices.
 */
package app.review;

import android.content.DialogInterface;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final boolean[] checked;

    public MultiChoiceListener(boolean[] states) {
        this.checked = states;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        this.checked[which] = isChecked;
    }
}
