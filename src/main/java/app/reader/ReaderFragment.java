/*
 * Builds one of two screens, chosen by kind. Kind 0 shows the notes from DatabaseManager as a
 * bookmark list whose items can be removed. Any other kind shows the detail card of the Position
 * passed as "LINK", wiring its read count, ratings and tags. kind travels in the arguments under
 * "KIND", so a fragment recreated through the no-argument constructor gets it back in onCreate.
 * After an activity result, kind 1 refreshes the theme settings entry.
 */
package app.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.bookmark.BookmarkAdapter;
import app.bookmark.BookmarkItem;
import app.database.AppPreferences;
import androidx.fragment.app.Fragment;
import app.quran.position.Note;
import app.quran.position.Position;
import app.review.RatingListener;
import app.review.ReadCountListener;
import app.ui.PositionedItemClickListener;
import app.ui.ToolbarClickListener;
import app.ui.entity.DatabaseManager;

import com.welvetra.mquran.R;

import java.util.ArrayList;

import webview.ItemEntry;

/*
 * Shows the bookmark list (kind 0) or the detail card of a position.
 */
public final class ReaderFragment extends Fragment {

    /**
     * This defaults to 0, so a fragment created without arguments shows the bookmark list.
     */
    public int kind;

    public ReaderFragment(int kind) {
        super();
        this.kind = kind;
        Bundle arguments = new Bundle();
        arguments.putInt("KIND", kind);
        setArguments(arguments);
    }

    /**
     * A fragment recreated by the system comes through this constructor; its kind is read back
     * from the arguments in onCreate.
     */
    public ReaderFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (getArguments() != null) {
            // Passing the current kind as the default keeps it when the key is absent.
            kind = getArguments().getInt("KIND", kind);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        Bundle arguments;
        Position link;

        switch (kind) {
            case 0:
                View.OnClickListener listener;
                ArrayList < BookmarkItem > bookmarks ;
                BookmarkAdapter _adapter ;
                DateTimePickerListener editor ;
                ListView list ;

                view = inflater.inflate(R.layout.bookmark_fragment, container, false);
                list = (ListView) view.findViewById(R.id.bookmarklist);

                bookmarks = new ArrayList < >();
                Note note = new Note();
                note.visibility.setValue(Note.NO_VALUE);
                // The empty Note, with its visibility set to Note.NO_VALUE, is the argument
                // findAll receives, and each returned note becomes one list row.
                ArrayList<Note> notes = DatabaseManager.getInstance().findAll(note);
                // The adapter, the delete listener and the loop all share this one bookmarks list.
                // Rows added below and removals made by DateTimePickerListener kind 0 therefore
                // show up in the same adapter.
                _adapter = new BookmarkAdapter(requireActivity(), bookmarks, 3);
                editor = new DateTimePickerListener(this, bookmarks, _adapter, 0);
                listener = editor;

                for (Note clock : notes) {
                    // Each row keeps its Note as data, which is what the delete action removes
                    // from the database. The Long id is narrowed with intValue.
                    BookmarkItem item = new BookmarkItem(((Long)clock.noteId.value).intValue(), (CharSequence)clock.title.value, 0, clock);
                    item.description = (String)clock.contents.value;
                    // The single action on every row is the shared kind-0 DateTimePickerListener,
                    // which expects the clicked view's tag to be the row.
                    item.actions = new View.OnClickListener[]{listener};
                    bookmarks.add(item);
                }

                // click on the note in the list
                list.setOnItemClickListener(new PositionedItemClickListener(1, this));
                list.setAdapter(_adapter);

                break;
            default:

                arguments = getArguments();
                // For any non-zero kind, the arguments must also hold a Position under "LINK". The
                // constructor stores only "KIND", so the creator must add it; without it, link is
                // null and the title line below throws.
                link = (Position) arguments.getParcelable("LINK");

                view = inflater.inflate(R.layout.bookix_card_detail, container, false);
                RatingBar readRating = (RatingBar) view.findViewById(R.id.bookix_card_detail_readrating);
                requireActivity();
                PlaybackController.getInstance().putPageView(readRating, MenuAction.READ_RATING);

                RatingBar learnRating = (RatingBar) view.findViewById(R.id.bookix_card_detail_learnrating);
                ImageView image = (ImageView) view.findViewById(R.id.bookix_card_detail_thumbnail);
                TextView title = (TextView) view.findViewById(R.id.bookix_card_detail_title);
                title.setText(link.getTitle(requireActivity()) + " " + link.label());
                TextView readCount = (TextView) view.findViewById(R.id.bookix_card_detail_readCount);

                readCount.setText("" + AppPreferences.getInstance().getReadCount(link));
                requireActivity();
                PlaybackController.getInstance().putPageView(readCount, MenuAction.READ_COUNT);

                ImageButton add = (ImageButton) view.findViewById(R.id.bookix_card_detail_addCount);
                // The add and remove buttons share one readCount view and differ only in the last
                // argument, 0 and 1. The tag edit button uses 2 with the tag view.
                add.setOnClickListener(new ReadCountListener(
                        this, link, readCount, 0));

                ImageButton sub = (ImageButton) view.findViewById(R.id.bookix_card_detail_removeCount);
                sub.setOnClickListener(new ReadCountListener(
                        this, link, readCount, 1));

                readRating.setRating(AppPreferences.getInstance().getReadLevel(link));
                learnRating.setRating(AppPreferences.getInstance().getLearnLevel(link));
                image.setImageResource(link.getRawResId(getResources(), requireActivity()));

                // Both ratings are seeded from AppPreferences before the listeners are set, with 0
                // for the read rating and 1 for the learn rating.
                readRating.setOnRatingBarChangeListener(
                        new RatingListener(link, 0));
                learnRating.setOnRatingBarChangeListener(
                        new RatingListener(link, 1));

                TextView tag = (TextView) view.findViewById(R.id.bookix_card_detail_tags);

                tag.setText("" + AppPreferences.getInstance().joinNames(link));

                Button edit = (Button) view.findViewById(R.id.bookix_card_detail_tagsedit);
                edit.setOnClickListener(new ReadCountListener(
                        this, link, tag, 2));

                Button manage = (Button) view.findViewById(R.id.bookix_card_detail_tagsmanage);
                manage.setOnClickListener(new ToolbarClickListener(3, this));
                requireActivity();
                PlaybackController.getInstance().putPageView(manage, MenuAction.TAG_MGR);

                break;
        }

        return view;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only kind 1 reacts, and only when themeSettings is set; other kinds ignore the result.
        switch (kind) {
            case 1:
                ItemEntry entry = PlaybackController.getInstance().themeSettings;
                if (entry == null) {
                    break;
                }

                entry.notifyAdapter();
                break;
            default:
                break;

        }

    }
}
