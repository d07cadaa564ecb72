/*
 * One class that serves many listener and callback roles. The kind field picks the role and target
 * holds the object that role works on, such as a menu presenter, a cascading popup, a layout, an
 * activity, a list listener, a fragment, a logger or a download client. Each method casts target
 * to the type its role expects, so calling a method outside its role fails with a
 * ClassCastException. Some constructors set both fields directly; others derive the target or
 * configure the given object.
 */
package app.menu;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.AppHelpers;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.Filterable;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.BaseMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.MenuItemHoverListener;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;

import app.reader.PlaybackCompletionListener;

import app.review.PartFragment;
import app.ui.LoadListener;

import app.ui.entity.Entity;
import app.ui.entity.EntityListFragment;

import app.util.ExpansionUtils;
import directory.DirectoryMode;
import app.dialog.DialogClickListener;

import app.download.DownloadClient;

import app.log.Logger;

import net.sf.talmetec.entities.ViewConversation;
import net.sf.talmetec.entities.web.AndroidWebServerActivity;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

import java.io.File;

public final class PagesMenuCallback implements MenuItemHoverListener, MenuPresenter.Callback, MenuBuilder.Callback, ActionMenuView.OnMenuItemClickListener,
        Toolbar.OnMenuItemClickListener, OnApplyWindowInsetsListener, HttpRequestInterceptor, ActionMode.Callback, SearchView.OnQueryTextListener, Logger {

    /**
     * Role tag; onQueryTextChange is the only method shown that reads it.
     */
    public int kind;
    /**
     * Role-specific object; null for the no-argument and SwipeDismissBehavior constructors.
     */
    public Object target;

    public PagesMenuCallback() {
        kind = 18;
    }

    public PagesMenuCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        // Closing a submenu also closes its root, so the whole cascade goes away together.
        if (menuBuilder instanceof SubMenuBuilder) {
            menuBuilder.getRootMenu().close(false);
        }
        // Target here is a BaseMenuPresenter, and its own callback is told after the close.
        MenuPresenter.Callback callback = ((BaseMenuPresenter) this.target).getCallback();
        if (callback != null) {
            callback.onCloseMenu(menuBuilder, allMenusAreClosing);
        }
    }

    @Override
    public final void onMenuModeChange(MenuBuilder subMenu) {
        // ActionMenuView keeps its MenuBuilder.Callback private; this role's target is that callback.
        MenuBuilder.Callback menuBuilderCallback = (MenuBuilder.Callback) this.target;
        if (menuBuilderCallback != null) {
            menuBuilderCallback.onMenuModeChange(subMenu);
        }
    }

    @Override
    public final boolean onOpenSubMenu(MenuBuilder subMenu) {
        boolean selected = false;
        // A null submenu returns false before the target is touched.
        if (subMenu == null) {
            return false;
        }
        ((MenuPresenter) this.target).getClass();
        // The presenter's callback decides; without one the submenu is reported as not opened.
        MenuPresenter.Callback callback = ((BaseMenuPresenter) this.target).getCallback();
        if (callback != null) {
            selected = callback.onOpenSubMenu(subMenu);
        }
        return selected;
    }

    public final void addOverlayView(View view) {
        ((ViewGroupOverlay) this.target).add(view);
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Starts true and ends up as the inverse of setWillNotDraw's argument.
        boolean needsDraw = true;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
        WindowInsetsCompat lastInsets = coordinatorLayout.getLastWindowInsets();
        int i = Build.VERSION.SDK_INT;
        // Changed only when the new insets differ from the last ones by reference and by equals;
        // identical or equal insets skip all work.
        boolean changed = (i >= 19 ? lastInsets != insets && (lastInsets == null || !lastInsets.equals(insets)) : lastInsets != insets && (lastInsets == null || !lastInsets.equals(insets))) ? needsDraw : false;
        if (changed) {
            // The background is drawn only for a positive top inset. Drawing stays enabled while
            // either that or a view background exists.
            // CoordinatorLayout's own insets listener stores the insets and the flag (both private).
            boolean drawBackground = insets != null && insets.getSystemWindowInsetTop() > 0;
            // Example: top inset 0 and no background leaves needsDraw false, so
            // setWillNotDraw(true) skips drawing.
            if (!drawBackground && coordinatorLayout.getBackground() == null) {
                needsDraw = false;
            }
            coordinatorLayout.setWillNotDraw(!needsDraw);
            if (!insets.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View childAt = coordinatorLayout.getChildAt(index);
                    if (ViewCompat.getFitsSystemWindows(childAt)) {
                        if (((CoordinatorLayout.LayoutParams) childAt.getLayoutParams()).getBehavior() != null && insets.isConsumed()) {
                            break;
                        }
                    }
                }
            }
            // A layout pass is requested after every change, and the insets are returned
            // unconsumed.
            coordinatorLayout.requestLayout();
        }
        return insets;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every click on the recording action mode is logged before it is handled.
        AppHelpers.debug("PAGE", "Action mode " + mode + " Item " + item);
        // Record opens an external sound recorder for a result, then shows only pause.
        if (item.getItemId() == R.id.menu_record) {
            Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            // Checked first so that a device without a recorder gets a warning instead of an
            // exception.
            if (AppHelpers.hasActivityFor((PagesActivity) this.target, intent)) {
                ((PagesActivity) this.target).startActivityForResult(intent, 6587);
                ((PagesActivity) this.target).actionMenu.findItem(R.id.menu_record).setVisible(false);
                ((PagesActivity) this.target).actionMenu.findItem(R.id.menu_play).setVisible(false);
                ((PagesActivity) this.target).actionMenu.findItem(R.id.menu_pause).setVisible(true);
            } else {
                AppHelpers.toastWarning((PagesActivity) this.target, R.string.please_install_audio_recoder);
            }
            return true;
        }
        if (item.getItemId() == R.id.menu_play) {
            // Play needs a recording; without one only a warning is shown.
            if (((PagesActivity) this.target).recordingUri != null) {
                if (((PagesActivity) this.target).mediaPlayer != null) {
                    // Stop and release sit in separate try blocks, so a failing stop still lets
                    // release run.
                    try {
                        ((PagesActivity) this.target).mediaPlayer.stop();
                    } catch (Exception e) {
                    }
                    try {
                        ((PagesActivity) this.target).mediaPlayer.release();
                    } catch (Exception e) {
                    }
                }
                PagesActivity pagesActivity = (PagesActivity) this.target;
                // The old player is replaced; create returns null when the recording cannot be
                // opened.
                pagesActivity.mediaPlayer = MediaPlayer.create(pagesActivity, pagesActivity.recordingUri);
                // A recording that can no longer be opened gives no player: the same message as
                // without a recording.
                if (pagesActivity.mediaPlayer == null) {
                    AppHelpers.toastWarning(pagesActivity, R.string.no_audio_file);
                    return true;
                }
                ((PagesActivity) this.target).mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
                ((PagesActivity) this.target).mediaPlayer.start();
                ((PagesActivity) this.target).actionMenu.findItem(R.id.menu_record).setVisible(false);
                ((PagesActivity) this.target).actionMenu.findItem(R.id.menu_play).setVisible(false);
                ((PagesActivity) this.target).actionMenu.findItem(R.id.menu_pause).setVisible(true);
            } else {
                AppHelpers.toastWarning((PagesActivity) this.target, R.string.no_audio_file);
            }
            return true;
        } else if (item.getItemId() != R.id.menu_pause) {
            return false;
        } else {
            // Pause works without a player too and brings record and play back; pause itself stays
            // visible.
            MediaPlayer mediaPlayer = ((PagesActivity) this.target).mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            ((PagesActivity) this.target).actionMenu.findItem(R.id.menu_record).setVisible(true);
            ((PagesActivity) this.target).actionMenu.findItem(R.id.menu_play).setVisible(true);
            return true;
        }
    }

    @Override
    public final void onItemHoverEnter(MenuBuilder menu, MenuItem item) {
        ((CascadingMenuPopup) this.target).handler.removeCallbacksAndMessages(null);
        // Linear search for the hovered menu's index in showingMenus; -1 when it is not there.
        int size = ((CascadingMenuPopup) this.target).showingMenus.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                i = -1;
                break;
            } else if (menu == ((CascadingMenuInfo) ((CascadingMenuPopup) this.target).showingMenus.get(i)).menu) {
                break;
            } else {
                i++;
            }
        }
        if (i != -1) {
            // Example: showing menus A, B, C and a hover in B gives i = 1 and next = 2, so C is
            // closed before B's item opens its submenu.
            int next = i + 1;
            // Uses the menu as the token so onItemHoverExit can cancel just this task; it runs 200
            // ms after the hover.
            MenuActionTask menuActionTask = new MenuActionTask(this, next < ((CascadingMenuPopup) this.target).showingMenus.size() ? (CascadingMenuInfo) ((CascadingMenuPopup) this.target).showingMenus.get(next) : null, item, menu, 0);
            ((CascadingMenuPopup) this.target).handler.postAtTime(menuActionTask, menu, SystemClock.uptimeMillis() + 200);
        }
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
        // The inflated menu is stored on the activity because onActionItemClicked toggles its
        // items later.
        mode.getMenuInflater().inflate(R.menu.mediarecord_context_menu, menu);
        ((PagesActivity) this.target).actionMenu = menu;
        menu.findItem(R.id.menuIndicator);
        ((PagesActivity) this.target).getClass();
        // All three items start visible; clicks narrow them down.
        menu.findItem(R.id.menu_record).setVisible(true);
        menu.findItem(R.id.menu_play).setVisible(true);
        menu.findItem(R.id.menu_pause).setVisible(true);
        // True lets the action mode start.
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        boolean handled = false;
        // The list toolbar's listener (a LoadListener whose owner is the EntityListFragment) is the
        // target; Toolbar and ActionMenuView pass the click on through onMenuItemClick.
        Object clickListener = this.target;
        if (clickListener != null) {
            LoadListener toolbarListener = (LoadListener) clickListener;
            boolean result;
            if (toolbarListener != null) {
                LoadListener listHandler = toolbarListener;
                // Export offers three CSV variants only when the share directory exists and is
                // writable.
                if (menuItem.getItemId() == R.id.list_base_layout_exportItems) {
                    EntityListFragment fragment = (EntityListFragment) listHandler.owner;
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireActivity());
                    File exportDirectory = fragment.shareDir;
                    if (exportDirectory != null && exportDirectory.canWrite()) {
                        String[] formats = {fragment.getResources().getString(R.string.csv_format_dotcomma),
                                fragment.getResources().getString(R.string.csv_format_comma),
                                fragment.getResources().getString(R.string.csv_format_tab)};
                        builder.setTitle(R.string.list_base_layout_chooseformat);
                        // Initial checked index -1 means no format is preselected; the choice goes
                        // to DialogClickListener.
                        DialogClickListener dialogClickListener = new DialogClickListener(4, fragment);
                        builder.setSingleChoiceItems(formats, -1, dialogClickListener);
                        builder.show();
                    } else {
                        // An unwritable or missing directory gets an explanatory dialog instead.
                        builder.setTitle(R.string.list_unable_toexport);
                        builder.setMessage(R.string.list_unable_toexport_details);
                        builder.show();
                    }
                    result = true;
                } else if (menuItem.getItemId() == R.id.list_base_layout_createItem) {
                    // Prepares the fragment before launching the editor with the filter's class
                    // name and the ads class.
                    ExpansionUtils.prepare(listHandler.owner);
                    FragmentActivity activity = ((EntityListFragment) listHandler.owner).requireActivity();
                    EntityListFragment fragment = (EntityListFragment) listHandler.owner;
                    String name = fragment.filter.getClass().getName();
                    EntityListFragment current = (EntityListFragment) listHandler.owner;
                    ViewConversation.launch(activity, fragment, name, current.filter, current.adsClass, DirectoryMode.EDIT_DIRECTY);
                    result = true;
                } else if (menuItem.getItemId() == R.id.list_base_layout_enableHTTPServer) {
                    FragmentActivity activity = ((EntityListFragment) listHandler.owner).requireActivity();
                    Entity filter = ((EntityListFragment) listHandler.owner).filter;
                    // The list's filter is passed under the "FILTER" extra, with a fixed request
                    // code.
                    Intent intent = new Intent(activity, AndroidWebServerActivity.class);
                    intent.putExtra("FILTER", filter);
                    activity.startActivityForResult(intent, 48754);
                    result = true;
                } else if (menuItem.getItemId() != R.id.list_base_layout_importItems) {
                    result = false;
                } else {
                    Fragment fragment = (EntityListFragment) listHandler.owner;
                    // Import tries the document picker first.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    if (AppHelpers.hasActivityFor(fragment.requireActivity(), intent)) {
                        fragment.startActivityForResult(intent, 42);
                    } else {
                        // Falls back to GET_CONTENT when nothing handles OPEN_DOCUMENT; both use
                        // request code 42, so the fragment sees one result path.
                        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        contentIntent.setType("*/*");
                        fragment.startActivityForResult(contentIntent, 42);
                    }
                    result = true;
                }
            } else {
                result = false;
            }
            if (result) {
                handled = true;
            }
        }
        return handled;
    }

    /** The list toolbar's click (kind 16, target the list's LoadListener). */
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // No MenuBuilder is needed because onMenuItemSelected only reads the item.
        return onMenuItemSelected(null, menuItem);
    }

    /** Kinds 15 (PartFragment) and 17 (EntityListFragment): the filter box filters the fragment's adapter. */
    @Override
    public final boolean onQueryTextChange(String text) {
        // Every kind other than 15 is cast to EntityListFragment.
        Filterable adapter = kind == 15 ? ((PartFragment) this.target).adapter : ((EntityListFragment) this.target).adapter;
        // Android's Filter runs the filtering asynchronously and publishes the result to the
        // adapter.
        adapter.getFilter().filter(text);
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String text) {
        // Submit filters the same way as typing.
        onQueryTextChange(text);
        // false lets the SearchView go on with its own submit (the searchable activity).
        return false;
    }

    /**
     * Target is the ViewGroupOverlay set by the ViewGroup constructor.
     */
    public final void removeOverlayView(View view) {
        ((ViewGroupOverlay) this.target).remove(view);
    }

    @Override
    public final void onItemHoverExit(MenuBuilder menu, MenuItem item) {
        ((CascadingMenuPopup) this.target).handler.removeCallbacksAndMessages(menu);
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
        // False tells the action mode that the menu was not updated.
        return false;
    }

    @Override
    public final void println(int priority, String tag, String message, Throwable throwable, Object... objects) {
        String str;
        // A null message is logged as an empty string rather than formatted.
        if (message == null) {
            str = "";
        } else {
            // Formatting happens only when arguments exist, so a message with a literal % and no
            // args is left untouched.
            str = objects.length > 0 ? String.format(message, objects) : message;
        }
        StringBuilder sb = new StringBuilder(str);
        if (throwable != null) {
            // The stack trace goes on a new line after the message.
            sb.append("\n" + Log.getStackTraceString(throwable));
        }
        Log.println(priority, tag, sb.toString());
        // Loggers chain through target; the next one gets the raw message and arguments and
        // formats them itself. A null target ends the chain.
        Logger next = (Logger) this.target;
        if (next != null) {
            next.println(priority, tag, message, throwable, objects);
        }
    }

    public final void refreshList() {
        ((EntityListFragment) this.target).adapter.refreshCursor();
    }

    @Override
    public final void process(HttpRequest request, HttpContext httpContext) {
        // The request is left unchanged; the cast and getClass() throw if target is not a non-null
        // DownloadClient.
        DownloadClient client = (DownloadClient) this.target;
        client.getClass();
    }

    public PagesMenuCallback(ViewGroup group) {
        kind = 8;
        // Keeps the group's overlay, which addOverlayView and removeOverlayView use.
        target = group.getOverlay();
    }

    public PagesMenuCallback(DownloadClient client) {
        // Kind 12 is the DownloadClient role used by process.
        this(12, client);
    }

    public PagesMenuCallback(SwipeDismissBehavior behavior) {
        kind = 10;
        behavior.getClass();
        // Clamping to [0, 1] leaves 0.1 and 0.6 as they are; the fading runs between those
        // fractions of the swipe.
        behavior.setStartAlphaSwipeDistance(Math.min(Math.max(0.0F, 0.1F), 1.0F));
        behavior.setEndAlphaSwipeDistance(Math.min(Math.max(0.0F, 0.6F), 1.0F));
        // This role keeps no target; it only configures the behavior.
        behavior.setSwipeDirection(0);
    }

}
