package net.sf.talmetec.gui;

import android.os.Bundle;

import app.net.EditorHost;

import fragment.BaseFragment;
import fragment.FragmentManagerImpl;
import fragment.FragmentTransaction;

import webview.WebViewDemoFragment;

public class SimpleContentActivity extends EditorHost {

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only an empty content container gets a fragment, so a later onCreate with one already
		// present adds no duplicate.
		if (getHostFragmentManager().findFragmentById(android.R.id.content) == null) {

			String file = getIntent().getStringExtra("file");

			BaseFragment fragment = new WebViewDemoFragment();

			Bundle bundle = new Bundle();
			// A missing "file" extra is passed on as null.
			bundle.putString("file", file);
			fragment.setArguments(bundle);

			FragmentManagerImpl manager = getHostFragmentManager();
			FragmentTransaction transaction = new FragmentTransaction(manager);
			transaction.addOperation(android.R.id.content, fragment, null, 1);
			transaction.commit();
		}
	}
}
