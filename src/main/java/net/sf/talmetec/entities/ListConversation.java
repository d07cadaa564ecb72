/*
 * Hosts an entity list screen. launch builds an intent carrying a filter and directory mode and
 * starts it from a fragment for a result. onCreate copies the intent extras into the arguments of
 * a new EntityListFragment that fills the activity's content. When the DatabaseManager has no
 * finders, the activity closes without showing anything.
 */
package net.sf.talmetec.entities;

import directory.DirectoryMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ui.entity.DatabaseManager;
import app.ui.entity.Entity;
import app.ui.entity.EntityListFragment;
import app.ui.entity.EditorOption;

public class ListConversation<T extends Entity> extends AppCompatActivity {
	public static final int DEFAULT_VALUE = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!DatabaseManager.getInstance().hasFinders()) {
			finish();
			return;
		}
		// Runs only on a first start, because after recreation the fragment manager restores the
		// fragment, and adding it again would stack a second copy.
		if(savedInstanceState==null) {
			EditorOption[] options = (EditorOption[]) getIntent().getSerializableExtra("OPTIONS");
			String title = (String) getIntent().getStringExtra("TITLE");
			String ads = getIntent().getStringExtra("ADS");
			DirectoryMode directoryMode = (DirectoryMode) getIntent().getSerializableExtra("MODE");
			Entity filter = (Entity) getIntent().getParcelableExtra("FILTER");
			EntityListFragment entityListContent = new EntityListFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("OPTIONS", options);
			bundle.putParcelable("FILTER", filter);
			bundle.putString("ADS", ads);
			if(title!=null) bundle.putString("TITLE", title);
			bundle.putSerializable("MODE", directoryMode);
			entityListContent.setArguments(bundle);
			// show the list fragment as the activity's content
			getSupportFragmentManager().beginTransaction()
			.add(android.R.id.content, entityListContent, null)
			.commit();
		}
	}

	/**
	 * Only FILTER and MODE are set, so OPTIONS, TITLE and ADS reach onCreate as null. Starting
	 * through the fragment sends the result to that fragment with request code 48754, and host
	 * serves only as the intent's context.
	 */
	public static void launch(Activity host, Fragment fragment, Entity filter, DirectoryMode directoryMode) {
		Intent intent = new Intent(host, ListConversation.class);
		intent.putExtra("FILTER", filter);
		intent.putExtra("MODE", directoryMode);
		fragment.startActivityForResult(intent, 48754);
	}
}
