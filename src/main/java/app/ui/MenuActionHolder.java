package app.ui;

import android.view.View;

import app.menu.MenuPopup;
import app.menu.MenuPopupSource;

public final class MenuActionHolder extends ForwardingTouchListener {
	
	public final Object view;
	public final int kind;
	public final View hostView;

	public MenuActionHolder(View view, View srcView, Object obj, int kind) {
		super(srcView);
		this.kind = kind;
		this.hostView = view;
		this.view = obj;
	}
	
	/**
	 * 返回接收转发触摸事件的弹出窗口
	 */
	@Override
	public final MenuPopup getPopup() {
		// With kind 0, hostView must be a MenuHost. With any other kind, view is a PopupMenuWindow
		// and hostView is a PitchCheckListener.
		switch (kind) {
		case 0:
			//由菜单宿主当前的弹出窗口提供
			MenuPopupState state = ((MenuHost) hostView).popupState;
			MenuPopupSource popup = state.activePopup;
			// Null when the host has no active popup.
			return popup == null ? null : popup.getPopup();
		default:
			//构造时传入的弹出窗口
			return (PopupMenuWindow) this.view;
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
			((MenuHost) hostView).popupState.showOverflow();
			break;
		default:
			//尚未显示时才显示弹出窗口
			PitchCheckListener pitchCheckListener = (PitchCheckListener) hostView;
			if (!pitchCheckListener.popup.isShowing()) {
				pitchCheckListener.popup.show();
			}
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
			MenuPopupState state = ((MenuHost) hostView).popupState;
			// While an open is still pending, the overflow is not hidden and false is returned.
			if (state.pendingOpen != null) {
				return false;
			} else {
				state.hideOverflow();
				return true;
			}
		}
	}
}
