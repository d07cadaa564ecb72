/*
 * Feeds a ViewPager with page views from a chapter index, optionally limited to the pages covered
 * by a NavEntry's phrase ranges. The constructor turns each range into page numbers, and
 * pageNumberAt maps pager positions to them in reverse order. instantiateItem builds a PageView,
 * gives it the controller's current separator and the touch handling, decodes its image from an
 * asset or a URI, and adds it to the pager. copyLink and shareLink build text for a position,
 * optionally followed by a translation, and send it to the clipboard or a share chooser.
 */
package app.reader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.database.AccentTable;
import app.database.BaseTextSchema;
import app.expansion.ExpansionStorage;
import app.index.ChapterIndex;
import app.index.Page;
import app.index.Volume;
import app.quran.position.NavEntry;
import app.quran.position.PhrasePosition;
import app.quran.position.Position;
import app.translation.TranslationService;
import android.support.v4.media.AppHelpers;

import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import com.welvetra.mquran.SearchActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeSet;

public final class PagesAdapter extends PagerAdapter {

    /**
     * The only constructor sets this to 1.
     */
    public final int kind;

    public final PagesActivity activity;

    /**
     * Supplies page lookups for the link ranges, and through pageOffsets the page count when there
     * are no link pages.
     */
    public final ChapterIndex pageIndex;
    /**
     * Handed to each PageView. Null means the whole index is paged.
     */
    public NavEntry link;

    /**
     * Sorted page numbers without duplicates, built from the link ranges. It stays null when no
     * link was given.
     */
    public ArrayList pageNumbers;

    /**
     * @param pagesActivity - Activity
     * @param chapterIndex  - Pages Index
     */
    public PagesAdapter(PagesActivity pagesActivity, ChapterIndex chapterIndex, NavEntry link) {
        kind = 1;
        activity = pagesActivity;

        pageIndex = chapterIndex;
        pageNumbers = null;
        this.link = link;
        if (link != null){
            // A TreeSet merges overlapping ranges and keeps numbers ascending. For example, ranges
            // on pages 3 to 5 and 4 to 6 give [3, 4, 5, 6].
            TreeSet<Integer> numbers = new TreeSet<>();

            for (Object sortedSetInterface : link.sortedSet) {
                try {
                    PhrasePosition position = (PhrasePosition) sortedSetInterface;
                    int srcChapter = position.chapter;
                    int srcAya = position.verse;
                    int dstChapter = position.endChapter;
                    int dstAya = position.endVerse;
                    // An end chapter of -1 marks a single verse, so the range collapses to its
                    // start.
                    if (dstChapter == -1) {
                        dstChapter = srcChapter;
                        dstAya = srcAya;
                    }
                    // The start uses findNextPage and the end uses findPage. Both must resolve, or
                    // the range is dropped.
                    Page srcPg = chapterIndex.findNextPage(srcChapter, srcAya, ExpansionStorage.getInstance(pagesActivity));
                    Page dstPg = chapterIndex.findPage(dstChapter, dstAya, ExpansionStorage.getInstance(pagesActivity));
                    // Throwing here sends the missing page into the catch below. Only this range
                    // is logged and skipped, and the other ranges still count.
                    if (srcPg == null || dstPg == null) {
                        throw new IllegalArgumentException("Page " + srcPg + " " + srcChapter + "," + srcAya + " to " + dstPg + " " + dstChapter + "," + dstAya);
                    }
                    // Every page from start to end inclusive is added. If the start page is
                    // numbered above the end, nothing is added.
                    for (int min = srcPg.number; min <= dstPg.number; min++) {
                        numbers.add(min);
                    }
                } catch (Exception ex1) {
                    AppHelpers.log(Log.ERROR, "PAGER", "Unable to parse link " + link, ex1);
                }
            }
            // This list may be empty when every range failed. getCount() and pageNumberAt then fall back
            // to the whole index.
            pageNumbers = new ArrayList<>(numbers);
        }
    }



    @Override
    // Returns the number of views available.
    public final int getCount() {
        // With link pages, the count is how many there are. Otherwise it is 4 when
        // ChapterIndex.enabled is set, else one per entry of pageOffsets.
        return pageNumbers != null && pageNumbers.size() > 0 ? pageNumbers.size() : (ChapterIndex.enabled ? 4 : pageIndex.pageOffsets.length);
    }

    /**
     * Creates the page view for the given position and adds it to the container.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return The page view, or null when it could not be loaded.
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        try {
            PagesActivity pagesActivity = activity;
            // pageNumberAt reverses positions, so position 0 shows the highest page.
            int pageNumber = pageNumberAt(position);
            PageView pageView = new PageView(pagesActivity, pageIndex, pageNumber, link);
            // The tag holds the pager position, not the page number.
            pageView.setTag(position);

            // --- Audio player
            PlaybackController controller = PlaybackController.getInstance();
            // Each new page starts with the separator the controller holds at the moment it is
            // created.
            pageView.setSelectedSeparator(controller.currentSeparator);

            // --- Gesture
            GestureDetector gestureDetector = new GestureDetector(pagesActivity, new ReaderGestureListener(PagesAdapter.this, pageView, container));
            pageView.setOnTouchListener(new ReaderTouchListener(PagesAdapter.this, pageView, gestureDetector));

            Page page = pageView.getCurrentPage();
            if (page != null) {

                // -- Image
                ExpansionStorage storage = ExpansionStorage.getInstance(pagesActivity);
                // Pages listed in patchedPages are forced to mode 5, whatever storage.imageMode
                // says. Only mode 8 reads from an asset, and every other mode goes through a URI.
                int imageMode = storage.patchedPages.contains(page.name) ? 5 : storage.imageMode;
                if (imageMode == 8) {
                    AssetFileDescriptor assetFileDescriptor = ExpansionStorage.getInstance(pagesActivity).openImageAsset(page);
                    // try-with-resources closes the stream after decoding. On failure, setImage is
                    // not reached; the error is logged and shown in a dialog, and the page is
                    // still added.
                    try (InputStream stream = assetFileDescriptor.createInputStream()) {
                        pageView.setImage(BitmapFactory.decodeStream(stream));
                    } catch (Exception ex) {
                        AppHelpers.log(Log.ERROR, "PAGER", "Unable to find image " + page.name, ex);
                        String message = "Unable to find image " + page.name;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Exception!");
                        builder.setMessage(message);
                        builder.setPositiveButton("OK", null);
                        builder.show();
                    }
                } else {
                    Uri uri = ExpansionStorage.getInstance(pagesActivity).getImageUri(page);
                    AppHelpers.debug("PAGER", "URI " + uri);
                    try (InputStream stream = AppHelpers.openUri(uri, activity)) {
                        pageView.setImage(BitmapFactory.decodeStream(stream));
                    } catch (Exception ex) {
                        AppHelpers.log(Log.ERROR, "PAGER", "Unable to find image " + uri.getPath(), ex);
                        String message = "Unable to find image " + uri.getPath();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Exception!");
                        builder.setMessage(message);
                        builder.setPositiveButton("OK", null);
                        builder.show();
                    }
                }

            }


            // --- Finishing
            ((ViewPager) container).addView(pageView, 0);
            pageView.scrollToY(null);

            return pageView;
        } catch (Exception ex2) {
            // Any other failure returns null and adds no view, so isViewFromObject matches no view for this
            // position.
            AppHelpers.log(Log.ERROR, "PAGER", "Error loading page" + position, ex2);
            return null;
        }
    }

    /**
     * Removes the page view from its container.
     *
     * @param container The containing View from which the page will be removed.
     * @param object    The same object that was returned by instantiateItem(ViewGroup, int).
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * @return true if the value returned from instantiateItem(ViewGroup, int) is the
     * same object as the view provided.
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // An identity check against the PageView returned by instantiateItem.
        return view == (View) object;
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public final void startUpdate(ViewGroup container) {
    }

    /**
     * Copy a link
     *
     * @param position     Position
     * @param copyComments copy comments as well
     */
    public final void copyLink(Position position, boolean copyComments) {

        // Lookup link
        AccentTable contentsTable = new AccentTable(activity, null);
        // The contents table is opened only for this phrase lookup and its helper is closed right
        // after.
        String link = SearchActivity.lookupPhrase(position, BaseTextSchema.INSTANCE, contentsTable, BaseTextSchema.INSTANCE.contentsColumn);
        contentsTable.helper.close();


        // Lookup commentaries
        String commentaries = null;
        if (copyComments) {
            PlaybackController controller = PlaybackController.getInstance();


            // Get comments
            if (position instanceof PhrasePosition && controller.reciterName != null) {
                PhrasePosition mPhrasePosition = (PhrasePosition) position;
                try {
                    Volume volume = pageIndex.findVolume(mPhrasePosition.chapter, mPhrasePosition.verse, ExpansionStorage.getInstance(activity));
                    // The shared TranslationService is created on first use and kept in its static
                    // field for later calls.
                    if (TranslationService.instance == null) {
                        TranslationService.instance = new TranslationService();
                    }
                    commentaries = TranslationService.instance.getTranslation(volume.order, mPhrasePosition.chapter, mPhrasePosition.verse, activity, controller.reciterName);
                } catch (Exception ex) {
                    // A lookup failure is logged, and the copy goes ahead with the phrase alone.
                    AppHelpers.log(Log.ERROR, "PAGER", "Error loading translation", ex);
                }
            }


            if (commentaries != null && copyComments) {
                // The translation follows the phrase after a CRLF line break.
                link += "\r\n" + commentaries;
            }

        }


        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The position's label becomes the clip's description, and the toast echoes the copied
        // text.
        ClipData clipData = ClipData.newPlainText(position.label(), link);
        clipboard.setPrimaryClip(clipData);
        Toast.makeText(activity, link, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reversed mapping: with pageNumbers [3, 4, 5, 6], position 0 gives page 6 and position 3
     * gives page 3. Without link pages and with getCount() = 10, position 0 gives 9 and position 9 gives
     * 0.
     */
    public final int pageNumberAt(int position) {
        return pageNumbers != null && pageNumbers.size() > 0 ? (Integer) pageNumbers.get(this.getCount() - position - 1) : this.getCount() - position - 1;
    }

    /**
     * Share link
     *
     * @param position     Position
     * @param copyComments copy comments as well
     */
    public final void shareLink(Position position, boolean copyComments) {


        // Lookup link
        AccentTable contentsTable = new AccentTable(activity, null);
        // Unlike copyLink, the shared text starts with the position label in brackets, as in
        // "[label] phrase".
        String link = "[" + position.label() + "] " + SearchActivity.lookupPhrase(position, BaseTextSchema.INSTANCE, contentsTable, BaseTextSchema.INSTANCE.contentsColumn);
        contentsTable.helper.close();


        // Lookup commentaries
        String commentaries = null;
        if (copyComments) {
            PlaybackController controller = PlaybackController.getInstance();


            // Get comments
            if (position instanceof PhrasePosition && controller.reciterName != null) {
                PhrasePosition mPhrasePosition = (PhrasePosition) position;
                try {
                    Volume volume = pageIndex.findVolume(mPhrasePosition.chapter, mPhrasePosition.verse, ExpansionStorage.getInstance(activity));
                    if (TranslationService.instance == null) {
                        TranslationService.instance = new TranslationService();
                    }
                    commentaries = TranslationService.instance.getTranslation(volume.order, mPhrasePosition.chapter, mPhrasePosition.verse, activity, controller.reciterName);
                } catch (Exception ex) {
                    AppHelpers.log(Log.ERROR, "PAGER", "Error loading translation", ex);
                }
            }


            if (commentaries != null && copyComments) {
                link += "\r\n" + commentaries;
            }

        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The flag is set on the send intent that the chooser wraps, not on the chooser itself.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        Intent shareIntent = Intent.createChooser(sendIntent, "Share link!");
        // The chooser starts only when AppHelpers.hasActivityFor passes; otherwise AppHelpers.toastWarning gets the unable_toshare
        // string. The toast below appears in both cases.
        if (AppHelpers.hasActivityFor(activity, shareIntent)) {
            activity.startActivity(shareIntent);
        } else {
            AppHelpers.toastWarning(activity, R.string.unable_toshare);
        }

        Toast.makeText(activity, link, Toast.LENGTH_SHORT).show();
    }
}
