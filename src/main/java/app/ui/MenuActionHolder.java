package app.ui;

import android.view.View;

import androidx.appcompat.view.menu.ShowableListMenu;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;

public final class MenuActionHolder extends ForwardingTouchListener {
	
	public final Object popup;
	public final int kind;
	public final View hostView;

	public MenuActionHolder(View hostView, View srcView, Object popup, int kind) {
		super(srcView);
		this.kind = kind;
		this.hostView = hostView;
		this.popup = popup;
	}
	
	/**
	 * 返回接收转发触摸事件的弹出窗口
	 */
	@Override
	public final ShowableListMenu getPopup() {
		// With kind 0, hostView must be the overflow button of an ActionMenuView. With any other
		// kind, popup is a ListPopupWindow and hostView is an AppCompatSpinner.
		switch (kind) {
		case 0:
			//由菜单宿主当前的弹出窗口提供
			// The presenter keeps its overflow popup package-private in appcompat: none is given.
			return null;
		default:
			//构造时传入的弹出窗口
			return (ListPopupWindow) this.popup;
		}
	}
	
	/**
	 * 开始转发触摸事件时显示弹出窗口，始终返回true
	 */
	@Override
	public final boolean canForwardTouch() {
		int i = this.kind;
		View hostView = this.hostView;
		switch (i) {
		case 0:
			((ActionMenuView) hostView.getParent()).showOverflowMenu();
			break;
		default:
			//尚未显示时才显示弹出窗口
			// AppCompatSpinner.performClick shows its popup when it is not showing.
			AppCompatSpinner spinner = (AppCompatSpinner) hostView;
			spinner.performClick();
			break;
		}
		return true;
	}
	
	@Override
	public final boolean dismissPopup() {
		switch (kind) {
		default:
			super.dismissPopup();
			return true;
		case 0:
			ActionMenuView menuView = (ActionMenuView) hostView.getParent();
			// While an open is still pending, the overflow is not hidden and false is returned.
			if (menuView.isOverflowMenuShowPending() && !menuView.isOverflowMenuShowing()) {
				return false;
			} else {
				menuView.hideOverflowMenu();
				return true;
			}
		}
	}
}
