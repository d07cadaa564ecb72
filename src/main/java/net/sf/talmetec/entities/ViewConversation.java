/*
 * Hosts an entity edit screen. launch puts the entity, its lookup name, the directory mode and an
 * optional class name into an intent and starts it from a list fragment for a result. onCreate
 * copies those extras into the arguments of a new EntityEditFragment placed as the activity's
 * content. The screen closes at once when the DatabaseManager has no finders.
 */
package net.sf.talmetec.entities;

import directory.DirectoryMode;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.ui.entity.DatabaseManager;
import app.ui.entity.Entity;
import app.ui.entity.EntityListFragment;
import app.ui.entity.EntityEditFragment;
import app.ui.entity.EditorOption;

public class ViewConversation<T extends Entity> extends AppCompatActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!DatabaseManager.getInstance().hasFinders()) {
			finish();
			return;
		}
		// Skipped on recreation, because the fragment manager restores the fragment already added.
		if(savedInstanceState==null) {
			EditorOption[] options = (EditorOption[]) getIntent().getSerializableExtra("OPTIONS");
			String ads = getIntent().getStringExtra("ADS");
			DirectoryMode directoryMode = (DirectoryMode) getIntent().getSerializableExtra("MODE");
			String title = (String) getIntent().getStringExtra("TITLE");
			String lookupName = getIntent().getStringExtra("ENTITY_CLASS");
			Entity selection = (Entity) getIntent().getParcelableExtra("ENTITY");
			EntityEditFragment editContent = new EntityEditFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("OPTIONS", options);
			bundle.putString("ENTITY_CLASS", lookupName);
			bundle.putParcelable("ENTITY", selection);
			bundle.putString("ADS", ads);
			bundle.putSerializable("MODE", directoryMode);
			if (title != null)
				bundle.putString("TITLE", title);
			editContent.setArguments(bundle);
			// show the edit fragment as the activity's content
			getSupportFragmentManager().beginTransaction()
			.add(android.R.id.content, editContent, null)
			.commit();
		}
	}

	/**
	 * ads is passed as its class name, and only when non-null. OPTIONS and TITLE are not set here,
	 * so onCreate reads them as null. The result goes to fragment with request code 48754.
	 */
	public static void launch(final FragmentActivity host, EntityListFragment fragment, String lookupName, Entity selection, Class ads, DirectoryMode mode) {
		Intent intent = new Intent(host, ViewConversation.class);
		intent.putExtra("ENTITY_CLASS", lookupName);
		intent.putExtra("ENTITY", selection);
		intent.putExtra("MODE", mode);
		if (ads != null) {
			intent.putExtra("ADS", ads.getName());
		}
		fragment.startActivityForResult(intent, 48754);
	}

}
