/*
 * Shows a WebViewDemoFragment that fills the activity, passing it the "file" string from the
 * launching intent as its argument.
 */
package net.sf.talmetec.gui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import webview.WebViewDemoFragment;

public class SimpleContentActivity extends AppCompatActivity {

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the FragmentManager restores the earlier fragment, so this check stops
		// a second copy from being stacked on top.
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {

			String file = getIntent().getStringExtra("file");

			Fragment fragment = new WebViewDemoFragment();

			Bundle bundle = new Bundle();
			bundle.putString("file", file);
			fragment.setArguments(bundle);

			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(android.R.id.content, fragment, null);
			transaction.commit();
		}
	}
}
