/*
 * Lets a Toolbar show one menu item's action view in place of its other children.
 * expandItemActionView adds a collapse button and the action view and moves every other child
 * except ActionMenuView into hiddenViews; collapseItemActionView undoes this and adds those
 * children back. updateMenuView and initForMenu collapse the expanded item when it leaves the menu
 * or the menu is replaced. The remaining MenuPresenter calls do nothing or return empty values.
 */
package app.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.view.CollapsibleActionView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import com.welvetra.mquran.R;

import java.util.ArrayList;

public final class ToolbarMenuPresenter implements MenuPresenter {
	/**
	 * expandedItem, expandedActionView and hiddenViews describe a single expansion;
	 * collapseItemActionView clears all three.
	 */
	public MenuItemImpl expandedItem;
	public MenuBuilder menu;
	public final Toolbar toolbar;
	// Toolbar keeps its collapse button, expanded view and hidden children private, so this
	// presenter holds them.
	public AppCompatImageButton collapseButton;
	public View expandedActionView;
	public final ArrayList hiddenViews = new ArrayList();
	
	public ToolbarMenuPresenter(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void onCloseMenu(MenuBuilder menuBuilder, boolean z) {
	}

	@Override
	public final boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder) {
		// Returning false means this presenter takes no part in opening submenus.
		return false;
	}

	@Override
	public final boolean flagActionItems() {
		return false;
	}

	/**
	 * Puts the item's action view into the toolbar and hides every other child except the menu view until
	 * collapseItemActionView restores them.
	 */
	@Override
	public final boolean expandItemActionView(MenuBuilder menuBuilder, MenuItemImpl menuItemImpl) {
		Toolbar toolbarLayout = this.toolbar;
		// Toolbar's buttonGravity is private; 48 (Gravity.TOP) is its default.
		int i = 48;
		// The collapse button is built once and reused by later expansions; collapsing only
		// removes it from the toolbar.
		if (this.collapseButton == null) {
			this.collapseButton = new AppCompatImageButton(toolbarLayout.getContext(), null, R.attr.toolbarNavigationButtonStyle);
			this.collapseButton.setImageDrawable(toolbarLayout.getCollapseIcon());
			this.collapseButton.setContentDescription(toolbarLayout.getCollapseContentDescription());
			ToolbarLayoutParams toolbarLayoutParams = new ToolbarLayoutParams();
			// 112 is Gravity.VERTICAL_GRAVITY_MASK and 8388611 is Gravity.START, so 48 gives
			// TOP|START. viewType 2 marks views this presenter added, which the hiding loop below
			// skips.
			toolbarLayoutParams.gravity = (i & 112) | 8388611;
			toolbarLayoutParams.viewType = 2;
			this.collapseButton.setLayoutParams(toolbarLayoutParams);
			this.collapseButton.setOnClickListener(new ToolbarClickListener(1, toolbarLayout));
		}
		ViewParent parent = this.collapseButton.getParent();
		// A view can have only one parent, so the button is detached from any other parent before
		// it is added to the toolbar.
		if (parent != toolbarLayout) {
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(this.collapseButton);
			}
			toolbarLayout.addView(this.collapseButton);
		}
		// Requires an item that has an action view, since its parent is read next.
		View actionView = menuItemImpl.getActionView();
		this.expandedActionView = actionView;
		this.expandedItem = menuItemImpl;
		ViewParent parent2 = actionView.getParent();
		if (parent2 != toolbarLayout) {
			if (parent2 instanceof ViewGroup) {
				((ViewGroup) parent2).removeView(this.expandedActionView);
			}
			ToolbarLayoutParams toolbarLayoutParams2 = new ToolbarLayoutParams();
			toolbarLayoutParams2.gravity = (i & 112) | 8388611;
			toolbarLayoutParams2.viewType = 2;
			this.expandedActionView.setLayoutParams(toolbarLayoutParams2);
			toolbarLayout.addView(this.expandedActionView);
		}
		int childCount = toolbarLayout.getChildCount();
		// Children are walked from the last index down, so removeViewAt does not shift the ones
		// not yet visited. Every child must carry ToolbarLayoutParams for the cast to succeed.
		// hiddenViews ends up in reverse child order, for example [C, B, A] for children A, B, C.
		while (true) {
			childCount--;
			if (childCount >= 0) {
				View childAt = toolbarLayout.getChildAt(childCount);
				if (((ToolbarLayoutParams) childAt.getLayoutParams()).viewType != 2 && !(childAt instanceof ActionMenuView)) {
					toolbarLayout.removeViewAt(childCount);
					this.hiddenViews.add(childAt);
				}
			} else {
				toolbarLayout.requestLayout();
				menuItemImpl.setActionViewExpanded(true);
				View actionView2 = this.expandedActionView;
				// A CollapsibleActionView is told it expanded only after it is in the toolbar and
				// the item is marked expanded.
				if (!(actionView2 instanceof CollapsibleActionView)) {
					return true;
				}
				((CollapsibleActionView) actionView2).onActionViewExpanded();
				return true;
			}
		}
	}

	@Override
	public final boolean collapseItemActionView(MenuBuilder menuBuilder, MenuItemImpl menuItemImpl) {
		Toolbar toolbarLayout = this.toolbar;
		View view2 = this.expandedActionView;
		// The action view is told it is collapsing while still attached, before it is removed.
		if (view2 instanceof CollapsibleActionView) {
			((CollapsibleActionView) view2).onActionViewCollapsed();
		}
		toolbarLayout.removeView(this.expandedActionView);
		toolbarLayout.removeView(this.collapseButton);
		this.expandedActionView = null;
		ArrayList arrayList = this.hiddenViews;
		int size = arrayList.size();
		// Adding from the end of hiddenViews undoes the reversal: [C, B, A] is added as A, B, C,
		// in their first order. Each is appended after the views still in the toolbar, such as the
		// ActionMenuView.
		while (true) {
			size--;
			if (size >= 0) {
				toolbarLayout.addView((View) arrayList.get(size));
			} else {
				arrayList.clear();
				this.expandedItem = null;
				toolbarLayout.requestLayout();
				menuItemImpl.setActionViewExpanded(false);
				return true;
			}
		}
	}

	@Override
	public final void updateMenuView(boolean cleared) {
		// Collapses the expanded item when it is no longer a direct item of the current menu, or
		// when there is no menu; items are compared by identity. For example, after the expanded
		// item is removed from the menu, the scan finds no match and the action view is collapsed.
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
				collapseItemActionView(this.menu, this.expandedItem);
			}
		}
	}

	@Override
	public final MenuView getMenuView(ViewGroup root) {
		// This presenter supplies no menu view of its own.
		return null;
	}

	@Override
	public final void setCallback(MenuPresenter.Callback callback) {
	}

	@Override
	public final int getId() {
		return 0;
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		return null;
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state) {
	}

	@Override
	public final void initForMenu(Context context, MenuBuilder menuBuilder) {
		MenuBuilder menuBuilder2;
		MenuItemImpl menuItemImpl = this.expandedItem;
		// When a new menu is attached while an item is expanded, the old menu is asked to collapse
		// that item before the reference is replaced.
		if (!(menuItemImpl == null || (menuBuilder2 = this.menu) == null)) {
			menuBuilder2.collapseItemActionView(menuItemImpl);
		}
		this.menu = menuBuilder;
	}
}
