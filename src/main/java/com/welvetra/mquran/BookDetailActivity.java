package com.welvetra.mquran;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;

import androidx.viewpager.widget.ViewPager;

import app.net.ActionBarController;
import appcompat.ActionTab;
import app.net.EditorHost;
import appcompat.TabCallback;

import compat.ViewUtils;

import app.reader.BookPagerAdapter;
import app.reader.PageChangeForwarder;
import app.reader.PlaybackController;

import ui.ActionBarHost;
import ui.SpinnerTabAdapter;
import ui.TabLayoutParams;
import ui.TabScrollView;
import ui.TabView;
import ui.ToolbarActionBar;
import ui.ToolbarLayoutParams;

import java.util.ArrayList;

public class BookDetailActivity 
        extends EditorHost 
        implements TabCallback 
{    
    public ViewPager pager;
    public BookPagerAdapter pagerAdapter;
    public final static int INITIAL_TAB = 0;
    
    @Override
    public final void onCreate(final Bundle instance) 
	{
        super.onCreate(instance);
         
        // Without an initialized PlaybackController the screen closes; the return keeps the rest
        // of onCreate from running after finish.
        if (!PlaybackController.getInstance().initialized)
        {
            finish();
            return;
        }
        
        setContentView(R.layout.worksheet_main);
 
        final ActionBarController actionBar = getSupportActionBar();
        final ToolbarActionBar toolActionBar = (ToolbarActionBar)actionBar.host;
        final int initialMode = toolActionBar.mode;
        
        // In mode 2 the selected tab position is kept in pendingTab, the selection is cleared and
        // the strip hidden; the block below restores it.
        if (2 == initialMode)
        {
            int position;
        
            if (initialMode == 1)
                position = 0;
            else
            {
                position = -1;
                if (initialMode == 2)
                    position = (actionBar.selectedTab != null) ? actionBar.selectedTab.position : -1;
            }

            actionBar.pendingTab = position;
            actionBar.selectTab(null);
            actionBar.tabScroll.setVisibility(View.GONE);
        }
        
        // Insets are requested only when the bar was not already in tab mode and the overlay
        // layout is not embedded.
        if (2 != initialMode && !actionBar.embedded && actionBar.overlayLayout != null)
            ViewUtils.requestApplyInsets(actionBar.overlayLayout);
        
        // switch the action bar into tab navigation mode
        final ToolbarActionBar toolActionBar_ = (ToolbarActionBar)actionBar.host;
        // When the bar is already in mode 2 the container is left as it is.
        if (!(2 == toolActionBar_.mode))
        {
            final ViewGroup container = toolActionBar_.container;
            if (toolActionBar_.mode == 1)
            {
                toolActionBar_.getClass();
            }
            else if (toolActionBar_.mode == 2)
            {
                final View tabScrollView = toolActionBar_.tabScrollView;
                if (tabScrollView != null && tabScrollView.getParent() == container)
                    container.removeView(toolActionBar_.tabScrollView);
            }
            // The mode is set before the strip is inserted at index 0, which makes the strip the
            // container's first child.
            toolActionBar_.mode = 2;
            if (toolActionBar_.tabScrollView != null)
            {
                container.addView(toolActionBar_.tabScrollView, 0);
                final ToolbarLayoutParams layoutParams = (ToolbarLayoutParams)toolActionBar_.tabScrollView.getLayoutParams();
                layoutParams.width = -2;
                layoutParams.height = -2;
                layoutParams.gravity = 8388691;
            }
        }
        
        // The tab container must exist before tabScroll is used.
        actionBar.ensureTabContainer();
        actionBar.tabScroll.setVisibility(View.VISIBLE);
        // pendingTab of -1 means nothing to restore; it is reset after use so it is not applied
        // twice.
        final int pendingTab = actionBar.pendingTab;
        if (pendingTab != -1)
        {
            actionBar.selectTabAt(pendingTab);
            actionBar.pendingTab = -1;
        }
        
        final ActionBarHost hostBar = actionBar.host;
        // The container collapses only when the tabs are not embedded.
        final boolean collapsible = !actionBar.embedded;
        
        ((ToolbarActionBar)hostBar).container.setCollapsible(collapsible);
        actionBar.overlayLayout.setHasNonEmbeddedTabs(!actionBar.embedded);
        
        this.pagerAdapter = new BookPagerAdapter(this, super.getSupportFragmentManager());
        (this.pager = (ViewPager)this.findViewById(R.id.worksheet_pager)).setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(new PageChangeForwarder(actionBar));
        
        // Two tabs are created, tagged "base" and "notes", in that order.
        for (int i = 0; i < 2; i++) 
        {
            ActionTab tab = new ActionTab(actionBar);
            switch (i) 
            {
                case 0:
                    tab.tag = "base";
                    break;
                case 1:
                    tab.tag = "notes";
                    break;
                default:
                    tab.tag = null;
                    break;
            }
            
            // refresh the tab view if the tab is already shown
            final int tabPosition = tab.position;
            // The refresh runs only for a tab that already has a non-negative position.
            if (tabPosition >= 0)
            {
                final TabScrollView shownScroll = actionBar.tabScroll;
                ((TabView)shownScroll.tabLayout.getChildAt(tabPosition)).update();
                final AbsSpinner shownSpinner = shownScroll.tabSpinner;
                if (shownSpinner != null)
                    ((SpinnerTabAdapter)shownSpinner.getAdapter()).notifyDataSetChanged();
                if (shownScroll.allowCollapse)
                    shownScroll.requestLayout();
            }
            
            // callback must be set before the check further down, which otherwise throws
            // IllegalStateException.
            tab.callback = this;
            
            // add the tab to the action bar
            final ArrayList tabs = actionBar.tabs;
            // Emptiness is recorded before adding, so only the first tab added is marked selected
            // and selected.
            final boolean empty = tabs.isEmpty();
            actionBar.ensureTabContainer();
            final TabScrollView tabScroll = actionBar.tabScroll;
            final TabView tabView = tabScroll.createTabView(tab, false);
            tabScroll.tabLayout.addView(tabView, new TabLayoutParams());
            final AbsSpinner spinner = tabScroll.tabSpinner;
            if (spinner != null)
                ((SpinnerTabAdapter)spinner.getAdapter()).notifyDataSetChanged();
            if (empty)
                tabView.setSelected(true);
            if (tabScroll.allowCollapse)
                tabScroll.requestLayout();
            
            int size = tabs.size();
            if (tab.callback == null)
                throw new IllegalStateException("Action Bar Tab must have a Callback");
            // The new tab takes the next index, and any tabs after the insertion point are
            // renumbered so position keeps matching list index.
            tab.position = size;
            tabs.add(size, tab);
            final int count = tabs.size();
            while (++size < count)
                ((ActionTab)tabs.get(size)).position = size;
            if (empty)
                actionBar.selectTab(tab);
        }
 
        if (getSupportActionBar() != null) 
        {
            getSupportActionBar().host.getClass();
            getSupportActionBar().setDisplayOptions(0x0, 0x8);
            final ActionBarController supportActionBar = getSupportActionBar();
            supportActionBar.getClass();
            supportActionBar.setDisplayOptions(0x0, 0x4);
            getSupportActionBar().setDisplayOptions(0x0, 0x1);
            getSupportActionBar().setDisplayOptions(0x0, 0x10);
        }
    }
}
