/*
 * Hosts the reciter-choice screen. On a fresh start it places a CardFragment built with 0 in the
 * container, hands it the activity's permissionListener, and records the intent's "PAGE" extra in
 * the static selectedReciter. The activity also receives the answer to permission request 50. When
 * that permission was granted it reloads the reciter providers from ExpansionStorage, and in every
 * case it then closes.
 */
package com.welvetra.mquran;

import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.media.AppHelpers;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import app.database.ReciterCatalog;
import app.expansion.ExpansionStorage;
import app.quran.position.PagePosition;
import app.reader.CardFragment;
import app.ui.ToolbarClickListener;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ChooseReciterActivity extends AppCompatActivity 
{
    public MediaPlayer mediaPlayer;
    public final ToolbarClickListener permissionListener = new ToolbarClickListener(2, this);
 
    /**
     * The field is static, so every instance shares the value and it outlives this activity. It is
     * written only when savedInstanceState is null, so a recreated activity keeps the earlier
     * value.
     */
    public static PagePosition selectedReciter;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_choose_reciter);
    
        if (savedInstanceState == null)
        {
            CardFragment card = new CardFragment(0);
            card.rootView = this.permissionListener;
        
            FragmentManager manager = getSupportFragmentManager();
            manager.getClass();
            FragmentTransaction trans = manager.beginTransaction();
        
            trans.add(R.id.container, card, null);
            trans.commit();
            
            selectedReciter = (PagePosition)getIntent().getParcelableExtra("PAGE");
        }
    }
  
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) 
    {
        final int id = item.getItemId();
        
        // The settings item is consumed without any action; every other item goes to the default
        // handling.
        if (id == R.id.action_settings)
            return true;
        return super.onOptionsItemSelected(item);
    }
    
    
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        switch (requestCode) 
        {
            case 50:
                // Only the first result is checked, and an empty result counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
                {
                    // reload the reciter media now that the permission is granted
                    try 
                    {
                        ReciterCatalog reciterTable = ReciterCatalog.getInstance();
                        reciterTable.getClass();
                        String[] reciterNames = ReciterCatalog.getReciterNames();
                        ExpansionStorage extension = ExpansionStorage.getInstance(this);
                        extension.getClass();

                        ExpansionStorage.loadProviders(this, reciterNames);
                    } 
                    catch (Exception e) 
                    {
                        AppHelpers.log(6, "RECITER", "Reloading media", e);
                    }
                }
                // The activity closes for request 50 whether the permission was granted, denied or
                // the reload failed; other request codes leave it open.
                this.finish();
                break;
        }

    }
}
