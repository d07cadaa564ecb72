/*
 * Applies the tag picker's choices when OK is pressed. Each ticked name is saved as a Tagged
 * record for the position with that tag name. For each unticked name, every record that findAll
 * returns for a Tagged built from the position is deleted when its tag equals the name, ignoring
 * case. Afterwards the tags text and tint are rebuilt from AppPreferences and shown in the owner's
 * countView and, when a current entry exists, in the list.
 */
package app.review;

import android.content.DialogInterface;

import app.database.AppPreferences;
import app.quran.position.Tag;
import app.quran.position.Tagged;
import app.reader.PlaybackController;
import app.ui.entity.DatabaseManager;
import webview.ItemData;
import webview.ItemEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class TagSelectionListener implements DialogInterface.OnClickListener {

    public final ReadCountListener owner;
    public final String[] names;
    public final Map items;
    public final boolean[] checked;

    public TagSelectionListener(ReadCountListener readCountListener, String[] optionArray, HashMap nameToIndexMap, boolean[] checkedStates) {
        this.owner = readCountListener;
        this.names = optionArray;
        this.items = nameToIndexMap;
        this.checked = checkedStates;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppPreferences.getInstance().getClass();
        HashSet matched = AppPreferences.findMatches(this.owner.item);
        for (int i = 0; i < this.names.length; ++i) {
            // Names index the map built by ReadCountListener, so checked[i] applies to the tag of
            // names[i].
            Tag tag = (Tag) this.items.get(this.names[i]);
            if (this.checked[i]) {
                matched.add(tag);
                AppPreferences.getInstance().getClass();
                Tagged entry = new Tagged(this.owner.item);
                entry.tag.setValue((String) tag.name.value);
                try {
                    // A ticked name is saved whether or not it was linked before; a failed save is
                    // logged at error priority (6) and the loop goes on with the next name.
                    DatabaseManager.getInstance().save(entry, false);
                } catch (Exception e) {
                    android.support.v4.media.AppHelpers.log(6, "PREF", "Add item tag " + this.owner.item + " " + tag, e);
                }
                continue;
            }
            matched.remove(tag);
            AppPreferences.getInstance().getClass();
            Tagged dummy = new Tagged(this.owner.item);
            ArrayList<Tagged> existing = (ArrayList<Tagged>) DatabaseManager.getInstance().findAll(dummy);
            for (Tagged stored : existing) {
                // Every matching record is deleted, not just the first.
                if (!((String) stored.tag.value).equalsIgnoreCase((String) tag.name.value)) continue;
                DatabaseManager.getInstance().delete(stored, true);
            }
        }
        ItemEntry themeSettings = PlaybackController.getInstance().themeSettings;
        // With no current entry, the results go into a fresh ItemData that is then dropped, so
        // only the text view shows them.
        ItemData item = themeSettings != null ? themeSettings.data : new ItemData();
        AppPreferences.getInstance().getClass();
        // Display name and tint are rebuilt from the stored tags after all changes. With no tag
        // left, the tint becomes 0.
        item.tagsText = AppPreferences.joinNames(this.owner.item);
        AppPreferences.getInstance().getClass();
        Tag topTag = AppPreferences.findFirstMatch(this.owner.item);
        if (topTag != null) {
            item.tint = (Integer) topTag.color.value;
        } else {
            item.tint = 0;
        }
        this.owner.countView.setText(item.tagsText);
        if (themeSettings != null) {
            themeSettings.notifyAdapter();
        }
    }
}
