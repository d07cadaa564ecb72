package com.welvetra.mquran;

import android.os.Bundle;

import app.net.EditorHost;

import app.reader.PlaybackController;
import app.reader.ReaderFragment;

import fragment.FragmentManagerImpl;
import fragment.FragmentTransaction;

public class BookmarkActivity extends EditorHost
{
    public final static int DEFAULT_MODE = 0;

    @Override
    public final void onCreate(Bundle state)
    {
        super.onCreate(state);
        
        // Unlike BookDetailActivity, this screen initializes the controller itself rather than
        // closing.
        if (!PlaybackController.getInstance().initialized)
            PlaybackController.getInstance().init(this);
        
        // On recreation the fragment manager restores the reader fragment, so adding it again
        // would create a duplicate.
        if (state == null) 
        {
            ReaderFragment readerFragment = new ReaderFragment(0);
            
            FragmentManagerImpl manager = getSupportFragmentManager();
            manager.getClass();
            FragmentTransaction fragTran = new FragmentTransaction(manager);

            fragTran.doAddOp(android.R.id.content, readerFragment, null, 1);
            fragTran.commit();
        }
    }
}
