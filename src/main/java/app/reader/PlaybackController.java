/*
 * Central singleton that ties the reading screen together: initialize sets up logging, database
 * bindings, a background init task and the speech engine, attachPager then connects the pager to a
 * new adapter, and loadPosition and showPage scroll to a requested position. Audio follows a chain
 * where playSegment scrolls to an entry and starts a PlaybackThread, and playCurrent, run each
 * time a step ends, picks the next entry through findNextSeparator and applies the repeat and stop
 * preferences for verse, page, chapter, quarter, part and bloc. The selected entry, current page,
 * repeat counters and playThread are fields of the one shared instance. initialize must run before
 * attachPager, and activity must be set before stopPlayback is reached.
 */
package app.reader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.media.AppHelpers;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import app.animation.ScrollAnimator;
import app.database.AppPreferences;
import app.database.MobileDatabaseHelper;
import app.database.MobileDatabaseStore;
import app.database.MtbDatabaseStore;
import app.expansion.ExpansionSource;
import app.expansion.ExpansionStorage;
import app.index.Ayah;
import app.index.ChapterIndex;
import app.index.Page;
import app.index.Section;
import app.index.Volume;
import webview.ItemEntry;
import app.logging.LogFiles;
import app.menu.PagesMenuCallback;
import app.quran.position.Bookmarked;
import app.quran.position.ChapterPosition;
import app.quran.position.ContextTable;
import app.quran.position.MarkTable;
import app.quran.position.NavEntry;
import app.quran.position.NavEntryLink;
import app.quran.position.Note;
import app.quran.position.PagePosition;
import app.quran.position.PartPosition;
import app.quran.position.PhrasePosition;
import app.quran.position.Position;
import app.quran.position.QuarterPosition;
import app.quran.position.Tag;
import app.quran.position.Tagged;
import app.task.AsyncRunner;
import app.ui.entity.DatabaseManager;
import app.ui.entity.Entity;
import app.ui.entity.TimedCursorQuery;
import app.util.IntUtils;
import app.view.ScrollRunnable;

import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import com.welvetra.mquran.media.WaveformView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.sf.talmetec.gui.CustomViewPager;

public final class PlaybackController {
    /**
     * Holds the instance created lazily by getInstance; the public constructor does not register
     * itself here.
     */
    public static PlaybackController instance = null;
    public Resources resources;
    public PagesAdapter pagesAdapter;
    public CustomViewPager pager;
    /**
     * Set to true inside initialize before the background InitTask finishes, so later initialize
     * calls return at once and attachPager accepts the controller from then on.
     */
    public boolean initialized = false;
    public ChapterIndex quranData;
    public PagesActivity activity;
    public ItemEntry themeSettings;

    // Context whose last reading position is saved.
    public ContextTable bookmark;

    public PrompterController settingsHolder;

    public String reciterName;
    public ExpansionSource reciter;

    /**
     * Current page
     */
    public Page currentPage;

    /**
     * Separator currently selected for playback
     */
    public Ayah currentSeparator;

    // Option Menu
    public MenuItem optionsMenuItem;

    /**
     * Cleared to null by stopPlayback.
     */
    public String utteranceId;
    /**
     * Created at the end of initialize with a TtsInitListener bound to this controller.
     */
    public TextToSpeech tts;

    public WaveformView waveformView;
    public boolean waveformEnabled;

    /**
     * Loaded in attachPager from the playbackspeed and playbackpitch preferences, each defaulting
     * to 1.0.
     */
    public Float speed;
    public Float pitch;

    /**
     * Speed and pitch shifter
     */
    public BackendPlayerManager sonicStretcher;
    /**
     * True only when initSonic built the stretcher with argument 1; the fallback path leaves it
     * false.
     */
    public boolean sonicAvailable = false;
    /**
     * Created in initialize with the TextToSpeech utterance id key mapped to a fixed value.
     */
    public HashMap utteranceParams;
    /**
     * When non-null, stopPlayback clears it and stops the speech engine if it is speaking.
     */
    public UtteranceProgressListener utteranceListener = null;

    /**
     * Synchronized so that concurrent first calls all receive the same controller object.
     */
    public static synchronized PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    public PlaybackController() {
        new HashSet<String>();
        // All six repeat counters start at zero so each repeat rule in playCurrent counts its
        // first finished pass as 1.
        blocRepeatCount = 0;
        ayaRepeatCount = 0;
        pageRepeatCount = 0;
        suraRepeatCount = 0;
        quarterRepeatCount = 0;
        partRepeatCount = 0;
    }

    /**
     * Loads annotations onto a page's entries. Page notes go into pg.extras; for each entry of
     * type 1 the verse position gets the first preference match as tag, all matches as tagSet and
     * its stored notes as tagList. When any mark's link text contains the position text followed
     * by P, aya.notes becomes a one-element list holding a fresh MarkTable linked to that
     * position; otherwise notes is left as it was.
     */
    public static void prepareSeparators(Page pg) {
        pg.extras = DatabaseManager.getInstance().findAll(new Note(pg.number));
        boolean hasMarks[] = new boolean[1];
        for (Section section : (ArrayList<Section>) pg.sections) {
            for (Ayah aya : (ArrayList<Ayah>) section.entries) {
                if (aya.type == 1) {
                    Position position = Position.ofVerse(aya.verse, aya.chapter);

                    aya.tag = AppPreferences.findFirstMatch(
                            position);

                    // find all tag
                    aya.tagSet = AppPreferences.findMatches(
                            position);

                    // find all notes
                    aya.tagList = DatabaseManager.getInstance().findAll(
                            new Note(position));

                    // find all marks
                    hasMarks[0] = false;
                    ArrayList<MarkTable> allmarks = DatabaseManager
                            .getInstance().query(
                                    MarkTable.buildSearchQuery(position));
                    for (MarkTable m : allmarks) {
                        // A substring search, so the position text plus P may appear anywhere
                        // within the stored link value.
                        int match = ((String) m.linkColumn.value).indexOf(position
                                .toText() + "P");
                        if (match != -1) {
                            hasMarks[0] = true;
                        }
                    }
                    if (hasMarks[0]) {
                        ArrayList<MarkTable> col = new ArrayList<MarkTable>();
                        MarkTable note = new MarkTable();
                        note.linkColumn.setValue(position.toText());
                        col.add(note);
                        aya.notes = col;
                    }
                }
            }
        }
    }

    /**
     * Register a page view for the given decoration.
     */
    public final void putPageView(View pageView, MenuAction decor) {
        // Views are grouped first by the decoration's screen, then by the decoration itself;
        // registering a second view for the same decoration replaces the first.
        Screen screen = decor.screen;
        Map<MenuAction, View> scView = pageViewsByKey.get(screen);
        // The inner map for a screen is created on its first registration.
        if (scView == null) {
            scView = new HashMap<MenuAction, View>();
            pageViewsByKey.put(screen, scView);
        }
        scView.put(decor, pageView);
    }

    /**
     * Page views grouped by screen and decoration.
     */
    public final HashMap<Screen, Map<MenuAction, View>> pageViewsByKey = new HashMap<Screen, Map<MenuAction, View>>();

    /**
     * Where each screen shows its action popups.
     */
    public final HashMap<Screen, Map<MenuAction, android.graphics.Point>> actionPositions = new HashMap<Screen, Map<MenuAction, android.graphics.Point>>();

    /**
     * Chooses the speed and pitch backend. The stretcher is built with argument 1 only when the
     * disablePitchAndSpeed preference is false, the native sonic library loads and the API level
     * is at least JELLY_BEAN; each failing condition throws so the catch block takes over.
     */
    public final void initSonic() {
        try {
            if (AppPreferences.getInstance().getBoolean("disablePitchAndSpeed",
                    false)) {
                throw new Exception("Sound and Pitch disabled");
            }
            // Loaded before the API check, so a load failure and an old API level both end in the
            // same fallback.
            System.loadLibrary("sonic");
            AppHelpers.info("Controller", "Sonic  library present");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                throw new Exception("Will not work under API 16");
            }
            sonicStretcher = new BackendPlayerManager(1);

            sonicAvailable = true;
        } catch (Throwable ex) {
            // Any Throwable, including a failed native load, falls back to BackendPlayerManager(0), so
            // sonicStretcher is set on every path.
            AppHelpers.log(Log.ERROR, "Controller", "Sonic library not usable ", ex);
            sonicStretcher = new BackendPlayerManager(0);
            sonicAvailable = false;
        }
    }

    /**
     * Converts scale-independent pixels with the display metrics of resources, which initialize
     * sets; for example 10 sp at a scaled density of 2 gives 20 px.
     */
    public final float spToPx(int sp) {
        Resources r = resources;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r
                .getDisplayMetrics());
        return px;
    }

    /**
     * Repeat counters
     */
    public int suraRepeatCount = 0, pageRepeatCount = 0, ayaRepeatCount = 0,
            blocRepeatCount = 0, quarterRepeatCount = 0, partRepeatCount = 0;

    public float playbackSpeed = 1.0f;

    /**
     * Switch to the next step. Called everytime a step is terminated.
     */
    public final void playCurrent() {
        // The whole step runs inside a catch of any Throwable, which logs the error and shows it
        // as a toast instead of letting it leave the playback chain.
        try {

            // take current separator
            Ayah current = currentSeparator;
            // With no selected entry there is nothing to continue from, so playback stops.
            if (current == null) {
                stopPlayback();
                return;
            }
            // When no next entry follows, the first entry of the following page number is used; it
            // stays null past the last page.
            Ayah next = findNextSeparator(current);
            if (next == null) {
                Integer pageNumber = current.page.number;
                PlaybackController controller = getInstance();
                Page nextPage = controller.quranData.getPageAt(pageNumber + 1, ExpansionStorage.getInstance(controller.activity));
                if (nextPage != null) {
                    next = nextPage.firstEntry();
                }
            }

            // Handle repeat technique.
            String blocPref = AppPreferences.getInstance().getString("prefBloc");
            PhrasePosition bloc = null;
            if (blocPref != null && blocPref.length() != 0) {
                Position pos = Position.parse(blocPref);
                bloc = (PhrasePosition) pos;
            }

            // Each repeat count defaults to 1, meaning a single pass; -1 means repeat without
            // limit.
            int repeatAya = AppPreferences.getInstance().getInt(1, "repeatAya");
            int repeatPage = AppPreferences.getInstance().getInt(1, "repeatPage");
            AppPreferences.getInstance().getInt(1, "repeatRuku");
            int repeatSura = AppPreferences.getInstance().getInt(1, "repeatSura");
            int repeatQuarter = AppPreferences.getInstance().getInt(1, "repeatQuarter");
            int repeatPart = AppPreferences.getInstance().getInt(1, "repeatPart");
            int repeatBloc = AppPreferences.getInstance().getInt(1, "repeatBloc");

            // Stop flags default to false, so playback continues across unit boundaries unless
            // asked otherwise.
            boolean stopAya = AppPreferences.getInstance().getBoolean("stopAya",
                    false);

            boolean stopPage = AppPreferences.getInstance().getBoolean(
                    "stopPage", false);
            AppPreferences.getInstance().getBoolean(
                    "stopRuku", false);
            boolean stopSura = AppPreferences.getInstance().getBoolean(
                    "stopSura", false);
            boolean stopQuarter = AppPreferences.getInstance().getBoolean(
                    "stopQuarter", false);
            boolean stopPart = AppPreferences.getInstance().getBoolean(
                    "stopPart", false);
            boolean stopBloc = AppPreferences.getInstance().getBoolean(
                    "stopBloc", false);

            // verse repeat
            if (repeatAya == -1 || repeatAya > ++ayaRepeatCount) {
                stopPlayback();
                playSegment(current, false);
                return;
            }
            // Should stop at end of aya
            if (stopAya) {
                stopPlayback();
                return;
            }
            ayaRepeatCount = 0;
            // Past the last entry of the data playback ends here, since the larger-unit checks
            // below need a next entry.
            if (next == null) {
                stopPlayback();
                return;
            }

            // page repeat
            if (current.page != next.page) {
                if (repeatPage == -1 || repeatPage > ++pageRepeatCount) {
                    stopPlayback();
                    Ayah first = current.page.firstEntry();
                    playSegment(first, false);
                    return;
                }
                if (stopPage) {
                    stopPlayback();
                    return;
                }
                pageRepeatCount = 0;
            }

            // suras repeat
            if (!current.verse.equals(next.verse)) {
                if (repeatSura == -1 || repeatSura > ++suraRepeatCount) {
                    stopPlayback();
                    Ayah suraStart = quranData.findPage(current.verse, 1, ExpansionStorage.getInstance(activity))
                            .findEntry(current.verse, 1);
                    playSegment(suraStart, false);
                    return;
                }
                if (stopSura) {
                    stopPlayback();
                    return;
                }
                suraRepeatCount = 0;
            }

            // quarter (hizb) repeat
            Integer[] locCurrent = getInstance().quranData.locate(current.verse,
                    current.chapter);
            Integer[] nextCurrent = getInstance().quranData.locate(next.verse,
                    next.chapter);
            if (!locCurrent[0].equals(nextCurrent[0])
                    || !locCurrent[1].equals(nextCurrent[1])) {
                if (repeatQuarter == -1 || repeatQuarter > ++quarterRepeatCount) {
                    stopPlayback();
                    int[] quarter = getInstance().quranData
                            .getQuarter(locCurrent[0], locCurrent[1]);
                    playSegment(quranData.findPage(quarter[0], quarter[1], ExpansionStorage.getInstance(activity))
                            .findEntry(quarter[0], quarter[1]), false);
                    return;
                }
                if (stopQuarter) {
                    stopPlayback();
                    return;
                }
                quarterRepeatCount = 0;
            }

            // Part repeat
            if (!current.page.sortKey.equals(next.page.sortKey)) {
                // sortKey is 1-based here, so sortKey 1 reads ranges[0]: each volume is one part.
                if (repeatPart == -1 || repeatPart > ++partRepeatCount) {
                    stopPlayback();
                    Integer sortKey = current.page.sortKey;
                    // part[0] and part[1] are the start coordinates of the part, passed to both
                    // findPage and findEntry.
                    int[] part = getInstance().quranData.ranges[sortKey - 1];
                    Ayah partStart = quranData.findPage(part[0], part[1], ExpansionStorage.getInstance(activity))
                            .findEntry(part[0], part[1]);
                    playSegment(partStart, false);
                    return;
                }
                if (stopPart) {
                    stopPlayback();
                    return;
                }
                partRepeatCount = 0;
            }

            // Bloc repeat
            if (bloc != null) {
                AppHelpers.error(
                        "Controller",
                        "Bloc read " + bloc + " " + current.verse + "/"
                                + current.chapter + " vs " + bloc.endChapter
                                + "/" + bloc.endVerse);
                if (current.verse.intValue() == bloc.endChapter
                        && current.chapter.intValue() == bloc.endVerse) {
                    blocRepeatCount++;
                    AppHelpers.error(
                            "Controller",
                            "Bloc  count " + blocRepeatCount + " vs "
                                    + repeatBloc);
                    if (repeatBloc == -1 || repeatBloc > blocRepeatCount) {
                        AppHelpers.error("Controller", "Bloc  count limit : restart");
                        stopPlayback();
                        playSegment(quranData.findPage(bloc.chapter, bloc.verse, ExpansionStorage.getInstance(activity)).findEntry
                                (
                                        bloc.chapter, bloc.verse), false);
                        return;
                    } else {
                        if (stopBloc) {
                            AppHelpers.error("Controller",
                                    "Bloc  count limit : stop2");
                            stopPlayback();
                            return;
                        }
                        blocRepeatCount = 0;
                    }
                }
            }

            // Play
            playSegment(next, false);

        } catch (Throwable ex) {
            AppHelpers.log(Log.ERROR, "Controller", "Unable to continue play", ex);

            AppHelpers.toastError(activity, "" + ex);
        }

    }

    /**
     * Attach this pager to specified instance.
     *
     * @param instance        The instance
     * @param pagerView       The pagerView
     * @param currentPosition The currentPosition inside pagerView
     * @throws Exception Controller must be initialized before show pager. An exception is raised if it is not initialized.
     */
    public final void attachPager(PagesActivity instance, final CustomViewPager pagerView, Position currentPosition) throws Exception {
        // initialize sets this flag, so it must have run before any pager is attached.
        if (!initialized) {
            throw new Exception("Controller must be initialized before");
        }

        pagerView.setStartCallback(new LicenseResultPolicy());

        this.pager = pagerView;
        this.activity = instance;
        NavEntry initialData = null;
        // A kind 6 position is cast to Bookmarked; its area id selects a NavEntry, and every
        // position linked to it through NavEntryLink rows is added to its sortedSet. That entry,
        // or null when none is found, is passed to the new PagesAdapter.
        if (currentPosition.kind == 6) {
            LicenseResultPolicy.getInstance();
            long area = ((Bookmarked) currentPosition).area;
            NavEntry query = new NavEntry();
            query.idColumn.setValue(area);
            ArrayList found = DatabaseManager.getInstance().findAll(query);
            if (found.size() != 0) {
                initialData = (NavEntry) found.iterator().next();
                NavEntryLink linkQuery = new NavEntryLink();
                linkQuery.entryId.setValue(area);
                for (NavEntryLink link : (ArrayList<NavEntryLink>) DatabaseManager.getInstance().findAll(linkQuery)) {
                    Position linked = (Position) link.link.value;
                    initialData.sortedSet.add(linked);
                }
            }
        }
        // A new adapter is created on each attach and stored, replacing any earlier one.
        pagerView.setAdapter(this.pagesAdapter = new PagesAdapter(instance, quranData, initialData));
        pagerView.setKeepScreenOn(AppPreferences.getInstance().getBoolean("keepScreenOn", true));

        speed = AppPreferences.getInstance().getFloat("playbackspeed", 1.0f);
        pitch = AppPreferences.getInstance().getFloat("playbackpitch", 1.0f);
    }

    /**
     * Load specified position and make relevant actions :
     * <ul>
     * <li>Scroll to that position</li>
     * <li>Record that position</li>
     * </ul>
     * If an error occurs or the position is invalid, 0 is returned.
     *
     * @param position The given position to load
     */
    public final int loadPosition(CustomViewPager pager, Position position) {
        // Dispatches on IntUtils.kindIndex of the position kind. A page position shows the page
        // directly; verse, chapter, part and quarter positions resolve to a start pair, select
        // that entry as current separator, which also saves it, and then show its page. It returns
        // the pager index, or 0 when the page is not found, no case matches, or an exception is
        // caught.
        AppHelpers.info("Controller", "" + position);

        try {
            int itemPosition;
            switch (IntUtils.kindIndex(position.kind)) {
                case 0: {
                    PagePosition pg = (PagePosition) position;
                    Page page = quranData.getPageAt(pg.page, ExpansionStorage.getInstance(this.activity));
                    itemPosition = getInstance().showPage(page, pager);
                    return itemPosition;
                }
                case 1: {
                    PhrasePosition pos = (PhrasePosition) position;
                    Page pg = quranData.findPage(pos.chapter, pos.verse, ExpansionStorage.getInstance(this.activity));
                    if (pg != null) {
                        Ayah separator = pg.findEntry(pos.chapter, pos.verse);
                        setCurrentSeparator(separator);
                        itemPosition = showPage(pg, pager);
                        return itemPosition;
                    }
                    break;
                }
                case 2: {
                    ChapterPosition cpos = (ChapterPosition) position;
                    Page pg = quranData.findPage(cpos.chapter, 1, ExpansionStorage.getInstance(this.activity));
                    if (pg != null) {
                        setCurrentSeparator(pg.findEntry(cpos.chapter, 1));
                        itemPosition = showPage(pg, pager);
                        return itemPosition;
                    }
                    break;
                }
                case 3: {
                    PartPosition part = (PartPosition) position;
                    // A part is resolved through getQuarter with quarter 1, giving the start pair
                    // of the part's first quarter.
                    int[] pos = getInstance().quranData.getQuarter(
                            part.part, 1);
                    Page pg = quranData.findPage(pos[0], pos[1], ExpansionStorage.getInstance(this.activity));
                    if (pg != null) {
                        setCurrentSeparator(pg.findEntry(pos[0], pos[1]));
                        itemPosition = showPage(pg, pager);
                        return itemPosition;
                    }
                    break;
                }
                case 4: {
                    QuarterPosition qpos = (QuarterPosition) position;
                    int[] pos = getInstance().quranData.getQuarter(
                            qpos.hizb, qpos.quarter);
                    Page pg = quranData.findPage(pos[0], pos[1], ExpansionStorage.getInstance(this.activity));
                    if (pg != null) {
                        setCurrentSeparator(pg.findEntry(pos[0], pos[1]));
                        itemPosition = showPage(pg, pager);
                        return itemPosition;
                    }
                    break;
                }
                case 5: {
                    PlaybackController controller = getInstance();
                    // The adapter count itself is used as the item index and returned, one past
                    // the last index when items are numbered from 0.
                    int count = controller.pagesAdapter.getCount();
                    controller.pager.setCurrentItem(count);
                    return count;
                }
            }
        } catch (Exception ex) {
            AppHelpers.log(Log.ERROR, "Controller", "Unable to load current page " + position, ex);
            AppHelpers.toastError(activity, ex.toString());
        }
        return 0;
    }

    /**
     * Show the specified page. That is actually scroll the view to show required
     * page.
     *
     * @param pg      The page to show
     * @param palette The view used to post the scroll
     *
     * @return Index position in view pager
     */
    public final int showPage(final Page pg, View palette) {
        // Pager items run in reverse order: index = count - 1 - key. Without a link the key is the
        // page number, so with 604 items page 1 sits at 602. With a link the key is the page's
        // place in adapter.pageNumbers, and a page missing from that list falls back to its page
        // number. The scroll is posted on the given view while the index is returned at once.
        int position;
        int pageNo = pg.number;
        PagesAdapter adapter = pagesAdapter;
        if (adapter.link != null) {
            position = -1;
            for (int i = 0; i < adapter.pageNumbers.size(); i++) {
                int no = ((Integer) adapter.pageNumbers.get(i)).intValue();
                if (pageNo == no) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                position = adapter.getCount() - 1 - position;
            } else {
                position = adapter.getCount() - 1 - pageNo;
            }
        } else {
            position = adapter.getCount() - 1 - pageNo;
        }
        palette.post(new ScrollRunnable(position, 2, this));
        return position;
    }

    /**
     * @return The underlying page views
     */
    public final HashSet getPageViews() {
        // Only attached children are examined, so pages the pager has not created are not
        // included.
        HashSet all = new HashSet();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View courant = pager.getChildAt(i);
            if (!(courant instanceof PageView)) {
                continue;
            }
            all.add((PageView) courant);
        }

        return all;
    }

    /**
     * @return Currently active page as a PageView
     */
    public final PageView getCurrentPageView() {
        // Page views are looked up by their Integer item index tag; the result is null when the
        // current item has no attached view.
        int pos = pager.getCurrentItem();
        PageView pageView = (PageView) pager.findViewWithTag(pos);
        return pageView;
    }

    /**
     * Find the next separator for audio play.
     * <p/>
     * The method takes the next item in the list. When a navigation entry is
     * attached to the pages, the item is checked against its positions and
     * may be replaced by the start of the next one.
     *
     * @param entry The current separator being processed
     *
     * @return The next separator or {@code null}
     */
    public final Ayah findNextSeparator(Ayah entry) {
        // Without a link the entry's own next is returned, possibly null. With a link, sortedSet
        // is walked in order: compareWith 0 keeps next, -1 returns the entry found at that set
        // position, and other results move on. If no element decides, or a lookup throws, null is
        // returned and playCurrent then tries the first entry of the following page.
        Ayah next = entry.next;

        NavEntry sep2 = pagesAdapter.link;
        if (sep2 != null) {
            try {

                ChapterIndex scanner = quranData;
                ExpansionStorage storage = ExpansionStorage.getInstance(this.activity);
                for (Object item : sep2.sortedSet) {
                    PhrasePosition pg = (PhrasePosition) item;

                    int op = pg.compareWith(next);
                    if (op == 0) {
                        return next;
                    } else if (op == -1) {
                        Page page = scanner.findPage(pg.chapter, pg.verse, storage);
                        return page.findEntry(pg.chapter, pg.verse);
                    }
                }

                return null;
            } catch (Exception ex) {
                AppHelpers.log(Log.ERROR, "Controller", "Unable to get next separator " + entry, ex);
                return null;
            }
        } else {
            return next;
        }
    }

    /**
     * Handles thread for background activity
     */
    public PlaybackThread playThread;

    public final Volume loadPageData(Page page) throws IOException, ClassNotFoundException {
        // Loads the volume holding the page number from expansion storage; IO and class-loading
        // failures reach the caller.
        Volume data = quranData.loadVolumeAt(page.number, ExpansionStorage.getInstance(this.activity));
        return data;
    }

    /**
     * Initialize the core controller for activity housing the specified context.
     *
     * @param context The given context
     */
    public final void init(Context context) {
        // Runs without a progress bar and without forced unzip.
        initialize(context, false, null, new LicenseResultPolicy(0));
    }

    /**
     * Initialize the core controller.
     *
     * @param context     The attached context
     * @param forceUnzip  Flag passed to the initialization task
     * @param progressBar A progress bar
     * @param policy      The attached result policy
     */
    public final void initialize(Context context, boolean forceUnzip,
                                 LoadingProgress progressBar, LicenseResultPolicy policy) {

        if (initialized) {
            return;
        }

        // The app name string is passed to storageFile when the log root is resolved.
        String zipName = context.getResources().getString(R.string.app_name);


        // init logging

        if (LogFiles.currentLog == null) {

            // Logging is set up once per process: the folder is purged and a new file chosen only
            // when no current log file exists yet.
            Date date = new Date();
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");
            // Clean up old log folder, keeping the last four days
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(date);

            // Three one-day steps back from today give the three other kept days.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            Date dateDm1 = calendar.getTime();

            calendar.add(Calendar.DAY_OF_YEAR, -1);
            Date dateDm2 = calendar.getTime();

            calendar.add(Calendar.DAY_OF_YEAR, -1);
            Date dateDm3 = calendar.getTime();

            LogFiles.logRoot = AppHelpers.storageFile("logs", 1, context, zipName);

            if (LogFiles.logRoot.exists()) {
                File logRoot = LogFiles.logRoot;
                String[] keptDays = new String[]{
                        dayFormat.format(date), dayFormat.format(dateDm1), dayFormat.format(dateDm2), dayFormat.format(dateDm3)
                };
                Log.d("CTN", "Purge old logs in  " + logRoot);
                HashSet<String> kept = new HashSet<String>();
                for (int i = 0; i < 4; i++) {
                    kept.add(keptDays[i]);
                }
                File[] files = logRoot.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Only subdirectories whose names differ from the four kept day strings
                        // are deleted; plain files in the root stay.
                        if (file.isDirectory() && !kept.contains(file.getName())) {
                            LogFiles.deleteDirectory(file);
                        }
                    }
                }
            }

            // The file sits in today's day folder and is named by time and process id, so two
            // processes started in the same second get distinct names; only the path is set here.
            LogFiles.currentLog = new File(new File(LogFiles.logRoot, dayFormat.format(date)),
                    timeFormat.format(date) + "-" + android.os.Process.myPid() + ".log");
        }

        PagesMenuCallback logCallback = new PagesMenuCallback();
        AppHelpers.logChain = logCallback;
        logCallback.target = new LogFiles();

        AppHelpers.info("Controller", "Initialize Controller");

        if (progressBar != null) {
            // Six steps are announced, and the first progress post reports 10.
            progressBar.totalSteps = 6;
            progressBar.postProgress(10, "Loading data");
        }
        resources = context.getResources();

        // initialize the database

        DatabaseManager dbManager = DatabaseManager.getInstance();
        LicenseResultPolicy queryPolicy = new LicenseResultPolicy();
        TimedCursorQuery.policy = queryPolicy;
        dbManager.widgetFactory = new DefaultFactory();
        // Six entity types get query bindings on the main mobile database and are marked
        // exportable.
        for (Class<? extends Entity> clazz : new Class[]{Tagged.class,
                Tag.class, Note.class, ContextTable.class, NavEntry.class, NavEntryLink.class}) {
            DatabaseManager manager = DatabaseManager.getInstance();
            MobileDatabaseHelper helper = MobileDatabaseStore.getInstance(context).helper;
            TimedCursorQuery binding = new TimedCursorQuery(helper, clazz);
            manager.finders.put(clazz, binding);
            manager.exportable.put(clazz, Boolean.TRUE);
        }
        // Add note list
        DatabaseManager manager = DatabaseManager.getInstance();
        MtbDatabaseStore mtbStore;
        // The mark store is created lazily under the class lock with the application context, so
        // every caller shares one instance.
        synchronized (MtbDatabaseStore.class) {
            if (MtbDatabaseStore.instance == null) {
                MtbDatabaseStore.instance = new MtbDatabaseStore(context.getApplicationContext());
            }
            mtbStore = MtbDatabaseStore.instance;
        }
        // MarkTable queries use the separate mark store, and marks are flagged as not exportable.
        TimedCursorQuery markBinding = new TimedCursorQuery(mtbStore.helper, MarkTable.class);
        manager.finders.put(MarkTable.class, markBinding);
        manager.exportable.put(MarkTable.class, Boolean.FALSE);

        // Set before the background task runs, so attachPager may proceed while InitTask is still
        // loading.
        initialized = true;

        // Initialize the data store

        AppHelpers.info("Controller", "Init: Preferences");

        InitTask initTask = new InitTask(this, context, progressBar,
                forceUnzip, policy);
        // The remaining loading runs in InitTask, which receives the progress bar, the unzip flag
        // and the result policy.
        AsyncRunner.run(forceUnzip, initTask, new Context[0]);

        utteranceParams = new HashMap();
        utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");
        PlaybackController.this.tts = new TextToSpeech(context, new TtsInitListener(this, context));

    }


    /**
     * Stop playing current page.
     * <ul>
     * <li>Stop sonic stretch</li>
     * <li>Stop the text to speech engine</li>
     * <li>Update the activity status</li>
     * </ul>
     */
    public final void stopPlayback() {

        // References to the utterance and play thread are cleared before the audio is stopped, so
        // work already in flight sees it is no longer current.
        utteranceId = null;
        // A play thread still resolving its verse sees it is no longer current and plays nothing.
        playThread = null;
        try {
            // Expects initSonic to have set sonicStretcher; any exception here is logged and shown
            // as a toast, and the activity update below still runs.
            sonicStretcher.stop();

            // The speech engine is stopped only when a listener had been set, and only while it is
            // still speaking.
            if (utteranceListener != null) {
                utteranceListener = null;
                TextToSpeech engine = tts;
                if (engine != null) {
                    if (engine.isSpeaking()) {
                        engine.stop();
                    }
                }
            }
        } catch (Exception ex) {
            AppHelpers.log(Log.ERROR, "Controller", "Unable to stop clip", ex);
            AppHelpers.toastError(activity, "" + ex);
        }
        // activity must be non-null here; onPause checks this before calling.
        PagesActivity act = activity;
        act.playing = false;
        act.updatePlayIcon();
    }

    /**
     * The reader leaves the screen: playback stops and the reading position is saved.
     */
    public final void onPause() {
        if (activity != null) {
            stopPlayback();
        }
        // The position is saved whether or not playback was stopped.
        saveLastPosition();
    }

    /**
     * Play the specified segment. The method will :
     * <ul>
     * <li>Find the page containing that segment</li>
     * <li>Scroll the current PageView to the previous separator if it is on the
     * same page</li>
     * <li>Start a play thread for the segment</li>
     * </ul>
     *
     * @param segment      The given separator to play
     * @param restartAudio Flag passed to the play thread
     */

    public final void playSegment(final Ayah segment, final boolean restartAudio) {
        // The page from findPage overrides segment.page when found; a lookup failure is logged and
        // the segment's own page is kept.
        Page pg = segment.page;
        try {
            Page pageLoc = quranData.findPage(segment.verse,
                    segment.chapter, ExpansionStorage.getInstance(this.activity));
            if (pageLoc != null) {
                pg = pageLoc;
            }
        } catch (Exception ex) {
            AppHelpers.log(Log.ERROR, "Controller", "Unable to find page " + segment, ex);
        }

        if (pg != null) {
            // Taken before showPage posts its scroll, so this is the view shown at call time.
            PageView palette = getInstance().getCurrentPageView();

            // Make sure current page is displayed. The pager posts the scroll, since the current
            // item can lack an attached page view, e.g. before the rebuilt pager is laid out.
            showPage(pg, pager);

            // Scrolling within the page happens only when the previous entry exists and sits on
            // the same page object, and the current page view is attached. On a page change, only
            // the page scroll above applies.
            if (segment
                    .previous == null
                    || segment.previous.page != segment.page || palette == null) {
                // new page do nothing else...
            } else {
                Ayah sepPrev = segment.previous;
                Page page = segment.page;
                // sortOrder of the previous entry selects which line section to scroll to.
                int sortKey = sepPrev.sortOrder;
                double pgNo = sepPrev.pageIndex;

                // When the previous entry's pageIndex is below 0.18 of the page's start span,
                // the section one past the previous entry's order is targeted. For example,
                // pageIndex 10 with span 100 gives 0.1, so sortKey + 1 is used.
                boolean scrollDiff = pgNo
                        / (double) (page.start.size) < 0.18;

                if (scrollDiff) {
                    sortKey += 1;
                }

                RectF outterPos = null;
                RectF bestDest = null;

                // The first section whose order equals sortKey gives the target rectangle;
                // bestDest is reset on every pass so it stays null when none match.
                for (Map.Entry<Section, RectF> entry : palette.lineRects.entrySet()) {
                    Section section = entry.getKey();
                    outterPos = entry.getValue();
                    bestDest = null;
                    if (section.order != sortKey) {
                        continue;
                    }

                    bestDest = outterPos;
                    break;
                }

                /**
                 * If something has been found, scroll it
                 */
                if (bestDest != null) {
                    // deltaY is the negative of top minus height; a rectangle with top 300 and
                    // height 50 gives -250, animated over 1000 ms.
                    float deltaY = (float) -(outterPos.top - outterPos.height());
                    long animationTime = System.currentTimeMillis();
                    final ScrollAnimator scroll = new ScrollAnimator(palette, 1000.0, animationTime, 0.0f, deltaY);
                    palette.post(scroll);
                }
            }
            // Redraws the current page view so the change of selection becomes visible.
            if (palette != null) {
                palette.postInvalidate();
            }

            // Under the controller lock the old thread is lowered to minimum priority and dropped,
            // then the new thread is stored before it starts, so playThread names the newest
            // segment.
            synchronized (this) {
                PlaybackThread previous;
                if ((previous = playThread) != null) {
                    previous.setPriority(Thread.MIN_PRIORITY);
                }
                playThread = null;
                (this.playThread = new PlaybackThread(this, segment, restartAudio)).start();
            }
        }

    }

    /**
     * Set current separator and attach it to every page view.
     * <ul>
     * <li>Save last position if a separator is given</li>
     * <li>Change page views current separator</li>
     * </ul>
     *
     * @param separator The given separator
     */
    public final void setCurrentSeparator(Ayah separator) {
        this.currentSeparator = separator;
        if (currentSeparator != null) {
            // Selecting null leaves the saved position untouched.
            saveLastPosition();
        }
        // Every attached PageView receives the same separator, including null.
        HashSet pageViews = getPageViews();
        for (Iterator iter = pageViews.iterator(); iter.hasNext(); ) {
            ((PageView) iter.next()).setSelectedSeparator(separator);
        }
    }

    /**
     * Save last position.
     */
    public final void saveLastPosition() {
        // Saves nothing unless a bookmark with an id column, loaded preferences and a current page
        // all exist. The selected entry is preferred over the page's first entry. Two keys
        // suffixed with the bookmark id are written: lastPosition with the position text and
        // lastPosData with a readable form built from the title strings.
        ContextTable bkCpy = bookmark;
        if (bkCpy != null && bkCpy.idColumn != null
                && AppPreferences.getInstance().prefs != null) {
            // The id is stored as a Long and narrowed to int for the key suffix.
            long idValue = (Long) bookmark.idColumn.value;
            Page p = currentPage;
            if (p != null) {

                Ayah sep = p.firstEntry();
                if (currentSeparator != null) {
                    sep = currentSeparator;
                }
                if (sep != null) {
                    // num takes the verse field and suraNum the chapter field; they follow
                    // title_chapter and title_phrase in that order.
                    int num = sep.verse, suraNum = sep.chapter;
                    AppPreferences prefs = AppPreferences.getInstance();
                    int id = (int) idValue;
                    Position last = Position.ofVerse(sep.verse, sep.chapter);

                    AppHelpers.debug("PREF", "Set last pos to " + last.toText());
                    prefs.putString("lastPosition" + id, last.toText());

                    // Readable form of the position
                    String posData = activity
                            .getResources().getString(
                                    R.string.title_chapter)
                            + num
                            + activity.getResources()
                            .getString(R.string.title_phrase)
                            + suraNum;

                    AppPreferences.getInstance().putString(
                            "lastPosData" + id, posData);
                }
            }
        }
    }

    /**
     * Set current reciter and load it in background.
     *
     * @param ressource The given reciter.
     */
    public final void setReciter(ExpansionSource ressource) {
        // A background LoadTask starts only when the new source is a different object from the
        // current one, and the key is saved either way. Passing null clears both the stored key
        // and the field without starting any load.
        if (ressource != null) {
            PagesActivity act = activity;
            // The lock keeps two concurrent calls with the same new source from both starting a
            // load.
            synchronized (this) {
                if (this.reciter != ressource) {
                    this.reciter = ressource;
                    AsyncRunner.run(true, new LoadTask(this, act,
                            ressource, 0x2), new Context[0]);
                }
            }

            AppPreferences.getInstance().putString("reciter",
                    ressource.key);
        } else {
            AppPreferences.getInstance().putString("reciter", "");
            this.reciter = ressource;
        }
    }
}
