package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.Toolbar;

import app.menu.MenuBuilder;
import app.menu.MenuItemImpl;
import app.menu.MenuPresenter;
import app.menu.SubMenuBuilder;
import app.view.CollapsibleActionView;

import com.welvetra.mquran.R;

import java.util.ArrayList;

public final class ToolbarMenuPresenter implements MenuPresenter {
	public MenuItemImpl expandedItem;
	public MenuBuilder menu;
	public final Toolbar toolbar;
	
	public ToolbarMenuPresenter(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void onCloseMenu(MenuBuilder menuBuilder, boolean z) {
	}

	@Override
	public final boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder) {
		return false;
	}

	@Override
	public final boolean flagActionItems() {
		return false;
	}

	/**
	 * Puts the item's action view into the toolbar and hides every other child except b_3 until
	 * collapseItemActionView restores them.
	 */
	@Override
	public final boolean expandItemActionView(MenuItemImpl menuItemImpl) {
		Toolbar toolbarLayout = this.toolbar;
		ProgressCallback progressCallback = toolbarLayout.i;
		int i = toolbarLayout.o;
		// Created on the first expand and reused on later ones.
		if (progressCallback == null) {
			toolbarLayout.i = new ProgressCallback(toolbarLayout.getContext(), null, R.attr.toolbarNavigationButtonStyle);
			toolbarLayout.i.setImageDrawable(toolbarLayout.g);
			toolbarLayout.i.setContentDescription(toolbarLayout.h_3);
			ToolbarLayoutParams toolbarLayoutParams = new ToolbarLayoutParams();
			// 112 is the vertical gravity mask and 8388611 is Gravity.START. Example: i = 0x11
			// keeps 0x10, then START is added.
			toolbarLayoutParams.gravity = (i & 112) | 8388611;
			// viewType 2 marks views that stay in the toolbar while the item is expanded.
			toolbarLayoutParams.viewType = 2;
			toolbarLayout.i.setLayoutParams(toolbarLayoutParams);
			toolbarLayout.i.setOnClickListener(new ToolbarClickListener(1, toolbarLayout));
		}
		ViewParent parent = toolbarLayout.i.getParent();
		// A view must be detached from any other parent before addView, or addView throws
		// IllegalStateException.
		if (parent != toolbarLayout) {
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(toolbarLayout.i);
			}
			toolbarLayout.addView(toolbarLayout.i);
		}
		// The item must have an action view; a null one fails at getParent.
		View actionView = menuItemImpl.getActionView();
		toolbarLayout.j = actionView;
		this.expandedItem = menuItemImpl;
		ViewParent parent2 = actionView.getParent();
		if (parent2 != toolbarLayout) {
			if (parent2 instanceof ViewGroup) {
				((ViewGroup) parent2).removeView(toolbarLayout.j);
			}
			ToolbarLayoutParams toolbarLayoutParams2 = new ToolbarLayoutParams();
			toolbarLayoutParams2.gravity = (i & 112) | 8388611;
			toolbarLayoutParams2.viewType = 2;
			toolbarLayout.j.setLayoutParams(toolbarLayoutParams2);
			toolbarLayout.addView(toolbarLayout.j);
		}
		int childCount = toolbarLayout.getChildCount();
		// Walks backwards so that removals do not shift indices still to be visited.
		while (true) {
			childCount--;
			if (childCount >= 0) {
				View childAt = toolbarLayout.getChildAt(childCount);
				if (((ToolbarLayoutParams) childAt.getLayoutParams()).viewType != 2 && childAt != toolbarLayout.b_3) {
					toolbarLayout.removeViewAt(childCount);
					toolbarLayout.F.add(childAt);
				}
			} else {
				toolbarLayout.requestLayout();
				menuItemImpl.actionViewExpanded = true;
				menuItemImpl.menu.onItemsChanged(false);
				View actionView2 = toolbarLayout.j;
				if (!(actionView2 instanceof CollapsibleActionView)) {
					return true;
				}
				((CollapsibleActionView) actionView2).onActionViewExpanded();
				return true;
			}
		}
	}

	@Override
	public final boolean collapseItemActionView(MenuItemImpl menuItemImpl) {
		Toolbar toolbarLayout = this.toolbar;
		View view2 = toolbarLayout.j;
		if (view2 instanceof CollapsibleActionView) {
			((CollapsibleActionView) view2).onActionViewCollapsed();
		}
		toolbarLayout.removeView(toolbarLayout.j);
		toolbarLayout.removeView(toolbarLayout.i);
		toolbarLayout.j = null;
		ArrayList arrayList = toolbarLayout.F;
		int size = arrayList.size();
		// Re-adds from the end of the list. Since removal ran from the last child down, this
		// restores the original child order.
		while (true) {
			size--;
			if (size >= 0) {
				toolbarLayout.addView((View) arrayList.get(size));
			} else {
				arrayList.clear();
				this.expandedItem = null;
				toolbarLayout.requestLayout();
				menuItemImpl.actionViewExpanded = false;
				menuItemImpl.menu.onItemsChanged(false);
				return true;
			}
		}
	}

	@Override
	public final void updateMenuView() {
		// Collapses the expanded item once it is no longer among the menu's direct items.
		if (this.expandedItem != null) {
			MenuBuilder menuBuilder = this.menu;
			boolean z = false;
			if (menuBuilder != null) {
				int size = menuBuilder.size();
				int i = 0;
				while (true) {
					if (i < size) {
						if (this.menu.getItem(i) == this.expandedItem) {
							z = true;
							break;
						}
						i++;
					} else {
						break;
					}
				}
			}
			if (!z) {
				collapseItemActionView(this.expandedItem);
			}
		}
	}

	@Override
	public final void initForMenu(Context context, MenuBuilder menuBuilder) {
		MenuBuilder menuBuilder2;
		MenuItemImpl menuItemImpl = this.expandedItem;
		// Any item expanded in the previous menu is collapsed before the new menu replaces it.
		if (!(menuItemImpl == null || (menuBuilder2 = this.menu) == null)) {
			menuBuilder2.collapseItem(menuItemImpl);
		}
		this.menu = menuBuilder;
	}
}
