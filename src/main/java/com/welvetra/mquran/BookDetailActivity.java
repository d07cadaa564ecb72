/*
 * Shows a book detail screen as a two-page ViewPager kept in step with two action-bar tabs.
 * onCreate closes the screen at once unless the PlaybackController singleton is initialized.
 * Otherwise it builds the pager and adds the tabs, with this activity as their listener. Selecting
 * a tab moves the pager through onTabSelected. PageChangeForwarder, built around the action bar,
 * carries page swipes back to the tabs.
 */
package com.welvetra.mquran;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.reader.BookPagerAdapter;
import app.reader.PageChangeForwarder;
import app.reader.PlaybackController;

public class BookDetailActivity 
        extends AppCompatActivity 
        implements ActionBar.TabListener 
{    
    public ViewPager pager;
    public BookPagerAdapter pagerAdapter;
    public final static int INITIAL_TAB = 0;
    
    @Override
    public final void onCreate(final Bundle instance) 
	{
        super.onCreate(instance);
         
        // Returning before setContentView means no view, pager or tab is built when the controller
        // has not been set up. finish() only schedules the close, so the return is what stops the
        // rest of onCreate.
        if (!PlaybackController.getInstance().initialized)
        {
            finish();
            return;
        }
        
        setContentView(R.layout.worksheet_main);
 
        final ActionBar actionBar = getSupportActionBar();
        // switch the action bar into tab navigation mode
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
        this.pagerAdapter = new BookPagerAdapter(this, super.getSupportFragmentManager());
        (this.pager = (ViewPager)this.findViewById(R.id.worksheet_pager)).setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(new PageChangeForwarder(actionBar));
        
        for (int i = 0; i < 2; i++) 
        {
            ActionBar.Tab tab = actionBar.newTab();
            switch (i) 
            {
                case 0:
                    tab.setTag("base");
                    tab.setText(R.string.detail_tab_base);
                    break;
                case 1:
                    tab.setTag("notes");
                    tab.setText(R.string.detail_tab_notes);
                    break;
                default:
                    tab.setTag(null);
                    break;
            }
            
            // The callback must be set before the tab is added; the first tab added is selected.
            tab.setTabListener(this);
            actionBar.addTab(tab);
        }
 
        if (getSupportActionBar() != null) 
        {
            // Each call passes 0 as the options and a single bit as the mask. Only that bit is
            // cleared and the other display options keep their settings, so four bits end up
            // cleared.
            getSupportActionBar().setDisplayOptions(0x0, 0x8);
            final ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.getClass();
            supportActionBar.setDisplayOptions(0x0, 0x4);
            getSupportActionBar().setDisplayOptions(0x0, 0x1);
            getSupportActionBar().setDisplayOptions(0x0, 0x10);
        }
    }

    /**
     * The pager follows the selected tab; PageChangeForwarder makes the tabs follow the pager.
     */
    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        if (this.pager != null)
            this.pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }
}
