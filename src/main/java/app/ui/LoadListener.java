package app.ui;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.welvetra.mquran.R;

import app.dialog.DialogClickListener;
import app.ui.entity.EntityListFragment;
import directory.DirectoryMode;
import net.sf.talmetec.entities.ViewConversation;
import net.sf.talmetec.entities.web.AndroidWebServerActivity;

/**
 * A pair (owner, value). As the entity layer's save callback it holds (finder, entity). With an
 * EntityListFragment as owner it is the list toolbar's command handler (export, create, HTTP
 * server and import) and the listener of its filter box.
 */
public final class LoadListener implements Toolbar.OnMenuItemClickListener, SearchView.OnQueryTextListener {
    public final Object owner;
    public final Object value;

    public LoadListener(Object owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        EntityListFragment fragment = (EntityListFragment) owner;
        int id = item.getItemId();
        if (id == R.id.list_base_layout_exportItems) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            if (fragment.shareDir != null && fragment.shareDir.canWrite()) {
                String[] formats = {fragment.getString(R.string.csv_format_dotcomma),
                        fragment.getString(R.string.csv_format_comma), fragment.getString(R.string.csv_format_tab)};
                builder.setTitle(R.string.list_base_layout_chooseformat);
                builder.setSingleChoiceItems(formats, -1, new DialogClickListener(4, fragment));
            } else {
                builder.setTitle(R.string.list_unable_toexport);
                builder.setMessage(R.string.list_unable_toexport_details);
            }
            builder.show();
            return true;
        } else if (id == R.id.list_base_layout_createItem) {
            ViewConversation.launch(fragment.getActivity(), fragment, fragment.filter.getClass().getName(),
                    fragment.filter, fragment.adsClass, DirectoryMode.EDIT_DIRECTY);
            return true;
        } else if (id == R.id.list_base_layout_enableHTTPServer) {
            Intent intent = new Intent(fragment.getActivity(), AndroidWebServerActivity.class);
            intent.putExtra("FILTER", fragment.filter);
            fragment.getActivity().startActivityForResult(intent, 48754);
            return true;
        } else if (id == R.id.list_base_layout_importItems) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            if (!android.support.v4.media.a_2.u0(fragment.getActivity(), intent)) {
                intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            }
            fragment.startActivityForResult(intent, 42);
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        ((EntityListFragment) owner).adapter.getFilter().filter(text);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        return onQueryTextChange(text);
    }
}
