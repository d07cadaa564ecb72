/*
 * Handles three actions for one position, chosen by mode: 0 raises the read count, 1 lowers it,
 * and any other mode opens a tag picker. Counts are stored in AppPreferences under itemreadcount
 * plus the position, shown in countView and copied into PlaybackController's current entry. The
 * picker lists every known tag, ticks the position's own tags and hands the choices to
 * TagSelectionListener, which applies them on OK.
 */
package app.review;

import android.view.View;
import android.widget.TextView;

import app.database.AppPreferences;
import app.dialog.DialogClickListener;
import androidx.appcompat.app.AlertDialog;
import app.quran.position.Position;
import app.reader.PlaybackController;
import app.reader.ReaderFragment;
import webview.ItemEntry;

import java.util.HashMap;
import java.util.HashSet;

import app.quran.position.Tag;

public final class ReadCountListener implements View.OnClickListener {

    public final int mode;
    public final ReaderFragment activity;
    public final Position item;
    public final TextView countView;

    public ReadCountListener(ReaderFragment f, Position part, TextView tv, int mode) {
        this.mode = mode;
        this.activity = f;
        this.item = part;
        this.countView = tv;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        TextView countView = this.countView;
        Position item = this.item;
        switch (mode) {
            case 0: {
                // Example: a stored count of 4 becomes 5, is written back and shown as 5.
                int count = AppPreferences.getInstance().getReadCount(item);
                ++count;
                AppPreferences.getInstance().putInt(count, "itemreadcount" + item);
                countView.setText(count + "");
                ItemEntry themeSettings = PlaybackController.getInstance().themeSettings;
                // The shared entry is updated too, so the list shows the new count after
                // notifyAdapter.
                // No card is set when the detail was opened from the pages screen.
                if (themeSettings != null) {
                    themeSettings.data.readCount = count + "";
                    themeSettings.notifyAdapter();
                }
                break;
            }
            case 1: {
                int count = AppPreferences.getInstance().getReadCount(item);
                // Decrements before comparing: a count of 0 becomes -1 and is clamped back to 0,
                // so the stored value never goes below zero.
                if (--count < 0) {
                    count = 0;
                }
                AppPreferences.getInstance().putInt(count, "itemreadcount" + item);
                countView.setText(count + "");
                ItemEntry themeSettings = PlaybackController.getInstance().themeSettings;
                // No card is set when the detail was opened from the pages screen.
                if (themeSettings != null) {
                    themeSettings.data.readCount = count + "";
                    themeSettings.notifyAdapter();
                }
                break;
            }
            default: {
                AppPreferences.getInstance().getClass();
                HashMap nameMap = AppPreferences.mapByName();
                // With no tags at all, only a notice is shown and nothing is changed.
                if (nameMap.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.getActivity());
                    builder.setTitle("No tag founds");
                    builder.setMessage("No tag founds! Use tag manager to create new tags");
                    builder.setPositiveButton("OK", new DialogClickListener(3, this));
                    builder.create();
                    builder.show();
                } else {
                    AppPreferences.getInstance().getClass();
                    // Tags linked to the position but missing from the name map are added under
                    // their name, so they still appear; a name already present keeps the map's
                    // tag.
                    HashSet matches = AppPreferences.findMatches(item);
                    for (Tag match : (HashSet<Tag>) matches) {
                        if (nameMap.containsKey(match.name.value)) continue;
                        nameMap.put((String) match.name.value, match);
                    }
                    // The names array fixes the row order; selected, the dialog and
                    // TagSelectionListener all use these indexes, so they must stay aligned.
                    String[] names = (String[]) nameMap.keySet().toArray(new String[0]);
                    boolean[] selected = new boolean[names.length];
                    for (int i = 0; i < names.length; ++i) {
                        Tag tag = (Tag) nameMap.get(names[i]);
                        // A row starts ticked when its map tag is in the linked set, as
                        // HashSet.contains decides.
                        if (matches.contains(tag)) {
                            selected[i] = true;
                            continue;
                        }
                        selected[i] = false;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.getActivity());
                    // The same selected array goes to the dialog, this listener and
                    // TagSelectionListener, so the ticks made in the dialog are the ones applied
                    // on OK.
                    MultiChoiceListener listener = new MultiChoiceListener(selected);
                    builder.setMultiChoiceItems(names, selected, listener);
                    builder.setPositiveButton("Ok", new TagSelectionListener(this, names, nameMap, selected));
                    builder.create().show();
                }
                break;
            }
        }
    }
}
