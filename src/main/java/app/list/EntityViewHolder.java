/*
 * Holds one list row for an EntityFilterAdapter and handles taps on that row. selectedEntity must
 * be set before a tap, because it is the entity the tap acts on. In SELECT directory mode a tap
 * hands the entity back to the calling activity as its result and finishes the hosting activity.
 * In every other mode the tap opens ViewConversation, passing the fragment, the filter's class
 * name, the ads class and the current mode.
 */
package app.list;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import directory.DirectoryMode;

import app.ui.entity.Entity;
import app.ui.entity.EntityFilterAdapter;
import app.ui.entity.EntityListFragment;

import androidx.recyclerview.widget.RecyclerView;

import net.sf.talmetec.entities.ViewConversation;

public final class EntityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final EntityFilterAdapter entities;
    public final LayoutInflater inflater;

    public Entity selectedEntity;

    public EntityViewHolder(final EntityFilterAdapter entities, final LayoutInflater inflater, final View view) {
        super(view);

        this.entities=entities;
        this.inflater=inflater;
        // The holder is the click listener for the whole row view.
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(final View view) {
        final Entity selectedEntity=this.selectedEntity;

        final EntityFilterAdapter entities=this.entities;
        final EntityListFragment helper=entities.fragment;
        if (entities.directoryMode==DirectoryMode.SELECT) {
            // The caller receives RESULT_OK with the entity under "ENTITY" and "SELECTED" under
            // "ACTION".
            final Intent result=new Intent();
            result.putExtra("ENTITY",selectedEntity);
            result.putExtra("ACTION", "SELECTED");
            helper.getActivity().setResult(Activity.RESULT_OK, result);
            helper.getActivity().finish();
        } else {
            // The filter is passed by class name only, not as an object.
            ViewConversation.launch(helper.getActivity(), entities.fragment, helper.filter.getClass().getName(), selectedEntity, helper.adsClass, entities.directoryMode);
        }
    }
}
