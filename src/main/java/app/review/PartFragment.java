/*
 * Shows a grid of cards for one reading context taken from the fragment arguments. A recently-read
 * card comes first. It is followed by entries chosen by the DivisionMode: 30 parts with quarter
 * summaries, the quarters of one or all parts, 114 chapters, or the context's stored entries plus
 * a manage entry. addPartItem fills each card's data with read and learn levels, read count, tag
 * tint and tag names from AppPreferences, and CardAdapter renders them. A tap or long press goes
 * through openItem, and onActivityResult later rebuilds the list or refreshes the first card.
 * onCreateView sets the context, mode and adapter that the other methods read.
 */
package app.review;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.AppHelpers;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.database.AppPreferences;
import app.menu.PagesMenuCallback;
import app.quran.position.Bookmarked;
import app.quran.position.ChapterPosition;
import app.quran.position.ContextTable;
import app.quran.position.NavEntry;
import app.quran.position.PagePosition;
import app.quran.position.PartPosition;
import app.quran.position.Position;
import app.quran.position.QuarterPosition;
import app.quran.position.Tag;
import app.reader.LicenseResultPolicy;
import app.reader.PlaybackController;
import app.ui.PositionedClickListener;
import app.ui.entity.DatabaseManager;
import app.ui.entity.TimedCursorQuery;

import com.welvetra.mquran.BookDetailActivity;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.PartsActivity;
import com.welvetra.mquran.R;

import directory.DirectoryMode;

import java.util.ArrayList;

import net.sf.talmetec.entities.ListConversation;

import webview.ItemData;
import webview.ItemEntry;

public final class PartFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Context from the CONTEXT argument. Its id keys the last-position preferences and selects the
     * stored entries listed in mode case 4.
     */
    public ContextTable partContext;
    public CardAdapter adapter;
    /**
     * Selects which entries buildItems lists and how openItem handles a card that is not a page
     * kind.
     */
    public DivisionMode mode;
    /**
     * Part whose quarters are listed in mode case 2; 0 there lists the quarters of every part.
     */
    public int specificPart;
    /**
     * The recently-read card that buildItems puts first; onActivityResult rebinds it in place.
     */
    public ItemEntry selectedItem;
    /**
     * Set as each position entry's altClickListener, which CardAdapter attaches to the card's
     * right-hand panel.
     */
    public final PositionedClickListener pageClickHandler = new PositionedClickListener(4, this);

    /**
     * Appends one card for a position. A null label falls back to position.label(), and a null
     * iconRes to the position's own resource. With includeChildren, quarter summaries are attached
     * only when at least one quarter has progress or a tag.
     */
    public final void addPartItem(ArrayList target, Position position, String label, Integer iconRes, boolean includeChildren) {
        ItemData[] quarters;
        String title = label == null ? position.label() : label;
        Integer iconId = iconRes == null ? position.getRawResId(this.getResources(), this.requireActivity()) : iconRes;
        // The id is the hash of the position's text form, so equal positions get equal ids.
        ItemEntry details = new ItemEntry(title, position.toText().hashCode(), iconId.intValue());
        details.data.tag = position;
        details.data.clickListener = this;
        details.data.longClickListener = this;
        details.data.altClickListener = pageClickHandler;
        // CardAdapter shows the read level, learn level and read count as progress.
        details.data.readLevel = AppPreferences.getInstance().getReadLevel(position);
        details.data.learnLevel = AppPreferences.getInstance().getLearnLevel(position);
        // Stored as text; a count of zero becomes "0", which CardAdapter treats as no progress.
        details.data.readCount = "" + AppPreferences.getInstance().getReadCount(position);
        Tag tag = AppPreferences.getInstance().findFirstMatch(position);
        if(tag != null) {
            details.data.tint = (Integer) tag.color.value;
        }

        details.data.tagsText = AppPreferences.getInstance().joinNames(position);
        // includeChildren requires a PartPosition, because each pass casts position to read its
        // part.
        if(includeChildren) {
            quarters = new ItemData[4];
            boolean hasAny = false;

            for(int i = 1; i <= 4; ++i) {
                PartPosition parentPos = (PartPosition) position;
                QuarterPosition childPosition = Position.ofQuarter(parentPos.part, i);
                ItemData childData = new ItemData();
                childData.readLevel = AppPreferences.getInstance().getReadLevel(childPosition);
                childData.learnLevel = AppPreferences.getInstance().getLearnLevel(childPosition);
                childData.readCount = "" + AppPreferences.getInstance().getReadCount(childPosition);
                Tag quarterTag = AppPreferences.getInstance().findFirstMatch(childPosition);
                if(quarterTag != null) {
                    childData.tint = (Integer) quarterTag.color.value;
                }

                // A quarter counts as empty when neither level is above zero and its count is
                // blank or "0". An empty quarter still sets hasAny if it has a tag. Example:
                // counts "0", "0", "2", "0" with no levels set hasAny on the third pass.
                if(!(childData.readLevel > 0.0) && !(childData.learnLevel > 0.0) && (childData.readCount == null || (childData.readCount.trim()).length() <= 0 || (childData.readCount).equals("0"))) {
                    if(quarterTag != null) {
                        hasAny = true;
                    }
                } else {
                    hasAny = true;
                }

                quarters[i - 1] = childData;
            }

            // With no quarter read, learned or tagged, children stays null, and CardAdapter shows
            // the part as a single-progress card.
            if(hasAny) {
                details.children = quarters;
            }
        }

        target.add(details);
    }

    /**
     * Builds a fresh list: the recently-read card, then the cards for the current mode. Elapsed
     * time and the query timing counters are logged at the end.
     */
    public final ArrayList buildItems(int part) {
        ArrayList items = new ArrayList();
        FragmentActivity activity = requireActivity();
        ContextTable bookmark = partContext;
        long recordId = (Long) bookmark.idColumn.value;
        Integer rawIcon = (Integer) bookmark.iconColumn.value;
        ItemEntry bookmarkItem = new ItemEntry((int)recordId, "", AppHelpers.contextIcon(rawIcon), activity);
        bookmarkItem.data.clickListener = this;
        items.add(bookmarkItem);
        // Kept so onActivityResult can refresh the last position without rebuilding the whole
        // list.
        this.selectedItem = bookmarkItem;
        PartFragment.bindLastPosition(bookmarkItem, activity, bookmark);
        ArrayList parts = items;
        long t0 = System.nanoTime();
        switch(this.mode.ordinal()) {
            case 0:
            case 1:
                // every part, with its quarters
                for (int i = 1; i <= 30; ++i) {
                    PartPosition pos = new PartPosition();
                    pos.part = i;
                    this.addPartItem(parts, pos, null, null, true);
                }
                break;
            case 2:
                // Part 0 lists all 120 quarters, parts 1 to 30 in order. Any other value lists the
                // four quarters of that part.
                if (part != 0) {
                    for (int i = 1; i <= 4; ++i) {
                        QuarterPosition quarterPosition = Position.ofQuarter(part, i);
                        this.addPartItem(parts, quarterPosition, null, null, false);
                    }
                } else {
                    for (int i = 1; i <= 30; ++i) {
                        for (int j = 1; j <= 4; ++j) {
                            QuarterPosition quarterPosition = Position.ofQuarter(i, j);
                            this.addPartItem(parts, quarterPosition, null, null, false);
                        }
                    }
                }
                break;
            case 3:
                for (int i = 1; i <= 114; ++i) {
                    ChapterPosition pos = new ChapterPosition();
                    pos.chapter = i;
                    this.addPartItem(parts, pos, null, null, false);
                }
                break;
            case 4:
                LicenseResultPolicy.getInstance();
                long bookmarkId = (Long) this.partContext.idColumn.value;
                NavEntry query = new NavEntry();
                query.contextId.setValue(bookmarkId);
                // Each stored entry for this context's id becomes a card titled with its stored
                // name and tagged with a Bookmarked position whose area is the entry id.
                for (NavEntry item : (ArrayList<NavEntry>) DatabaseManager.getInstance().findAll(query)) {
                    int entryId = (int) ((Long) item.entryId.value).longValue();
                    Bookmarked b = new Bookmarked();
                    b.area = entryId;
                    this.addPartItem(parts, b, (String) item.entryName.value, AppHelpers.contextIcon((Integer) item.entryIcon.value), false);
                }

                // trailing entry that opens the list editor
                ItemEntry manageEntry = new ItemEntry(-1, "", android.R.drawable.ic_menu_manage, requireActivity());
                manageEntry.data.clickListener = this;
                manageEntry.data.longClickListener = this;
                manageEntry.data.altClickListener = this.pageClickHandler;
                parts.add(manageEntry);
                break;
        }

        // Integer division drops fractions, so 2,900,000 ns logs as 2 ms.
        long elapsedMs = (System.nanoTime() - t0) / 1000L / 1000L;
        AppHelpers.debug("PARTFRAG", "Duration " + elapsedMs + "ms");
        AppHelpers.debug("PARTFRAG", "- prepare " + TimedCursorQuery.prepareNanos / 1000L / 1000L + "ms");
        AppHelpers.debug("PARTFRAG", "- query " + TimedCursorQuery.queryNanos / 1000L / 1000L + "ms");
        AppHelpers.debug("PARTFRAG", "- build " + TimedCursorQuery.readNanos / 1000L / 1000L + "ms");
        return items;
    }

    /**
     * Tags the recently-read card with the context's stored last position and titles it with the
     * recently_read string, a colon and that position's label. Its tag text comes from a second
     * per-context preference.
     */
    public static void bindLastPosition(ItemEntry item, FragmentActivity context, ContextTable source) {
        long contextId = (Long) source.idColumn.value;
        String encoded = null;
        try {
            // The preference key appends the context id cast to int.
            encoded = AppPreferences.getInstance().getString("lastPosition" + (int)contextId);
        } catch (ClassCastException e) {
            // falls back to the first page
        }
        Position last;
        // An absent or empty value, including one left null by the caught ClassCastException,
        // falls back to page 1.
        if(encoded != null && !encoded.isEmpty()) {
            last = Position.parse(encoded);
            AppHelpers.debug("PREF", "GET last pos " + last.toText());
        } else {
            PagePosition first = new PagePosition();
            last = first;
            first.page = 1;
        }

        item.data.tag = last;
        item.data.title = "" + context.getResources().getString(R.string.recently_read) + ":" + last.label();
        item.data.tagsText = AppPreferences.getInstance().getString("lastPosData" + (int)contextId);
    }

    /**
     * Opens the card's target, or the list editor for the manage entry. The option flag, set by a
     * long press, sends non-page targets outside the drill-down mode to the detail activity
     * instead of the pages view.
     */
    public final void openItem(ItemEntry item, boolean option) {
        // Nothing opens until PlaybackController holds Quran data.
        if(PlaybackController.getInstance().quranData != null) {
            Position target;
            if (item.data.id == -1) {
                // Manage...
                NavEntry entry = new NavEntry();
                entry.contextId.setValue((Long) this.partContext.idColumn.value);
                ListConversation.launch(this.requireActivity(), this, entry, DirectoryMode.EDIT_DIRECTY);
            } else {
                PlaybackController.getInstance().themeSettings = item;
                target = (Position) item.data.tag;
                // Kinds 1 and 2 open the pages view directly, whatever option says.
                switch (target.kind) {
                    case 1:
                    case 2:
                        PagesActivity.openFromFragment(this.requireActivity(), this, target);
                        return;
                    default:
                        // In this mode a part card drills down into a new PartsActivity that lists
                        // that part's quarters with the same context.
                        if (this.mode == DivisionMode.ByPartAndThenByQuarter) {
                            PartPosition partPos = (PartPosition) target;
                            PartsActivity.start(this.requireActivity(), DivisionMode.ByQuarter, partPos.part, this.partContext);
                        } else {
                            if (option) {
                                FragmentActivity activity = this.requireActivity();
                                Intent intent = new Intent();
                                intent.setClass(activity, BookDetailActivity.class);
                                intent.putExtra("LINK", target);
                                // The fragment starts it, so the result refreshes this list.
                                this.startActivityForResult(intent, 47587);
                            } else {
                                PagesActivity.openFromFragment(this.requireActivity(), this, target);
                            }
                        }
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 48754 rebuilds every card into the adapter's own list, so the adapter keeps
        // the same list object. Any other code, 47587 included, only rereads the last position
        // into the first card.
        if(requestCode == 48754) {
            ArrayList items = this.buildItems(this.specificPart);
            this.adapter.items.clear();
            ArrayList collected = this.adapter.items;
            collected.addAll(items);
            this.adapter.notifyDataSetChanged();
        } else {
            // selectedItem is the first card of the current list, so rebinding it and notifying is
            // enough to update the title.
            PartFragment.bindLastPosition(this.selectedItem, this.requireActivity(), this.partContext);
            this.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // turn on the options menu and have the activity rebuild it
        this.setHasOptionsMenu(true);

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.part_search_menu, menu);
        SearchManager searchManager = (SearchManager)this.requireActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView)item.getActionView();
        if(searchView != null) {
            AppHelpers.error("PARTFRAG", "Search view defined");
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.requireActivity().getComponentName()));
            searchView.setOnQueryTextListener(new PagesMenuCallback(15, this));
        } else {
            AppHelpers.error("PARTFRAG", "Search view not defined");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlaybackController controller;
        // MODE -1 means take the mode stored in the context; any other value indexes
        // DivisionMode.values().
        int initialMode = this.getArguments().getInt("MODE");
        this.partContext = (ContextTable) this.getArguments().getParcelable("CONTEXT");

        if (initialMode != -1) {
            mode = DivisionMode.values()[initialMode];
        } else {
            mode = (DivisionMode) this.partContext.modeColumn.value;
        }
        this.specificPart = this.getArguments().getInt("SPECIFIC_PART");
        View root = inflater.inflate(R.layout.card_fragment_main, container, false);
        controller = PlaybackController.getInstance();
        controller.bookmark = this.partContext;
        ArrayList items = this.buildItems(this.specificPart);
        // viewType 0 selects CardAdapter's progress card style.
        this.adapter = new CardAdapter(this.requireActivity(), items, 0);
        GridView gridView = root.findViewById(R.id.bookix_grid_card);
        if (gridView != null) {
            gridView.setAdapter(adapter);
        }

        return root;
    }

    @Override
    public final void onClick(View view) {
        // CardAdapter sets each card's tag to its holder, whose item is the entry now bound, even
        // after recycling.
        CardViewHolder viewHolder = (CardViewHolder)view.getTag();
        ItemEntry item = viewHolder.item;
        this.openItem(item, false);
    }

    @Override
    public final boolean onLongClick(View view) {
        AppHelpers.debug("PARTFRAG", "On long click");
        CardViewHolder viewHolder = (CardViewHolder)view.getTag();
        ItemEntry item = viewHolder.item;
        this.openItem(item, true);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
