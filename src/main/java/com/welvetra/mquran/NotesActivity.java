/*
 * Hosts the notes list for one position. It makes sure the shared playback controller is set up,
 * then on a fresh start adds a note fragment that receives the intent's LINK position as its
 * argument.
 */
package com.welvetra.mquran;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.quran.position.Position;

import app.reader.PlaybackController;

import app.review.NoteFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class NotesActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!PlaybackController.getInstance().initialized) {
            PlaybackController.getInstance().init(this);
        }
        // Only on a fresh start: after recreation, the fragment manager restores the fragment with
        // its saved arguments.
        if (bundle == null) {
            Position position = (Position) getIntent().getParcelableExtra("LINK");
            NoteFragment noteFragment = new NoteFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putParcelable("LINK", position);
            noteFragment.setArguments(bundle2);
            FragmentManager fragmentRegistry = getSupportFragmentManager();
            FragmentTransaction fragmentOperation = fragmentRegistry.beginTransaction();
            fragmentOperation.add(android.R.id.content, noteFragment, null);
            fragmentOperation.commit();
        }
    }
}
