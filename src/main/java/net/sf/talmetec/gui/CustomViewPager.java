package net.sf.talmetec.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import webview.PageSizer;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public boolean pagingEnabled = true;

	public PageSizer sizer;

    public CustomViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

	public PageSizer getSizer() {
		return sizer;
	}

	@Override
	public final boolean onInterceptTouchEvent(final MotionEvent event) {
		// Interception always goes to the pager, whatever pagingEnabled says.
		return super.onInterceptTouchEvent(event);
	}

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
		// With paging off, touches are consumed here and never reach the pager, so swipes cannot
		// turn pages.
		return this.pagingEnabled ? super.onTouchEvent(event) : true;
    }

    public void setPagingEnabled(final boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

	public void setSizer(final PageSizer sizer) {
		this.sizer = sizer;
	}
}
