/*
 * Extends appcompat's menu drop-down list with hover reporting and left/right key handling.
 * onHoverEvent maps the pointer to a MenuItemImpl, skipping header rows, and tells hoverListener
 * when the hovered item changes. onKeyDown uses the two key codes fixed in the constructor to open
 * a submenu or close this menu.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.MenuItemHoverListener;
import androidx.appcompat.widget.MenuPopupWindow;

public final class MenuListView extends MenuPopupWindow.MenuDropDownListView {
	//菜单项悬停监听器
	public MenuItemHoverListener hoverListener;
	//悬停选定菜单项
	public MenuItemImpl hoveredItem;
	//收起子菜单的按键
	public final int nextKeyCode;
	//展开子菜单的按键
	public final int prevKeyCode;
	
	/**
	 * 构造函数
	 */
	public MenuListView(Context c, boolean b) {
		super(c, b);
		// Layout direction 1 is RTL, and key codes 21 and 22 are D-pad left and right, so the key
		// that opens a submenu is right in left-to-right layouts and left in right-to-left ones.
		Configuration conf = c.getResources().getConfiguration();
		//从右到左布局时交换左右方向键
		if (Build.VERSION.SDK_INT >= 17 && 1 == conf.getLayoutDirection()) {
			prevKeyCode = 21;
			nextKeyCode = 22;
		} else {
			prevKeyCode = 22;
			nextKeyCode = 21;
		}
	}
	
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		// Without a listener the event goes straight to the superclass and no item lookup is done.
		if (hoverListener != null) {
			//取得当前Adapter
			ListAdapter adapter = this.getAdapter();
			MenuBuilder importMenu;
			//当前的Adapter 头部项数量
			int headerCount;
			MenuAdapter mainAdp;
			
			if (adapter instanceof HeaderViewListAdapter) {
				//如果Adapter的类型由HeaderListViewAdapter包装，则计算数量，取得真实ADAPTER
				HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
				headerCount = headerViewListAdapter.getHeadersCount();
				mainAdp = (MenuAdapter) headerViewListAdapter.getWrappedAdapter();
			} else {
				headerCount = 0;
				mainAdp = (MenuAdapter) adapter;
			}
			// itemData stays null for action 10 (ACTION_HOVER_EXIT), so the last hovered item then
			// gets an exit call.
			MenuItemImpl itemData = null;
			
			//尝试得到事件的触发菜单项本体对象
			if (event.getAction() != 10) {
				int position = this.pointToPosition((int) event.getX(), (int) event.getY());
				// pointToPosition counts header rows, so they are subtracted: with one header and
				// the pointer on row 3, the item index is 2, while a pointer on a header gives a
				// negative index and no item.
				if (position != -1) {
					//安全性检查，防止数组越界
					position -= headerCount;
					if (position >= 0 && position < mainAdp.getCount()) {
						itemData = mainAdp.getItem(position);
					}
				}
			}
			
			MenuItemImpl hoveredItem = this.hoveredItem;
			// The exit for the old item is sent before the enter for the new one; a pointer that
			// stays on the same item sends nothing.
			if (hoveredItem != itemData) {
				importMenu = mainAdp.getAdapterMenu();
				if (hoveredItem != null) {
					this.hoverListener.onItemHoverExit(importMenu, hoveredItem);
				}
				this.hoveredItem = itemData;
				if (itemData != null) {
					this.hoverListener.onItemHoverEnter(importMenu, itemData);
				}
			}
		}
		return super.onHoverEvent(event);
	}

	/**
	 * 菜单项按键事件
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		//此处供键盘菜单项导航使用
		ListMenuItemView mv = (ListMenuItemView) getSelectedView();
		// The expand key is consumed even when the selected item has no enabled submenu.
		if (mv != null && keyCode == prevKeyCode) {
			//对子菜单进行展开
			if (mv.isEnabled() && mv.getItemData().hasSubMenu()) {
				performItemClick(mv, getSelectedItemPosition(), getSelectedItemId());
			}
			return true;
		} else if (mv != null && keyCode == nextKeyCode) {
			//取消选择并关闭菜单
			setSelection(-1);
			MenuAdapter mainAdp = (MenuAdapter) getAdapter();
			MenuBuilder importMenu = ((MenuAdapter) mainAdp).getAdapterMenu();
			// Passing false closes just this menu rather than every open menu.
			importMenu.close(false);
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	public void setHoverListener(MenuItemHoverListener listener) {
		this.hoverListener = listener;
	}
}
