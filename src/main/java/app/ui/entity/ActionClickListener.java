/*
 * Handles the save and delete buttons of the entity edit screen, reading the entity and its root
 * view from the owning EntityEditFragment. Saving first walks the edit rows and resets every
 * widget that reports invalid input. It then stops while any required column is still null, and
 * only after that stores the entity through DatabaseManager. A deletion or a successful save hands
 * the entity back to the calling activity as its result, so the caller's onActivityResult sees the
 * outcome.
 */
package app.ui.entity;

import android.content.Intent;
import android.support.v4.media.AppHelpers;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvetra.mquran.R;

import property.PropertyIterator;

/**
 * Action 0 validates and saves; every other value deletes. Both paths finish the host with the
 * entity and an ACTION extra, unless the save fails.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final EntityEditFragment owner;

    public ActionClickListener(EntityEditFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View arg0) {
        switch(action) {
        default: {
            // Any action other than saving deletes the entity
            if (owner.entity.idColumn.value != null)
                DatabaseManager.getInstance().delete(owner.entity, true);

            // This runs whether or not a delete happened, so an entity with a null id, which was
            // never stored, still goes through invalidate and returns a DELETED result.
            DatabaseManager.getInstance().invalidate(owner.entity);
            final Intent personalIntent = new Intent();
            personalIntent.putExtra("ENTITY", owner.entity);
            // -1 is the value of Activity.RESULT_OK, so the caller treats a deletion as a
            // successful result.
            int resultCode = -1;
            String code = "DELETED";
            personalIntent.putExtra("ACTION", code);

            owner.getActivity().setResult(resultCode, personalIntent);
            owner.getActivity().finish();
            break;
        }
        case 0: {
            // Each ViewGroup row is expected to hold a vc_widget_frame. Invalid widgets inside it
            // are reset instead of blocking the save, and the loop never returns early, so every
            // row is visited.
            ViewGroup listLayout = (LinearLayout) owner.root.findViewById(R.id.list_edit_item_contents);

            for (int i = 0; i < listLayout.getChildCount(); i++) {
                View view = listLayout.getChildAt(i);
                if (view instanceof ViewGroup) {
                    ViewGroup widgetLayout = (LinearLayout) ((ViewGroup) view).findViewById(R.id.vc_widget_frame);
                    if (widgetLayout.getChildCount() > 0) {
                        for (int j = 0; j < widgetLayout.getChildCount(); j++) {
                            View ff = widgetLayout.getChildAt(j);
                            if (ff instanceof EditorWidget) {
                                EditorWidget tf = (EditorWidget) ff;
                                if (! tf.isValid()) {
                                    tf.reset();
                                }
                            }
                        }

                    }
                }
            }

            // Stops at the first required column whose value is still null. For a localized name
            // "Title" the toast reads "Title is required", nothing is saved and the screen stays
            // open.
            PropertyIterator colSet = owner.entity.getColumns();
            while (colSet.hasNext()) {
                Column column = (Column)colSet.next();
                if (column.getAttributes().notNull && column.value == null) {
                    final String hint = column.getLocalizedName(owner.getResources(), owner.getActivity().getPackageName());
                    AppHelpers.toastInfo(owner.getActivity(), hint + " is required");
                    return;
                }
            }
            try {

                // An error from the save or the column loop is shown, and the activity stays open
                // without a SAVED result.
                DatabaseManager.getInstance().save(owner.entity, false);

                // Resolve the parent of every column
                colSet = owner.entity.getColumns();
                while (colSet.hasNext()) {
                    Column column = (Column) colSet.next();
                    column.getAttributes().getParent();
                }
            } catch (Exception e) {
                AppHelpers.toast(1, owner.getActivity(), e.toString(), e, 1);
                return;
            }

            // Reached only when every required column has a value and neither the save nor the
            // parent lookups threw.
            final Intent personalIntent2 = new Intent();
            personalIntent2.putExtra("ENTITY", owner.entity);
            String code = "SAVED";
            personalIntent2.putExtra("ACTION", code);

            int RESULT_OK = -1;
            owner.getActivity().setResult(RESULT_OK, personalIntent2);
            owner.getActivity().finish();
        }
        }


    }
}
