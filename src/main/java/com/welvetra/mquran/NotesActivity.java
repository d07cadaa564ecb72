package com.welvetra.mquran;

import android.os.Bundle;

import app.net.EditorHost;

import app.quran.position.Position;

import reader.ReaderController;

import app.review.NoteFragment;

import host.FragmentOperation;
import host.FragmentRegistry;

/**
 * Hosts a NoteFragment for the position in the LINK extra, which may be null.
 */
public class NotesActivity extends EditorHost {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!ReaderController.getInstance().initialized) {
            ReaderController.getInstance().init(this);
        }
        // The fragment is added only on first creation. On recreation it is restored by the
        // framework, and adding it again would duplicate it.
        if (bundle == null) {
            Position position = (Position) getIntent().getParcelableExtra("LINK");
            NoteFragment noteFragment = new NoteFragment();
            Bundle bundle2 = new Bundle();
            // LINK is handed to the fragment unchanged as its argument.
            bundle2.putParcelable("LINK", position);
            noteFragment.setArguments(bundle2);
            FragmentRegistry fragmentRegistry = getFragmentRegistry();
            FragmentOperation fragmentOperation = new FragmentOperation(fragmentRegistry);
            fragmentOperation.addOperation(16908290, noteFragment, null, 1);
            fragmentOperation.commit();
        }
    }
}
