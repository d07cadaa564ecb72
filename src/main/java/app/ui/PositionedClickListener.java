/*
 * Dispatches a view click by kind to the target it was built with, casting target to the type that
 * kind expects. Kinds other than 4 and 5 do nothing.
 */
package app.ui;

import android.view.View;

import app.review.CardViewHolder;
import app.review.PartFragment;

/**
 * Click listener shared by several screens, the role chosen by kind. Kind 4 (target a
 * PartFragment): the side view of a card, whose tag is the card's CardViewHolder, opens the
 * card's detail as a long press on the card does.
 */
public final class PositionedClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public PositionedClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 4:
                ((PartFragment) target).openItem(((CardViewHolder) v.getTag()).item, true);
                break;
            // Kind 5 targets a ListImportActivity.
            case 5: {
                // entity: ListImportActivity's import button reads the pasted CSV into the filter's table
                net.sf.talmetec.entities.ListImportActivity activity = (net.sf.talmetec.entities.ListImportActivity) target;
                // The pasted text is turned into UTF-8 bytes and wrapped as a stream, so readCsv
                // reads it like a file.
                java.io.InputStream in = new java.io.ByteArrayInputStream(
                        activity.importAreaView.getText().toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                // readCsv gets the filter's class as the row type, with false and null as its last
                // two arguments; whatever it returns is shown as the import message.
                activity.importMessageView.setText(android.support.v4.media.AppHelpers.readCsv(in, activity.filter.getClass(), false, null));
                break;
            }
        }
    }
}
