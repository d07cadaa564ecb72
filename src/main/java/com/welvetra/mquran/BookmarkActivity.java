/*
 * Opens the reader as a bookmark screen. It initializes the PlaybackController singleton with this
 * activity if needed. Then, only on a fresh start, it adds a ReaderFragment built with 0 to the
 * content view.
 */
package com.welvetra.mquran;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.reader.PlaybackController;
import app.reader.ReaderFragment;


public class BookmarkActivity extends AppCompatActivity
{
    public final static int DEFAULT_MODE = 0;

    @Override
    public final void onCreate(Bundle state)
    {
        super.onCreate(state);
        
        if (!PlaybackController.getInstance().initialized)
            PlaybackController.getInstance().init(this);
        
        // On recreation the state is non-null and the fragment manager restores the earlier
        // fragment, so adding another would stack a second reader.
        if (state == null) 
        {
            ReaderFragment readerFragment = new ReaderFragment(0);
            
            FragmentManager manager = getSupportFragmentManager();
            manager.getClass();
            FragmentTransaction fragTran = manager.beginTransaction();

            fragTran.add(android.R.id.content, readerFragment, null);
            fragTran.commit();
        }
    }
}
