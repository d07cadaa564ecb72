/*
 * Every button first closes the dialog. Only kind 4 then casts target to an EntityListFragment and
 * exports its list, so kind and target must be paired when the listener is built.
 */
package app.dialog;

import android.content.DialogInterface;

import app.ui.entity.Entity;
import app.ui.entity.EntityListFragment;
import export.ExportFormat;

/**
 * Dialog buttons. Kind 4 (target an EntityListFragment): the export format chosen in the list
 * (0 semicolon, 1 comma, 2 tab) exports the list to "<table>.csv". Every other kind (1: the
 * start-up help, 3: the "no tag" hint) only closes the dialog.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing comes first for every kind, so the dialog is gone even when the export below
        // fails.
        dialog.dismiss();
        if (kind == 4) {
            EntityListFragment fragment = (EntityListFragment) target;
            // which is used directly as an ordinal, so the dialog's list order must match the
            // declaration order of ExportFormat; for example, which 1 picks values()[1].
            fragment.shareToFile(fragment.requireActivity(), ((Entity) fragment.filter).getTableName() + ".csv",
                    ExportFormat.values()[which]);
        }
    }
}
