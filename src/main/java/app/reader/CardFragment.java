/*
 * Builds a grid of cards in one of two forms, chosen by mode. With 0 it is a reciter picker: its
 * cards come from the expansion sources for the volume that holds the selected reciter's page, and
 * a tap returns the chosen key, or MUTE, to the hosting activity and finishes it. Any other mode
 * lists the stored contexts, seeding defaults when none exist, and then four fixed cards: help,
 * FAQ, bookmarks and manage. buildCards makes the list in both forms, and onActivityResult calls
 * it again to refill the adapter's items in place.
 */
package app.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.database.AppPreferences;
import app.database.ReciterCatalog;
import directory.DirectoryMode;
import app.expansion.ExpansionSource;
import app.expansion.ExpansionStorage;
import app.index.Page;
import app.index.Volume;
import app.quran.position.ContextTable;
import app.quran.position.NavEntry;
import app.review.CardAdapter;
import app.review.CardViewHolder;
import app.review.DivisionMode;
import app.ui.entity.DatabaseManager;
import android.support.v4.media.AppHelpers;
import android.util.Log;
import android.widget.Toast;
import webview.ItemData;
import webview.ItemEntry;

import com.welvetra.mquran.BookmarkActivity;
import com.welvetra.mquran.ChooseReciterActivity;
import com.welvetra.mquran.PartsActivity;
import com.welvetra.mquran.R;

import java.util.ArrayList;
import java.util.TreeSet;

import net.sf.talmetec.entities.ListConversation;
import net.sf.talmetec.gui.SimpleWebView;

public final class CardFragment extends Fragment implements View.OnClickListener{

    /**
     * onCreate replaces this with the value read back from the arguments. 0 selects the reciter
     * picker.
     */
    public int mode;
    /**
     * In the non-zero modes this holds the inflated card_fragment_main view, which setupGrid
     * searches for the grid. In mode 0, onCreateView never sets it, yet buildCards casts it to
     * View.OnClickListener for each card's alternate listener, so it must then be a listener or
     * null.
     */
    public Object rootView;
    /**
     * Both onCreateView paths set this. onActivityResult edits its items list directly, so it must
     * exist before a result arrives.
     */
    public CardAdapter adapter;
    /**
     * Any int is accepted. Only 0 gets its own branch in onCreateView, onClick and buildCards, and
     * only 1 reacts in onActivityResult; other values act like 1 everywhere else.
     */
    public CardFragment(int mode) {
        switch (mode){
            default:
                this.mode = mode;
        }
        // The mode is kept as an argument too, so a fragment rebuilt by the framework gets it back.
        Bundle arguments = new Bundle();
        arguments.putInt("mode", mode);
        setArguments(arguments);
    }

    /** Used by the fragment manager on recreation; onCreate reads the mode from the arguments. */
    public CardFragment() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The mode is restored from the arguments on every creation. requireArguments throws when
        // no arguments were supplied, as with the bare constructor used directly.
        mode = requireArguments().getInt("mode");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v;
        // Mode 0 returns its view without storing it in rootView. Other modes keep the view in
        // rootView before calling setupGrid, which looks up the grid through it.
        switch (mode){
            case 0:
                v = inflater.inflate(R.layout.fragment_choose_reciter, container, false);
                requireContext(); ReciterCatalog.getInstance().getClass();
                String[] reciterNames = ReciterCatalog.getReciterNames();
                // Providers are loaded for every catalog reciter name before buildCards asks the
                // catalog for the parts of the current volume.
                ExpansionStorage.getInstance(requireContext()).loadProviders(requireContext(), reciterNames);
                ArrayList<ItemEntry> cards = buildCards();
                CardAdapter adapter = new CardAdapter(getActivity(), cards, 1);
                this.adapter = adapter;
                GridView gridView = (GridView) v.findViewById(R.id.reciter_grid_card);
                // If the layout lacks the grid, the adapter is still kept in the field but is
                // never attached.
                if (gridView != null) {
                    gridView.setAdapter(adapter);
                }
                return v;
            default:
                v = inflater.inflate(R.layout.card_fragment_main, container, false);
                this.rootView = v;
                // setupGrid depends on rootView being assigned just above.
                setupGrid();
        }
        return (View) rootView;
    }

    @Override
    public void onClick(View v) {
        switch (mode){
            case 0:
                // The clicked view's tag must be a CardViewHolder. Its item's data tag holds the
                // ExpansionSource set in buildCards, and a null tag is sent back as MUTE.
                CardViewHolder c = (CardViewHolder) v.getTag();
                Intent data = new Intent();
                ExpansionSource source = (ExpansionSource) c.item.data.tag;
                if(source == null){
                    data.putExtra("SELECTION", "MUTE");
                }else{
                    data.putExtra("SELECTION",source.key);
                }
                // The selection goes back to the caller as RESULT_OK, and the hosting activity is
                // closed at once.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                break;
            default:

                ItemEntry item1 = ((CardViewHolder) v.getTag()).item;
                ItemData data1 = item1.data;
                // Negative ids mark the fixed cards added at the end of buildCards: -3 FAQ, -4
                // help, -5 bookmarks, -2 manage. Any other id is a context card whose tag is its
                // ContextTable.
                if (data1.id == -3) {
                    FragmentActivity activity;
                    activity = getActivity();
                    Intent intent = new Intent(activity, SimpleWebView.class);
                    // The FAQ page name comes from a string resource, so each locale can point at
                    // its own HTML file under the misc assets.
                    intent.putExtra("file", "file:///android_asset/misc/" + activity.getString(R.string.faqfile) + ".html");
                    activity.startActivity(intent);
                }
                else if (item1.data.id == -4) {
                    AppHelpers.showHelp(getActivity());
                }
                else if (item1.data.id == -5) {
                    Activity activity = getActivity();
                    activity.startActivity(new Intent(activity, BookmarkActivity.class));
                }
                else if (item1.data.id == -2) {
                    // Opens the directory editor and passes this fragment along. onActivityResult
                    // rebuilds the cards only when a result carries request code 48754.
                    ListConversation.launch(getActivity(), this, new ContextTable(), DirectoryMode.EDIT_DIRECTY);
                }
                else {
                    ContextTable mLink = (ContextTable) data1.tag;
                    // The tapped card's ContextTable, stored as its tag by buildCards, is handed
                    // to the parts screen.
                    PartsActivity.start(getActivity(), null, 0, mLink);
                }
        }
    }

    /**
     * This is a substring match, so a title with extra text around one of these names still
     * counts, and null gives false. Matching titles get "*" as tagsText in buildCards.
     */
    public static boolean isFeaturedReciter(String reciterName){
        return reciterName != null && (
                reciterName.indexOf("Shaykh Abdullaah Al-Juhaynee") != -1 ||
                reciterName.indexOf("Shaykh Abdurrahmaan As-Sudais") != -1 ||
                reciterName.indexOf("Shaykh Saad El Ghamidi") != -1 ||
                reciterName.indexOf("Shaykh Mishary Bin Rashid Alafasy") != -1 ||
                reciterName.indexOf("Shaykh Salah Al Budair") != -1 ||
                reciterName.indexOf("Shaykh Saood bin Ibraaheem Ash-Shuraym") != -1 ||
                reciterName.indexOf("Shaykh Ali Abdur-Rahman al-Hudhaify") != -1 ||
                reciterName.indexOf("Shaykh Abdullah Matroud") != -1
        );
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (mode){
            case 1:
                // Only mode 1 reacts; any other non-zero mode shows the same context grid but
                // ignores results.
                if(requestCode == 48754) {
                    // Refilling adapter.items keeps the same adapter attached to the grid, and
                    // notifyDataSetChanged redraws it. In this mode buildCards always returns at
                    // least the four fixed cards, so the size check always passes.
                    ArrayList<ItemEntry> cards = buildCards();
                    adapter.items.clear();
                    if (cards.size() > 0) {
                        adapter.items.addAll(cards);
                    }
                    adapter.notifyDataSetChanged();
                }
        }
    }

    public final void setupGrid(){
        // Requires rootView to be the inflated card_fragment_main view. Each call replaces the
        // adapter field with a new adapter.
        ArrayList<ItemEntry> cards = buildCards();
        // The third argument is 0 here and 1 for the reciter picker in onCreateView.
        adapter = new CardAdapter(getActivity(), cards, 0);
        GridView gridView = (GridView) ((View) rootView).findViewById(R.id.bookix_grid_card);
        if(gridView != null) { gridView.setAdapter(adapter); }
    }


    public final ArrayList<ItemEntry> buildCards(){
        ArrayList<ItemEntry> items = new ArrayList<>();
        switch (mode){
            case 0:

                Exception exception0;
                // All of mode 0 sits in one try. A failure, such as a null selectedReciter or a
                // missing page, is logged, and the result keeps only the cards added so far: none
                // if it fails before the mute card, and at least the mute card if it fails after.
                try {
                    PlaybackController controller = PlaybackController.getInstance();
                    // The chain runs from the selected reciter's page number to its Page, then to
                    // its Volume. The volume's order then picks the catalog's set of sources.
                    int pageNumber = ChooseReciterActivity.selectedReciter.page;
                    Page page = controller.quranData.getPageAt(pageNumber, ExpansionStorage.getInstance(requireContext()));
                    Volume volume = PlaybackController.getInstance().loadPageData(page);
                    TreeSet<ExpansionSource> sources = ReciterCatalog.getInstance().getPartsFor(volume.order);
                    // The first card has an empty label, id 0 and a mute icon. onClick turns it
                    // into MUTE when its data tag is null.
                    ItemEntry entry = new ItemEntry("", 0,R.drawable.ic_menu_audio_mute);
                    ItemData item = entry.data;
                    item.tint = -570425600;
                    item.clickListener = this;
                    items.add(entry);
                    // Three passes over the same set group the cards: first types other than 2 and
                    // 4, then type 2 with a stream icon, then type 4 with a store icon and its own
                    // tint. Within each group the set's iteration order is kept.
                    for (ExpansionSource station : sources) {
                        if (station.getType() != 2 && station.getType() != 4) {
                            String label = station.title;
                            // The card id is the hash of the source key, and the source itself
                            // becomes the data tag that onClick reads back.
                            entry = new ItemEntry(station.key.hashCode(), label, 0, station);
                            item = entry.data;
                            // Featured titles get "*" via isFeaturedReciter. The other two passes
                            // mark their cards the same way.
                            if (isFeaturedReciter(label)) item.tagsText = "*";
                            item.clickListener = this;
                            // In mode 0, rootView is the listener that ChooseReciterActivity sets on
                            // first creation, else null; onCreateView does not assign it there.
                            item.altClickListener = (View.OnClickListener) rootView;
                            items.add(entry);
                        }
                    }

                    for (ExpansionSource station : sources) {
                        if (station.getType() == 2) {
                            String label = station.title;
                            String name = station.key;
                            ReciterCatalog.getInstance().getClass();
                            ReciterCatalog.findReciterIcon(name);
                            entry = new ItemEntry(name.hashCode(), label, R.drawable.ic_menu_audio_stream, station);
                            item = entry.data;
                            if (isFeaturedReciter(label)) {
                                item.tagsText = "*";
                            }
                            item.clickListener = this;
                            item.altClickListener = (View.OnClickListener) rootView;
                            items.add(entry);
                        }
                    }

                    for (ExpansionSource station : sources) {
                        if (station.getType() == 4) {
                            String label = station.title;
                            entry = new ItemEntry(station.key.hashCode(), label, R.drawable.playstore, station);
                            item = entry.data;
                            if (isFeaturedReciter(label)) item.tagsText = "*";
                            // Store-type cards get their own tint, set separately from the mute
                            // card's tint above.
                            item.tint = -573780788;
                            item.clickListener = this;
                            item.altClickListener = (View.OnClickListener) rootView;
                            items.add(entry);
                        }
                    }
                }catch (Exception e) {
                exception0 = e;
                AppHelpers.log(Log.ERROR, "RECITER", "Build cards", exception0);
                }

                break;
            default:
                // Contexts are listed only when the controller's waveformEnabled flag is set.
                // Otherwise the result holds just the four fixed cards.
                if(PlaybackController.getInstance().waveformEnabled) {
                    AppPreferences.getInstance();
                    Context context = getActivity();
                    ArrayList<ContextTable> contextTables = DatabaseManager.getInstance().findAll(new ContextTable());
                    // With no contexts stored, two are seeded before seedDefaultData adds its own: chapters
                    // (id 1, order 1) and parts (id 2, order 2).
                    if (contextTables.size() == 0) {
                        Exception exception;
                        try {
                            ContextTable contextTable1 = new ContextTable();
                            contextTable1.orderColumn.setValue(1);
                            contextTable1.modeColumn.setValue(DivisionMode.ByChapter);
                            contextTable1.idColumn.setValue((long) 1);
                            contextTable1.iconColumn.setValue(2130837613);
                            contextTable1.nameColumn.setValue(context.getResources().getString(R.string.title_chapters));
                            contextTable1.colorColumn.setValue(0xffb3d2ff);
                            // The ids are set explicitly, so the two seeded rows are stored with
                            // ids 1 and 2. Both saves pass false.
                            DatabaseManager.getInstance().save(contextTable1, false);
                            ContextTable contextTable2 = new ContextTable();
                            contextTable2.orderColumn.setValue(2);
                            contextTable2.modeColumn.setValue(DivisionMode.ByPartAndThenByQuarter);
                            contextTable2.idColumn.setValue((long) 2);
                            contextTable2.iconColumn.setValue(2130837614);
                            contextTable2.nameColumn.setValue(context.getResources().getString(R.string.title_parts));
                            contextTable2.colorColumn.setValue(0xfff8ffa5);
                            DatabaseManager.getInstance().save(contextTable2, false);
                            LicenseResultPolicy.getInstance().getClass();
                            LicenseResultPolicy.seedDefaultData();
                        } catch (Exception e) {
                            // A failure part-way may leave some seeds stored. It is logged and
                            // toasted, and the list is re-read below anyway, so the cards show
                            // whatever was saved.
                            exception = e;
                            AppHelpers.log(Log.ERROR, "PREF", "Unable to create default contexts", exception);
                            AppHelpers.toast(Toast.LENGTH_LONG, context, "Unable to create default contexts", exception, 1);
                        }
                        // The re-read picks up rows added by seedDefaultData as well as the two
                        // seeded above.
                        contextTables = DatabaseManager.getInstance().findAll(new ContextTable());
                    } else {
                        ContextTable invocations = null;
                        for (ContextTable contextTable : contextTables) {
                            // equals is called on the stored name, so nameColumn.value must be
                            // non-null here. When several contexts are named Invocations, the last
                            // one wins.
                            if (contextTable.nameColumn.value.equals("Invocations")) {
                                invocations = contextTable;
                            }
                        }
                        // The "Invocations" context has no "Al Kahaf" entry yet
                        if (invocations != null && DatabaseManager.getInstance().findAll(new NavEntry(Long.valueOf(3L), (Long) invocations.idColumn.value, "Al Kahaf", "")).size() == 0) {
                            // The Invocations context id is passed in. On failure the cards are
                            // still built from the list read before, since this branch does not
                            // re-read it.
                            try {
                                LicenseResultPolicy.getInstance().getClass();
                                LicenseResultPolicy.seedAlKahafSurah((Long) invocations.idColumn.value);
                            } catch (Exception e) {
                                AppHelpers.log(Log.ERROR, "MENU", "Unable to save", e);
                                AppHelpers.toast(Toast.LENGTH_LONG, context, "Unable to save", e, 1);
                            }
                        }
                    }
                    for (ContextTable contextTable : contextTables) {
                        Integer icon = (Integer) contextTable.iconColumn.value;
                        // The long id is narrowed to int for the card id, and the stored Integer
                        // icon is mapped through AppHelpers.contextIcon.
                        ItemEntry disposable = new ItemEntry((int) ((long) (Long) contextTable.idColumn.value), (String) contextTable.nameColumn.value, AppHelpers.contextIcon(icon), getActivity());
                        // A null colour leaves the card's default tint.
                        if (contextTable.colorColumn.value != null) {
                            disposable.data.tint = (Integer) contextTable.colorColumn.value;
                        }
                        disposable.data.clickListener = this;
                        // This ContextTable is the tag that onClick later casts and passes to
                        // PartsActivity.
                        disposable.data.tag = contextTable;
                        items.add(disposable);
                    }
                }
                // The fixed cards always close the list in this order: help (-4), FAQ (-3),
                // bookmarks (-5), manage (-2). onClick recognises them by these ids.
                ItemEntry disposable = new ItemEntry( -4, "", R.drawable.ic_help, getActivity());
                disposable.data.clickListener = this;
                items.add(disposable);
                disposable = new ItemEntry( -3, "", R.drawable.ic_faq, getActivity());
                disposable.data.clickListener = this;
                items.add(disposable);
                disposable = new ItemEntry( -5, "", R.drawable.ic_menu_bookmark, getActivity());
                disposable.data.clickListener = this;
                items.add(disposable);
                disposable = new ItemEntry( -2, "", android.R.drawable.ic_menu_manage, getActivity());
                disposable.data.clickListener = this;
                items.add(disposable);
        }
        return items;
    }


}
