/*
 * Dispatches a toolbar or card button click by kind, casting target to the type that kind expects.
 * Kind 1 collapses an expanded action view, kind 2 asks for storage read permission, and every
 * other kind opens the tag list from a fragment.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.quran.position.Tag;
import directory.DirectoryMode;
import net.sf.talmetec.entities.ListConversation;

/**
 * Click on a toolbar or card button. 1: the toolbar's collapse button (target the toolbar).
 * 2: a reciter card's extra button asks for the storage permission, answered under request code
 * 50 (target the activity). 3: the detail card's "manage tags" button opens the tag list for
 * editing (target the fragment).
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ToolbarClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Kind 3 and any unknown kind reach default, so the target must then be a Fragment.
        switch (kind) {
            case 1:
                ((Toolbar) target).collapseActionView();
                break;
            case 2:
                // The answer arrives later in the activity's onRequestPermissionsResult with
                // request code 50.
                ActivityCompat.requestPermissions((Activity) target,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 50);
                break;
            default:
                Fragment fragment = (Fragment) target;
                // A new empty Tag tells the list which entity to show, and EDIT_DIRECTY makes its
                // rows open an editable form.
                ListConversation.launch(fragment.requireActivity(), fragment, new Tag(), DirectoryMode.EDIT_DIRECTY);
                break;
        }
    }
}
