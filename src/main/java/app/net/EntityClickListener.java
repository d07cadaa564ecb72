/*
 * The activity, fragment, filter entity and directory mode given at construction are passed
 * unchanged to ListConversation.launch on every click; the clicked view itself is ignored.
 */
package app.net;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.entity.Entity;
import directory.DirectoryMode;
import net.sf.talmetec.entities.ListConversation;

/** A relation row of the edit form: opens the list of the related entities. */
public final class EntityClickListener implements View.OnClickListener {
    public final Activity activity;
    public final Fragment fragment;
    public final Entity filter;
    public final DirectoryMode mode;

    public EntityClickListener(Activity activity, Fragment fragment, Entity filter, DirectoryMode mode) {
        this.activity = activity;
        this.fragment = fragment;
        this.filter = filter;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        ListConversation.launch(activity, fragment, filter, mode);
    }
}
