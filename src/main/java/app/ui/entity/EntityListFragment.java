/*
 * Shows a RecyclerView list of stored entities that match a filter entity passed in the fragment
 * arguments, with a toolbar, a header, a search box and CSV export. onCreateView reads the
 * arguments, builds an EntityFilterAdapter over the filter, and hands this fragment to the
 * toolbar, search and import listeners. Activity results either offer to import a picked file or
 * refresh the adapter's cursor. onDestroyView closes that cursor.
 */
package app.ui.entity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.AppHelpers;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ads.AdsRegistry;
import app.list.CursorListAdapter;
import app.list.EntityCursorIterator;
import app.list.DividerItemDecoration;
import app.reader.ShareDialogListener;
import app.menu.PagesMenuCallback;
import app.ui.LoadListener;
import com.welvetra.mquran.R;
import directory.DirectoryMode;
import export.ExportFormat;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Fragment that lists the entities matching a filter
 */
public final class EntityListFragment extends Fragment {
    /**
     * Set from the FILTER argument in onCreateView. It must be present, because it drives the
     * adapter, the header, the invalidate call and the fallback toolbar title.
     */
    public Entity filter;
    /**
     * Loaded by name from the ADS argument. It stays null when that argument is absent, and keeps
     * the loaded class even if creating an instance afterwards fails.
     */
    public Class adsClass;

    public File shareDir;

    public static final int	NO_FLAG						= 0;
    public EntityFilterAdapter adapter;
    public RecyclerView listView;
    public EditorOption[] options;
    public String title;

    /**
     * Writes every adapter row as CSV, in the format given by callback, to filename inside the
     * export directory. The directory is looked up again on each call and stored in
     * AppHelpers.exportDir. If it is missing or not writable, a dialog is shown and nothing is
     * written. A failure while writing is printed and shown as a toast.
     */
    public final void shareToFile(final FragmentActivity context, final String filename, ExportFormat callback) {
        AppHelpers.exportDir = AppHelpers.getExportDir(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (AppHelpers.exportDir == null || ! AppHelpers.exportDir.canWrite()) {
            builder.setTitle(R.string.unable_toshare);
            builder.setMessage(R.string.unable_toshare_details);
            builder.show();
            return;
        }
        try {
            final File exportfile = new File(AppHelpers.exportDir, filename);
            exportfile.deleteOnExit();

            AppHelpers.writeCsv(new FileOutputStream(exportfile), callback, new EntityCursorIterator(adapter), adapter.getItemCount(), null);
        } catch (Exception e) {
            e.printStackTrace();
            AppHelpers.toast(1, context, "", e, 1);
        }
    }

    /** Handles activity results */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the import file picker
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                // Both buttons share one listener. A request-42 result with null data does
                // nothing, and a request-42 result that is not RESULT_OK also skips the refresh
                // below, since that branch needs RESULT_OK too.
                ShareDialogListener importListener = new ShareDialogListener(this, uri, 2);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.list_importOption, "" + uri));
                builder.setPositiveButton(R.string.list_importOption_replace, importListener);
                builder.setNegativeButton(R.string.list_importOption_append, importListener);
                builder.show();
            }
        } else if (resultCode == Activity.RESULT_OK){
            // Any other request that returns RESULT_OK re-runs the adapter's query, so the list
            // reflects changes made while the launched activity was open.
            adapter.refreshCursor();
        }

    }

    /**
     * Valid arguments:
     * FILTER = the entity used as filter
     * MODE = the directory mode
     * OPTIONS = array of EditorOption
     * ADS = class name of the ad network
     * TITLE = toolbar title
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Request an options menu and invalidate the host's panel menu
        setHasOptionsMenu(true);

        // Read default values
        Bundle arguments = getArguments();
        filter = (Entity) arguments.getParcelable("FILTER");
        DirectoryMode mode = (DirectoryMode) arguments.getSerializable("MODE");
        options = (EditorOption[]) arguments.getSerializable("OPTIONS");
        String adsClassName = arguments.getString("ADS");
        title = arguments.getString("TITLE");

        if (adsClassName != null) {
            try {
                adsClass = Class.forName(adsClassName);
                AdsRegistry.register(adsClass.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Render view
        FragmentActivity context = getActivity();
        View conversationsView = inflater.inflate(R.layout.listconversation_layout, container, false);

        // Setup list view
        RecyclerView view = conversationsView.findViewById(R.id.list_base_layout_list);
        view.setLayoutManager(new LinearLayoutManager(context));

        adapter = new EntityFilterAdapter(this, context, (Entity) filter, mode);

        // view and listView come from the same id, so the layout manager and the adapter end up on
        // one RecyclerView.
        listView = conversationsView.findViewById(R.id.list_base_layout_list);
        final DividerItemDecoration dividers = new DividerItemDecoration(context);
        listView.addItemDecoration(dividers);
        listView.setAdapter(adapter);

        // Setup header
        LinearLayout headerView = (LinearLayout) conversationsView.findViewById(R.id.list_base_layout_list_header);
        LayoutInflater headerInflater;
        View header;
        // A layout with a header container uses it directly and passes a null inflater. Otherwise
        // an item layout is inflated against the list, without attaching it, and serves as the
        // header.
        if (headerView == null) {
            headerInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            header = headerInflater.inflate(R.layout.listconversation_item_layout, listView, false);
        } else {
            header = headerView;
            headerInflater = null;
        }

        AppHelpers.setupHeader(context, headerInflater, header, filter, true, adapter);

        // Refresh subentities
        DatabaseManager.getInstance().invalidate(filter);

        // Setup main layout
        Toolbar toolbar = conversationsView.findViewById(R.id.toolbar);
        if (title != null)
            toolbar.setTitle(title);
        else
            toolbar.setTitle(filter.getClass().getSimpleName());

        // Propagate subset of menu options to action bar
        if (options != null) {
            for (EditorOption option : options) {
                // Any option whose ordinal is 0 hides the host's support action bar, leaving the
                // fragment's own toolbar. The host must be an AppCompatActivity for this cast.
                if (option.ordinal() == 0) {
                    // Hide the host's action bar
                    ActionBar bar = ((AppCompatActivity) context).getSupportActionBar();
                    if (bar != null) {
                        bar.hide();
                    }
                }
            }
        }

        // Access options menu
        toolbar.setOnMenuItemClickListener(new LoadListener(this, null));
        toolbar.inflateMenu(R.menu.listconversation_menu);

        // Register SearchView if available
        MenuItem searchFilter = toolbar.getMenu().findItem(R.id.list_base_layout_filter);
        // findItem must find the filter item in listconversation_menu. Its action view may still
        // be null, in which case search is not wired.
        SearchView searchView = (SearchView) searchFilter.getActionView();

        // Assumes current activity is the searchable activity
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(context.getComponentName()));
            PagesMenuCallback queryTextListener = new PagesMenuCallback(17, this);
            searchView.setOnQueryTextListener(queryTextListener);
        }

        // Setup backup dir
        // Captured when the view is created. shareToFile looks the directory up again on its own.
        shareDir = AppHelpers.getExportDir(context);

        return conversationsView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The adapter's cursor is closed when the view goes away; a later onCreateView builds a
        // new adapter.
        if (adapter != null && (((CursorListAdapter) adapter).cursor != null)) {
            ((CursorListAdapter) adapter).cursor.close();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }


}
