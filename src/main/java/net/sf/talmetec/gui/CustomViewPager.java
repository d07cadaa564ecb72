/*
 * A ViewPager whose swipe paging can be turned off, which also stores a StartCallback for other
 * code to read.
 */
package net.sf.talmetec.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import webview.StartCallback;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public boolean pagingEnabled = true;

	public StartCallback startCallback;

    public CustomViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

	public StartCallback getStartCallback() {
		return startCallback;
	}

	@Override
	public final boolean onInterceptTouchEvent(final MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
		// When paging is disabled, the touch is reported as handled without reaching ViewPager, so
		// no page drag starts; interception above is left unchanged.
		return this.pagingEnabled ? super.onTouchEvent(event) : true;
    }

    public void setPagingEnabled(final boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

	public void setStartCallback(final StartCallback startCallback) {
		this.startCallback = startCallback;
	}
}
