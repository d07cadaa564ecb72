/*
 * Renders one mushaf page as a zoomable image with overlays drawn on top: note highlights, verse
 * tints, tag and note labels, the selected verse with its translation box, a drag selection, a
 * page-edge shadow and a prompter band. The constructor loads the page and the first entry of the
 * following page, then calls updateLayout. updateLayout maps page units to view pixels from the
 * bitmap rectangle and, when that rectangle has moved or resized, rebuilds the line and verse hit
 * rectangles, the paints and the note draw commands. draw replays those cached commands and
 * rectangles on every frame, so geometry is only as fresh as the last updateLayout. lineAt and
 * verseAt answer touches from the same rectangles, and solidPaint shares one fill Paint per colour
 * across all instances.
 */
package app.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.media.AppHelpers;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.SparseArray;

import app.database.AppPreferences;
import app.index.Ayah;
import app.index.ChapterIndex;
import app.index.Counter;
import app.index.Page;
import app.index.Section;
import app.quran.position.MarkTable;
import app.quran.position.NavEntry;
import app.quran.position.Note;
import app.quran.position.Position;
import app.quran.position.Tag;
import app.expansion.ExpansionStorage;
import drawing.DrawCommand;

import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Extends ZoomImageView, whose getBitmapRect gives the on-screen page rectangle from which all
 * overlay geometry is derived.
 */
public final class PageView extends ZoomImageView {
    /**
     * Static, so fill paints keyed by ARGB colour are shared by every PageView and never evicted;
     * callers of solidPaint must not change a returned Paint.
     */
    public static final SparseArray paintCache = new SparseArray();
    /**
     * One rectangle per text line, keyed by its Section, rebuilt in updateLayout and searched by
     * lineAt.
     */
    public final HashMap<Section, RectF> lineRects = new HashMap<Section, RectF>();
    /**
     * Maps each type-1 Ayah entry to a List of RectF spans, one per line it covers; filled in
     * updateLayout and read by draw and verseAt.
     */
    public final HashMap verseRects;
    /**
     * First entry of the following page, or null on the last page; it receives the spans left over
     * after the last type-1 entry on this page.
     */
    public final Ayah nextPage;
    public final Page page;
    public final NavEntry highlightFilter; // verses outside this filter are greyed out
    /**
     * Bitmap last passed to setImage; draw paints no overlays while it is null.
     */
    public Bitmap pageBitmap;
    /**
     * Size and origin of the bitmap rectangle seen by the last updateLayout; a matching rectangle
     * skips the rebuild of rectangles and draw commands.
     */
    public int cachedWidth;
    public int cachedHeight;
    public int cachedLeft;
    public int cachedTop;
    /**
     * Pixels per page unit horizontally and vertically, set in updateLayout from the page's end
     * Counter.
     */
    public float scaleX;
    public float scaleY;
    /**
     * Edges of the text area in view pixels; page column and row coordinates are offset from
     * contentLeft and contentTop.
     */
    public float contentLeft;
    public float contentRight;
    public float contentTop;
    public float contentBottom;
    /**
     * Pixel height of one text line; row numbers in notes and selections are multiplied by it.
     */
    public float lineHeight;
    /**
     * Null until initPaints first runs; it also serves as the flag for building the other
     * once-only paints.
     */
    public Paint markerPaint = null;
    public Paint separatorPaint = null;
    public Paint highlightPaint = null;
    public Paint errorPaint = null;
    /**
     * Hit map from each Note on the page to the pixel rectangles of its highlight, rebuilt by
     * buildDrawCommands.
     */
    public final HashMap annotationRects = new HashMap();
    /**
     * Hit areas of the mutashabihat icons keyed by MarkTable; cleared and refilled on every draw,
     * so it is only filled after a frame has been drawn.
     */
    public final HashMap mutashabihatRects = new HashMap();
    /**
     * Prebuilt note highlights and bookmark icons, replayed in order by draw.
     */
    public final ArrayList drawCommands = new ArrayList();
    public final ArrayList pathBuffer = new ArrayList();
    public Paint outlinePaint;
    public TextPaint translationPaint;
    public TextPaint annotationPaint;
    public float translationTextSize;
    public Paint translationBgPaint;
    public Paint translationBorderPaint;
    /**
     * Prompter band height and its allowed y range in pixels; updateLayout sets the range to the
     * text area's top and bottom.
     */
    public int prompterHeight;
    public int prompterYMin;
    public int prompterYMax;
    /**
     * Centre y of the prompter band in view pixels; -1 hides the band.
     */
    public int prompterPos = -1;
    public Paint prompterPaint;
    public boolean initialized;
    /**
     * Verse drawn with highlightPaint and the translation box; draw compares it by identity.
     */
    public Ayah selectedVerse;
    public Paint rightShadowPaint;
    public Paint leftShadowPaint;
    /**
     * Bitmap rectangle from the last updateLayout, used for the page-edge shadow.
     */
    public RectF pageRect;

    // SELECTION
    public int selectionMode = 1;
    /**
     * Hit boxes of the two selection handles in view pixels, replaced on each draw while
     * selectionMode is 2.
     */
    public RectF selectStartHandle, selectEndHandle;
    /**
     * Selection ends in page coordinates: rows are text lines and columns are page units. Top and
     * bottom start at -1.
     */
    public int selectTop = -1;
    public int selectLeft;
    public int selectBottom = -1;
    public int selectRight;
    /**
     * Translucent red fill that initSelectPaints uses for the selection area.
     */
    public int selectAreaColor = Color.argb(64, 255, 0, 0);
    public int selectTextColor = Color.rgb(255, 0, 0);
    /**
     * Drawn beside the live selection when non-empty; selectAreaContents is only stored and
     * returned.
     */
    public String selectAreaTitle;
    public String selectAreaContents;
    public Paint selectFillPaint;
    public Paint selectStrokePaint;

    // END SELECTION
    public boolean pendingRedraw;

    /**
     * Loads the page at sectionIndex from expansion storage and remembers the first entry of the
     * page after it, so spans that run past the last verse marker can be attributed. Separator
     * preparation runs once per instance, and the final updateLayout builds the first geometry.
     * The declared IOException and ClassNotFoundException are not caught here.
     */
    public PageView(PagesActivity activity, ChapterIndex index,
            int sectionIndex, NavEntry highlightFilter) throws IOException,
            ClassNotFoundException {
        super(activity);
        new ArrayList();

        {
            this.highlightFilter = highlightFilter;
            // Index plus one addresses the following page; a null result means this is the last
            // page and leaves nextPage null.
            Page nextPage = index.getPageAt(sectionIndex + 1,
                    ExpansionStorage.getInstance(activity));
            if (nextPage != null) {
                this.nextPage = nextPage.firstEntry();
            } else {
                this.nextPage = null;
            }
        }
        verseRects = new HashMap();
        page = index.getPageAt(sectionIndex,
                ExpansionStorage.getInstance(activity));

        // initialized is still false for a new instance, so this block always runs once here.
        if (!initialized) {
            PlaybackController pc = PlaybackController.getInstance();
            Activity context = (Activity) getContext();
            PlaybackController.prepareSeparators(page);
            initialized = true;
        }

        // Must follow the page assignment, since updateLayout reads page.start, page.end and
        // page.sections.
        updateLayout();
    }

    /**
     * Returns the cached fill Paint for an ARGB colour, creating and caching it on the first
     * request. Example: two calls with Color.RED return the same object, so changing its style
     * would affect every user of that colour.
     */
    public static Paint solidPaint(int color) {
        Paint paint = (Paint) paintCache.get(color);
        if (paint != null) {
            return paint;
        }
        Paint newPaint = new Paint();
        newPaint.setColor(color);
        newPaint.setStyle(Paint.Style.FILL);
        paintCache.put(color, newPaint);
        return newPaint;
    }

    /**
     * Layers the overlays in a fixed order, each painting over the previous: the bitmap through
     * super.draw, the prebuilt note commands, verse tints with tag and note labels and
     * mutashabihat icons, the translation box, the selection, the page-edge shadow, and last the
     * prompter band. It returns right after super.draw when there is no bitmap or page, so nothing
     * is overlaid until setImage has run.
     */
    @Override
    public final void draw(Canvas canvas) {

        long startTime = System.nanoTime();

        if (canvas == null) {
            return;
        }

        super.draw(canvas);

        if (pageBitmap == null) {
            return;
        }

        Page page2 = this.page;
        if (page2 == null) {
            return;
        }

        // Truncated to whole pixels for the icon bounds below; the field keeps the fractional
        // value.
        int lineHeight = (int) this.lineHeight;

        // Entries with type 0 are a Drawable with Rect bounds; every other type is a Path painted
        // with its Paint.
        for (Iterator lineIt$ = this.drawCommands.iterator(); lineIt$.hasNext();) {
            DrawCommand cmds = (DrawCommand) lineIt$.next();
            if (cmds.type != 0) {
                Path p = (Path) cmds.shape;
                Paint paint = (Paint) cmds.brush;
                canvas.drawPath(p, paint);
            } else {
                // drawable
                Drawable drawable = (Drawable) cmds.brush;
                drawable.setBounds((Rect) cmds.shape);
                drawable.draw(canvas);
            }
        }

        Ayah selectedVerse2 = this.selectedVerse;
        final HashMap verseRects2 = this.verseRects;
        if (verseRects2 != null) {
            // Refilled below from scratch so the hit areas match exactly what this frame draws.
            mutashabihatRects.clear();
            for (Iterator it$ = verseRects2.entrySet().iterator(); it$
                    .hasNext();) {
                java.util.Map.Entry<Object, List> entry = (java.util.Map.Entry<Object, List>) it$
                        .next();
                // For the selected verse, markedRect ends as its first span and
                // lastTranslationRect as its last; both stay null for any other verse.
                RectF markedRect = null;
                // Position of the current span in the verse's list. The last span is the one on
                // the line holding the verse's own type-1 entry, because updateLayout appends that
                // span after any carried ones.
                int index = 0;
                RectF lastTranslationRect = null;
                List<RectF> rects = (List<RectF>) entry.getValue();
                for (Iterator<RectF> rects$ = rects.iterator(); rects$
                        .hasNext();) {
                    RectF rect = (RectF) rects$.next();
                    if (rect == null)
                        continue;
                    Ayah verse = (Ayah) entry.getKey();
                    // A verse counts as highlighted when any Position in the filter compares equal
                    // to it; with no filter, every verse is drawn normally.
                    boolean isHighlighted = false;
                    if (this.highlightFilter != null) {
                        for (Iterator<Position> it2$ = highlightFilter.sortedSet
                                .iterator(); it2$.hasNext();) {
                            Position filter = (Position) it2$.next();
                            int verseCmp = filter.compareWith(verse);
                            // This matches only when compareWith returns exactly zero.
                            if ((verseCmp >= 0 && verseCmp <= 0)) {
                                isHighlighted = true;
                                break;
                            }
                        }
                    }
                    // Precedence: a verse outside the filter is greyed even if selected; otherwise
                    // the selected verse wins over its tag colour.
                    if (this.highlightFilter != null && isHighlighted == false) {
                        if (this.separatorPaint != null) {
                            canvas.drawRect(rect, this.separatorPaint);
                        }
                    } else if (verse == selectedVerse2) {
                        if (this.highlightPaint != null) {
                            canvas.drawRect(rect, this.highlightPaint);
                        }
                        if (markedRect == null) {
                            markedRect = rect;
                        }
                        lastTranslationRect = rect;
                    } else {
                        Tag tag = verse.tag;
                        if (tag != null) {
                            // Tag colours are stored as Integer ARGB values and share the cached
                            // fill paints.
                            canvas.drawRect(rect, solidPaint(((Integer) tag.color.value)
                                    .intValue()));
                        }
                    }

                    final Rect bounds;
                    // Only the width matters: contentRight minus cachedLeft bounds the label
                    // layout.
                    bounds = new Rect(this.cachedLeft, 0, (int) contentRight, 0);

                    // DRAW TAGS
                    if (verse.tagSet != null && verse.tagSet.size() > 0) {
                        // Joins all tag names with single spaces into one label, so two tags
                        // produce one line with a space between their names.
                        StringBuffer b = new StringBuffer();
                        for (Iterator<Tag> it2$ = verse.tagSet.iterator(); it2$
                                .hasNext();) {
                            Tag tag = (Tag) it2$.next();
                            if (b.length() > 0)
                                b.append(" ");
                            b.append((String) tag.name.value);
                        }
                        StaticLayout layout = new StaticLayout(b.toString(),
                                annotationPaint, bounds.width(),
                                Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);
                        // The layout is used only for its height, which puts the baseline one
                        // layout height below the span top, 10 px in from its left edge.
                        canvas.drawText(b.toString(), rect.left + 10, rect.top
                                + layout.getHeight(), annotationPaint);
                    }

                    if (verse.tagList != null) {
                        for (Iterator<Note> notes$ = verse.tagList.iterator(); notes$
                                .hasNext();) {
                            Note note = (Note) notes$.next();
                            if (note == null)
                                continue;
                            // Notes whose visibility is the Note.NO_VALUE object itself are
                            // skipped here; buildDrawCommands draws those as a bookmark icon
                            // instead.
                            Object visibility = note.visibility.value;
                            if (visibility != null
                                    && visibility == Note.NO_VALUE)
                                continue;
                            String title = (String) note.title.value;
                            if (title == null || title.length() <= 0)
                                continue;
                            StaticLayout layout = new StaticLayout(title,
                                    annotationPaint, bounds.width(),
                                    Layout.Alignment.ALIGN_NORMAL, 1f, 1f,
                                    false);
                            // Position is in page units: left is a column scaled by scaleX and top
                            // a row scaled by lineHeight. Example: left 100, top 3, scaleX 0.5,
                            // lineHeight 80, contentLeft 40 and contentTop 60 put the text at x
                            // 90, with the baseline at 300 plus the layout height minus 10.
                            Rect position = (Rect) note.position.value;
                            if (position == null)
                                position = new Rect(0, 0, 0, 0);

                            canvas.drawText(
                                    title,
                                    this.contentLeft + position.left
                                            * this.scaleX, this.contentTop
                                            + position.top * this.lineHeight
                                            + layout.getHeight() - 10,
                                    annotationPaint);
                        }
                    }

                    // The preference is read once per span; turning it off hides the icons and
                    // leaves mutashabihatRects empty.
                    if (AppPreferences.getInstance().getBoolean(
                            "displayMutashabihat", true)) {

                        if (verse.notes != null) {
                            if (index == (rects.size() - 1)) {
                                // we draw at the end of the ayah
                                for (Iterator<MarkTable> markTables$ = verse.notes
                                        .iterator(); markTables$.hasNext();) {
                                    MarkTable markTable = (MarkTable) markTables$
                                            .next();
                                    if (markTable == null)
                                        continue;

                                    // A Drawable is fetched for each MarkTable and drawn at half
                                    // alpha in the right margin.
                                    Drawable drawable = getResources()
                                            .getDrawable(R.drawable.ic_menu_mutashabihat);

                                    drawable.setAlpha(128);

                                    int padding = 5;
                                    // The icon sits just right of the text area. Example:
                                    // contentRight 1000 and lineHeight 60 give icon bounds from x
                                    // 1005 to 1080, while the hit area below spans 970 to 1120, so
                                    // a touch slightly off the icon still counts.
                                    drawable.setBounds(
                                            (int) this.contentRight + padding,
                                            (int) rect.top,
                                            (int) (this.contentRight + 20
                                                    + lineHeight),
                                            (int) (rect.top + lineHeight));
                                    // Several verses can share one MarkTable, so each verse adds
                                    // its own hit rectangle to that table's list.
                                    List<RectF> list = (List<RectF>) this.mutashabihatRects
                                            .get(markTable);
                                    if (list == null) {
                                        list = new ArrayList<RectF>(1);
                                        this.mutashabihatRects.put(markTable,
                                                list);
                                    }
                                    list.add(new RectF((int) this.contentRight
                                            - lineHeight / 2,
                                            (int) rect.top,
                                            (int) (this.contentRight + lineHeight * 2),
                                            (int) (rect.top + lineHeight)));
                                    drawable.draw(canvas);
                                }
                            }
                        }
                    }
                    index++;
                }
                // The translation box appears only for the selected verse and only while the
                // playback controller has an utteranceId, whose text is rendered as HTML.
                if (lastTranslationRect != null) {
                    PlaybackController pc = PlaybackController.getInstance();
                    String translation = pc.utteranceId;
                    if (translation != null) {
                        // draw a convenient background for the translation
                        // judging from the last translation rectangle, decide
                        // where the box should come in relation to the two
                        final Rect bounds = new Rect((int) this.contentLeft, 0,
                                (int) this.contentRight, 0);
                        {
                            // The current size is saved because buildTranslationLayout may shrink
                            // the shared paint; it is restored after drawing.
                            final float textSize = translationPaint
                                    .getTextSize();

                            StaticLayout layout = buildTranslationLayout(
                                    markedRect, lastTranslationRect,
                                    translation, bounds, textSize, true);

                            if (translationBorderPaint != null) {
                                canvas.drawRect(bounds, translationBorderPaint);
                            }

                            // Draws the fill one pixel short on the right and bottom, so the
                            // border's right and bottom edges stay visible.
                            bounds.bottom--;
                            bounds.right--;
                            if (translationBgPaint != null) {
                                canvas.drawRect(bounds, translationBgPaint);
                            }

                            // The layout draws at its own origin, so the canvas is moved to the
                            // box's top-left corner and restored afterwards.
                            canvas.save();
                            canvas.translate(bounds.left, bounds.top);
                            layout.draw(canvas);
                            canvas.restore();
                            translationPaint.setTextSize(textSize);
                        }

                    }
                }
            }
        }

        // DRAW SELECTION
        if (selectionMode == 2) {
            // Paints are made lazily on the first selection frame; the stroke is then replaced by
            // a 5 px opaque red outline for the handles.
            if (selectFillPaint == null || selectStrokePaint == null) {
                initSelectPaints();
                selectStrokePaint = new Paint();
                selectStrokePaint.setColor(Color.argb(255, 255, 0, 0));
                selectStrokePaint.setStyle(Paint.Style.STROKE);
                selectStrokePaint.setStrokeWidth(5f);
            }

            int left = selectLeft;
            int top = selectTop;
            int right = selectRight;
            int bottom = selectBottom;
            Paint selectPaint = selectFillPaint;
            String selectAreaTitle = this.selectAreaTitle;

            // Converts page units to pixels: columns through scaleX, rows through lineHeight.
            // Example: contentLeft 40, column 200 and scaleX 0.5 give x 140.
            float left2 = this.contentLeft + left * this.scaleX;
            float right2 = this.contentLeft + right * this.scaleX;
            float top2 = this.contentTop + top * this.lineHeight;
            float bottom2 = this.contentTop + bottom * this.lineHeight;
            // Handles scale with the text: lineHeight 60 gives 40 px, so each handle box is 80 px
            // square around its end point.
            int handleSize = (int) ((this.lineHeight * 2.0f) / 3);

            // Start handle: a square centred on the selection's start column, at the vertical
            // middle of its line.
            RectF lefthandle = new RectF(left2 - handleSize, top2
                    + this.lineHeight / 2.0f - handleSize, left2 + handleSize, top2
                    + this.lineHeight / 2.0f + handleSize);
            selectStartHandle = lefthandle;
            canvas.drawRect(lefthandle, selectStrokePaint);

            // Second box covers only the right half of the start handle, doubling the outline
            // there.
            RectF lefthandle2 = new RectF(left2, top2 + this.lineHeight / 2.0f
                    - handleSize, left2 + handleSize, top2 + this.lineHeight / 2.0f
                    + handleSize);
            canvas.drawRect(lefthandle2, selectStrokePaint);

            // End handle mirrors the start handle at selectRight on the selectBottom line; its hit
            // box is kept in selectEndHandle.
            RectF righthandle = new RectF(right2 - handleSize, bottom2
                    + this.lineHeight / 2.0f - handleSize, right2 + handleSize,
                    bottom2 + this.lineHeight / 2.0f + handleSize);
            selectEndHandle = righthandle;
            canvas.drawRect(righthandle, selectStrokePaint);

            RectF righthandle2 = new RectF(right2, bottom2 + this.lineHeight
                    / 2.0f - handleSize, right2 + handleSize, bottom2
                    + this.lineHeight / 2.0f + handleSize);
            canvas.drawRect(righthandle2, selectStrokePaint);

            int firstRow, lastRow, firstColumn, lastColumn;

            // Normalises the order so rows run top to bottom; when the drag went upward, the
            // columns swap along with the rows so each column stays paired with its row.
            if (top > bottom) {
                // swap the column
                firstRow = bottom;
                lastRow = top;
                firstColumn = right;
                lastColumn = left;
            } else {
                firstColumn = left;
                lastColumn = right;
                firstRow = top;
                lastRow = bottom;
            }

            // On a single line the columns are ordered so firstColumn is the larger. Example:
            // columns 100 and 300 on one row give firstColumn 300 and lastColumn 100, and the band
            // spans from column 100 to column 300.
            if (firstRow == lastRow && firstColumn < lastColumn) { // can't use
                                                                   // swap
                int i = lastColumn;
                lastColumn = firstColumn;
                firstColumn = i;
            }

            float fcolumn = firstColumn;
            float lcolumn = lastColumn;
            // Text runs right to left: the first row fills from its column to the left edge, the
            // last row from its column to the right edge, and the rows between fill whole.
            for (int i = firstRow; i <= lastRow; i++) {
                float minX, maxX;
                if (firstRow == lastRow) {
                    minX = this.contentLeft + lcolumn * this.scaleX;
                    maxX = this.contentLeft + fcolumn * this.scaleX;
                } else { // more than one line
                    if (i == firstRow) { // draw from the column to the end of
                                         // the line
                        minX = this.contentLeft;
                        maxX = this.contentLeft + fcolumn * this.scaleX;
                    } else if (i == lastRow) { // this is the last line, draw
                                               // from the beginning of the line
                        minX = this.contentLeft + lcolumn * this.scaleX;
                        maxX = this.contentRight;
                    } else { // draw whole lines
                        minX = this.contentLeft;
                        maxX = this.contentRight;
                    }
                }

                float topY = this.contentTop + i * this.lineHeight;
                float bottomY = topY + this.lineHeight;
                canvas.drawRect(new RectF(minX, topY, maxX, bottomY),
                        selectPaint);
            }

            // draw the title
            if (selectAreaTitle != null && selectAreaTitle.length() > 0) {
                // The title ends at the first column: its widest line width is subtracted from px
                // so it sits left of that point, on the selectTop row rather than the normalised
                // first row.
                int px = (int) (this.contentLeft + fcolumn * this.scaleX);
                float py = this.contentTop + top * this.lineHeight;

                StaticLayout layout = new StaticLayout(selectAreaTitle,
                        annotationPaint, (int) (contentRight - contentLeft),
                        Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);
                canvas.drawText(selectAreaTitle,
                        px - layout.getLineMax(0),
                        py + layout.getHeight(),
                        annotationPaint);
            }
        }

        // Odd page numbers get the shadow on the left edge, even numbers on the right.
        RectF pageRect = this.pageRect;

        // draw page shadow on the left
        if (page2.number % 2 != 0) {
            if (leftShadowPaint == null) {
                Paint shadowPaint = new Paint();
                leftShadowPaint = shadowPaint;
            }

            // The gradient runs horizontally only, since both y ends are 0, and is clamped outside
            // its range. Example: pageRect.left 100 shades from black at x 80 to translucent white
            // at x 140 over a strip from 100 to 140, so the strip starts already partly lightened.
            int left = ((int) pageRect.left);
            int right = left + 40;
            int top = 0;
            int bottom = 0;
            LinearGradient linearGradient = new LinearGradient(left - 20, top,
                    right, bottom, Color.BLACK, 0xAFFFFFFF,
                    Shader.TileMode.CLAMP);
            leftShadowPaint.setShader(linearGradient);
            RectF drawRect = new RectF((int) pageRect.left,
                    (int) pageRect.top, (int) pageRect.left + 40,
                    (int) pageRect.bottom);
            canvas.drawRect(drawRect, leftShadowPaint);
        } else {
            // draw shadow on right
            if (rightShadowPaint == null) {
                Paint shadowPaint = new Paint();
                rightShadowPaint = shadowPaint;
            }

            int left = ((int) pageRect.right);
            int bottom = 0;
            int top = 0;
            // Mirror of the left shadow: translucent white at right minus 40 to black at right
            // plus 20, over the last 40 px of the page.
            LinearGradient linearGradient = new LinearGradient(left - 40,
                    bottom, left + 20, top, 0xAFFFFFFF, Color.BLACK,
                    Shader.TileMode.CLAMP);
            rightShadowPaint.setShader(linearGradient);
            RectF drawRect = new RectF((int) pageRect.right - 40,
                    (int) pageRect.top, (int) pageRect.right,
                    (int) pageRect.bottom);
            canvas.drawRect(drawRect, rightShadowPaint);
        }

        // Draws a faint yellow band prompterHeight tall, centred on prompterPos, from x 0 to the
        // canvas width plus 1000. Example: prompterPos 500 and height 120 fill y 440 to 560.
        if (prompterPos != -1) {
            if (prompterPaint == null) {
                Paint p = new Paint();
                p.setColor(Color.argb(32, 255, 255, 0));
                p.setStyle(Paint.Style.FILL);
                prompterPaint = p;
            }

            int px = 0;
            int py1 = prompterPos - prompterHeight / 2;
            int px2 = canvas.getWidth() + 1000;
            int py2 = prompterPos + prompterHeight / 2;
            canvas.drawRect(new Rect(px, py1, px2, py2), prompterPaint);
        }
    }

    /**
     * Recomputes the page layout from the current bitmap rectangle.
     */
    @Override
    public final void updateLayout() {

        // A null rectangle returns at once and leaves all other layout fields as they were.
        pageRect = getBitmapRect();

        if (this.pageRect == null) {
            return;
        }

        RectF pageRect = this.pageRect;
        final int width = (int) pageRect.width();
        final int height = (int) pageRect.height();
        final int left = (int) pageRect.left;
        final int top = (int) pageRect.top;

        // The rebuild runs only when the size or origin changed since the last call. The cache
        // starts at zero, so a first rectangle of zero size at the origin skips the rebuild.
        boolean layoutInvalid = true;
        if (cachedWidth == width && cachedHeight == height
                && cachedLeft == left && cachedTop == top) {
            layoutInvalid = false;
        }

        // Cached before the rebuild, so if the rebuild throws, it is not retried until the
        // rectangle changes again.
        cachedWidth = width;
        cachedHeight = height;
        cachedLeft = left;
        cachedTop = top;

        Page page2 = this.page;

        // In this code, start gives the text area in page units (from and to are its left and top,
        // size and last its width and height), and end gives the full page width and height in the
        // same units.
        Counter firstCounter = page2.start;
        Counter lastCounter = page2.end;

        // Page units to pixels. Example: width 1080 and size 1200 give 0.9. A size of zero
        // gives an infinite float scale, not an exception.
        this.scaleX = this.pageRect.width() / lastCounter.size;
        this.scaleY = this.pageRect.height() / lastCounter.last;

        this.contentLeft = this.pageRect.left + this.scaleX
                * firstCounter.from;
        // Seven page units are added to the text area's top edge, moving the first line down.
        this.contentTop = this.pageRect.top + this.scaleY
                * (firstCounter.to + 7);
        this.contentRight = this.pageRect.left + this.scaleX
                * (firstCounter.from + firstCounter.size);
        this.contentBottom = this.pageRect.top + this.scaleY
                * (firstCounter.to + firstCounter.last);

        // Prompter limits are refreshed on every call, even when the rebuild is skipped.
        setPrompterYMin((int) contentTop);
        setPrompterYMax((int) contentBottom);

        // Height of one text line in pixels. Example: last 1500, 15 lines and scaleY 0.8 give
        // 100 * 0.8 = 80.
        this.lineHeight = (float) ((double) firstCounter.last / page2.lineCount)
                * this.scaleY;

        if (layoutInvalid == true) {

            // Verse and line rectangles are rebuilt wholesale, so no span from an older zoom
            // remains.
            verseRects.clear();
            this.lineRects.clear();

            float scaleX = this.scaleX;
            float contentLeft = this.contentLeft;

            float contentTop = this.contentTop;
            float contentRight = this.contentRight;

            float lineHeight = this.lineHeight;

            List<RectF> packedRects = new ArrayList(); // rectangles to be added
                                                       // to the next verse

            for (int sectionIndex = 0; sectionIndex < page2.sections.size(); sectionIndex++) {

                // Each section is one text line, placed by its index: line n starts at contentTop
                // plus n times lineHeight.
                Section section = (Section) page2.sections.get(sectionIndex);

                float lineTopY = contentTop + sectionIndex * lineHeight;
                float lineBottomY = lineTopY + lineHeight;

                // The hit rectangle is moved up 2 px at the top and 4 px at the bottom. Example:
                // lineTopY 200 and lineHeight 80 give y 198 to 276, leaving a 2 px gap before the
                // next line.
                RectF lineRect = new RectF(contentLeft, lineTopY - 2,
                        contentRight, lineBottomY - 4);

                lineRects.put(section, lineRect);

                // scan items in this line
                float right = contentRight;
                // an entry may be a verse or word
                for (int sectionEntryIndex = 0; sectionEntryIndex < section.entries.size(); sectionEntryIndex++) {
                    final Object entry = section.entries.get(sectionEntryIndex);

                    // Every entry is cast to Ayah; an entry of another class would throw
                    // ClassCastException and abort updateLayout.
                    Ayah word = (Ayah) entry;
                    if (word.type != 1) { // only entries of type 1 start a verse rectangle
                        continue;
                    }

                    // close previous verse
                    for (Iterator<RectF> packedRects$ = packedRects.iterator(); packedRects$
                            .hasNext();) {
                        // Spans carried since the previous type-1 entry are attached to this one,
                        // listed ahead of its own span on this line.
                        RectF prect = (RectF) packedRects$.next();
                       AppHelpers.addToList(verseRects, word, prect);
                    }
                    packedRects.clear();

                    // Converts the entry's page coordinate into view pixels. Example: contentLeft
                    // 40, pageIndex 300, start.from 100, scaleX 0.5 gives 40 + 200 * 0.5 = 140.
                    float verseLeft = (contentLeft + ((word.pageIndex - word.page.start.from) * scaleX));

                  // Each type-1 entry claims the range from its own x to the right limit, which
                  // starts at contentRight and moves left after each claim. Example: entries at x
                  // 600 and then 300, with contentRight 1000 and contentLeft 40, get 600–1000 and
                  // 300–600, and 40–300 is carried forward.
                  AppHelpers.addToList(verseRects, word,
                            new RectF(verseLeft, lineTopY, right, lineBottomY));

                    right = verseLeft;
                }

                // save the last unclosed verse as a packed verse from the start
                // of the line
                packedRects.add(new RectF(contentLeft, lineTopY, right,
                        lineBottomY));
            }

            // add any pending packed verses to the first verse of the next
            // page
            if (nextPage != null) {
                // Spans after the page's last type-1 entry go to the first entry of the next page;
                // on the last page they are dropped.
                for (Iterator<RectF> packedRects$ = packedRects.iterator(); packedRects$
                        .hasNext();) {
                    RectF prect = (RectF) packedRects$.next();
                   AppHelpers.addToList(verseRects, nextPage, prect);
                }
            }
            packedRects.clear();

            // Paints must exist before buildDrawCommands, which uses annotationPaint for note
            // titles; any exception is logged, and drawCommands may be left partly built.
            try {
                initPaints();
                buildDrawCommands();
                pathBuffer.clear();
            } catch (final Exception ex) {
                ex.printStackTrace();
                AppHelpers.log(Log.ERROR, "PATH", "Build note", ex);
            }

        }
    }

    public Page getCurrentPage() {
        return page;
    }

    /**
     * Get initial page fit zoom.
     */
    @Override
    public float getDefaultInitialFitWidthScale() {
        return PlaybackController.getInstance().playbackSpeed;
    }

    public int getPrompterHeight() {
        return prompterHeight;
    }

    public int getPrompterYMax() {
        return prompterYMax;
    }

    public int getPrompterYMin() {
        return prompterYMin;
    }

    public int getPrompterYPos() {
        return prompterPos;
    }

    public int getSelectAreaColor() {
        return selectAreaColor;
    }

    public String getSelectAreaContents() {
        return selectAreaContents;
    }

    /**
     * Returns the raw selection ends in page columns and rows, not normalised, so left may exceed
     * right or top exceed bottom.
     */
    public Rect getSelectAreaInRelativeCoords() {
        return new Rect(selectLeft, selectTop, selectRight, selectBottom);
    }

    public String getSelectAreaTitle() {
        return selectAreaTitle;
    }

    public int getSelectTextColor() {
        return selectTextColor;
    }

    /**
     * We prepare the note draw commands for render in advance.
     */
    public final void buildDrawCommands() {

        // Note positions are in page units (left and right columns, top and bottom rows), turned
        // into pixels by addSelectionRects.
        Collection notes = page.extras;
        drawCommands.clear();
        annotationRects.clear();

        if (notes != null) {
            for (Iterator<Note> it$ = notes.iterator(); it$.hasNext();) {
                Note note = it$.next();
                if (note == null)
                    continue;

                Rect rect = (Rect) note.position.value;

                Integer bgColor = (Integer) note.backgroundColor.value;
                if (bgColor == null) {
                    // Notes without a background colour are highlighted in opaque red.
                    bgColor = Color.rgb(255, 0, 0);
                }

                ArrayList rects = new ArrayList();

                if (rect != null) {
                    Object visibility = note.visibility.value;
                    // Notes whose visibility is exactly Note.NO_VALUE get an untitled highlight
                    // plus a half-alpha bookmark icon; all others get their title drawn with the
                    // highlight.
                    if (visibility != null && visibility == Note.NO_VALUE) {
                        addSelectionRects(drawCommands, rect.left, rect.top,
                                rect.right, rect.bottom, solidPaint(bgColor),
                                "", rects);

                        Drawable drawable = getResources().getDrawable(
                                R.drawable.ic_bookmark);
                        drawable.setAlpha(128);

                        // The icon's left edge is at the note's right column and its right edge at
                        // the note's left column, 45 units tall scaled by scaleX. Example: scaleX
                        // 0.5 gives a height of about 22 px.
                        int dwidth = 45;
                        float x = contentLeft + rect.right * scaleX;
                        float y = contentTop + rect.top * lineHeight;
                        Rect drawBounds = new Rect((int) x, (int) y,
                                (int) (contentLeft + rect.left * scaleX),
                                (int) (y + dwidth * scaleX));
                        drawCommands.add(new DrawCommand(drawable, drawBounds));
                    } else {
                        addSelectionRects(drawCommands, rect.left, rect.top,
                                rect.right, rect.bottom, solidPaint(bgColor),
                                (String) note.title.value, rects);
                    }
                }

                // build note hit map
                if (rects.size() > 0) {
                    // Only notes with at least one highlight rectangle enter the hit map, so notes
                    // with no position are left out.
                    annotationRects.put(note, rects);
                }
            }
        }
    }

    /**
     * Rebuilds the selection fill from selectAreaColor; selectStrokePaint is not touched here.
     */
    public final void initSelectPaints() {
        selectFillPaint = new Paint();
        selectFillPaint.setColor(selectAreaColor);
        selectFillPaint.setStyle(Paint.Style.FILL);

        final TextPaint selectTextPaint = new TextPaint();
        selectTextPaint.setColor(selectTextColor);
    }

    /**
     * Builds the highlight for a span from (column, row) to (lastColumn, lastRow) as one Path
     * command in selectPaint. It follows the same right-to-left line rules as the live selection
     * in draw and appends each line's pixel rectangle to rects for hit-testing. A second command
     * holding the title as a text path is added whenever annotationPaint exists, even with an
     * empty title, so dest usually grows by two.
     */
    public final void addSelectionRects(final List dest,
            int column, int row, final int lastColumn, final int lastRow,
            final Paint selectPaint, final String selectAreaTitle,
            final ArrayList rects) {
        // The title row is taken from the caller's first row before the swap below changes row.
        final float titleRow = row;

        final int firstRow;

        int firstColumn;

        // After this block, firstRow and firstColumn hold the upper end, and row and column the
        // lower end; when the rows arrive reversed, row and column already hold the lower end and
        // stay as they are.
        if (row > lastRow) {
            // swap the rows
            firstRow = lastRow;
            firstColumn = lastColumn;
        } else {
            firstRow = row;
            row = lastRow;
            firstColumn = column;
            column = lastColumn;
        }

        final float fcolumn;

        final float lcolumn;

        // Same single-line rule as in draw: firstColumn ends up the larger, so the band runs from
        // column to firstColumn.
        if (firstRow == row && firstColumn < column) { // can't use swap
            int i = column;
            column = firstColumn;
            firstColumn = i;
        }

        fcolumn = firstColumn;
        lcolumn = column;

        // The command's Path collects one rectangle per line, so the whole highlight fills in a
        // single drawPath call.
        DrawCommand cmds = new DrawCommand(selectPaint);
        for (int i = firstRow; i <= row; i++) {
            final float minX, maxX;
            if (firstRow == row) {
                minX = this.contentLeft + lcolumn * this.scaleX;
                maxX = this.contentLeft + fcolumn * this.scaleX;
            } else { // more than one line
                if (i == firstRow) { // draw from the column to the end of the
                                     // line
                    minX = this.contentLeft;
                    maxX = this.contentLeft + fcolumn * this.scaleX;
                } else if (i == row) { // this is the last line, draw from
                                       // the beginning of the line
                    minX = this.contentLeft + lcolumn * this.scaleX;
                    maxX = this.contentRight;
                } else { // draw whole lines
                    minX = this.contentLeft;
                    maxX = this.contentRight;
                }
            }

            float topY = this.contentTop + i * this.lineHeight;
            float bottomY = topY + this.lineHeight;
            RectF rect = new RectF(minX, topY, maxX, bottomY);
            ((Path) cmds.shape).addRect(rect, Path.Direction.CW);
            rects.add(rect);
        }
        dest.add(cmds);

        final TextPaint paint = this.annotationPaint;
        if (paint != null) {

            cmds = new DrawCommand(paint);
            if (selectAreaTitle != null && selectAreaTitle.length() > 0) {
                int px = (int) (this.contentLeft + fcolumn * this.scaleX);
                float py = this.contentTop + titleRow * this.lineHeight;

                StaticLayout layout = new StaticLayout(selectAreaTitle,
                        annotationPaint, (int) (contentRight - contentLeft),
                        Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);
                // The title is stored as glyph outlines in the command's Path, placed to end at
                // the first column on the caller's first row.
                annotationPaint.getTextPath(selectAreaTitle, 0,
                        selectAreaTitle.length(),
                        px - layout.getLineMax(0),
                        py + layout.getHeight(), (Path) cmds.shape);
            }
            dest.add(cmds);
        }
    }

    /**
     * Builds the red, shadowed translation text paint and records its pixel size, converted from
     * the translationTextSize preference in sp, so that initPaints can detect a later change.
     */
    public final void initTranslationPaint() {
        translationPaint = new TextPaint();
        translationPaint.setColor(Color.rgb(255, 0, 0));
        translationPaint.setStyle(Paint.Style.FILL);
        translationPaint.setShadowLayer(1, 1, 1, Color.BLACK);
        AppPreferences p = AppPreferences.getInstance();
        int spSize = p.getInt(15, "translationTextSize");
        PlaybackController pc = PlaybackController.getInstance();
        translationTextSize = pc.spToPx(spSize);
        translationPaint.setTextSize(translationTextSize);
    }

    /**
     * Lays out the HTML translation centred in bounds.width and writes the box's top and bottom
     * into bounds. The box goes directly above row; if that top lies within two line heights of
     * the view top, it goes directly below lastRect instead. If the box then passes contentBottom,
     * one retry runs at 70% size with maintainBottom false, so recursion stops after one step.
     * Example: textSize 30 retries at 21, and translationPaint keeps 21 until the caller restores
     * it.
     */
    public final StaticLayout buildTranslationLayout(RectF row, RectF lastRect,
            String translation, Rect bounds, float textSize,
            boolean maintainBottom) {
        this.translationPaint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(Html.fromHtml(translation),
                this.translationPaint, bounds.width(),
                Layout.Alignment.ALIGN_CENTER, 1f, 1f, false);
        bounds.top = (((int) row.top) - layout.getHeight());
        bounds.bottom = bounds.top + layout.getHeight();
        if (bounds.top < lineHeight * 2) { // too close to the top, place the
                                           // box below the last rect
            bounds.top = ((int) lastRect.bottom);
            bounds.bottom = bounds.top + layout.getHeight();
        }
        if (bounds.bottom > this.contentBottom && maintainBottom) {// this
                                                                   // would
                                                                   // flow
                                                                   // below
            // our text area, retry once with a smaller text size
            return buildTranslationLayout(row, lastRect, translation, bounds,
                    textSize * 0.7f, false);
        }
        return layout;
    }

    /**
     * The new bitmap is handed to the view before the old one is recycled, so the view never holds
     * a recycled bitmap; callers must not use the previous bitmap after this call.
     */
    public void setImage(Bitmap pageBitmap) {
        Bitmap old = this.pageBitmap;
        this.pageBitmap = pageBitmap;

        setImageBitmap(pageBitmap);

        if (old != null) {
            old.recycle();
        }
    }

    public void setPrompterHeight(int h) {
        prompterHeight = h;
    }

    public void setPrompterYMax(int prompterYMax) {
        this.prompterYMax = prompterYMax;
    }

    public void setPrompterYMin(int prompterYMin) {
        this.prompterYMin = prompterYMin;
    }

    public void setPrompterYPos(int prompterYPos) {
        prompterPos = prompterYPos;
    }

    /**
     * Unlike the other setters, this rebuilds the fill paint and requests a redraw, so the new
     * colour shows at once.
     */
    public void setSelectAreaColor(int selectAreaColor) {
        this.selectAreaColor = selectAreaColor;
        initSelectPaints();
        postInvalidate();
    }

    public void setSelectAreaContents(String selectAreaContents) {
        this.selectAreaContents = selectAreaContents;
    }

    public void setSelectAreaTitle(String selectAreaTitle) {
        this.selectAreaTitle = selectAreaTitle;
    }

    public void setSelectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
    }

    /**
     * Redraws only when a different verse object is passed; null clears the selected-verse
     * highlight.
     */
    public void setSelectedSeparator(Ayah sep) {
        if (selectedVerse != sep) {
            selectedVerse = sep;
            postInvalidate();
        }
    }

    /**
     * Linear search of the line rectangles; returns null for points outside every line, including
     * the 2 px gap between consecutive line rectangles.
     */
    public final Section lineAt(float x, float y) {
        for (Iterator it$ = this.lineRects.entrySet().iterator(); it$.hasNext();) {
            java.util.Map.Entry<Section, RectF> e = (java.util.Map.Entry<Section, RectF>) it$
                    .next();
            RectF rect = (RectF) e.getValue();
            if (rect.contains(x, y) == true) {
                return (Section) e.getKey();
            }
        }
        return null;
    }

    /**
     * Scans every verse's spans and returns the first one containing the point, or null. Points in
     * the page's trailing spans return the next page's first entry.
     */
    public final Ayah verseAt(float x, float y) {
        if (this.verseRects == null) {
            return null;
        }

        for (Iterator it$ = this.verseRects.entrySet().iterator(); it$
                .hasNext();) {
            java.util.Map.Entry<Ayah, List> oneVerseRects = (java.util.Map.Entry<Ayah, List>) it$
                    .next();

            List<RectF> list = (List<RectF>) oneVerseRects.getValue();
            for (Iterator<RectF> it2$ = list.iterator(); it2$.hasNext();) {
                RectF oneRect = (RectF) it2$.next();
                if (oneRect == null) {
                    continue;
                }

                if (oneRect.contains(x, y) == true) {
                    return (Ayah) oneVerseRects.getKey();
                }
            }
        }

        return null;
    }

    /**
     * Pans by minus h pixels; a null h pans by a fixed +99999 instead.
     */
    public final void scrollToY(final Integer h) {
        if (h != null) {
            panBy(0.0, -(float) h.intValue());
        } else {
            panBy(0.0, 99999.0);
        }
    }

    /**
     * The translation paint is rebuilt whenever the preferred size in pixels differs from the last
     * one; every other paint is built only once, on the first call, guarded by markerPaint being
     * null.
     */
    public final void initPaints() {

        AppPreferences preferences = AppPreferences.getInstance();
        int size = preferences.getInt(15, "translationTextSize");
        PlaybackController pc = PlaybackController.getInstance();
        float translationSize = pc.spToPx(size);
        // Example: changing the preference from 15 to 18 sp yields a different pixel size, so a
        // new translation paint is built.
        if (translationTextSize != translationSize) {
            initTranslationPaint();
        }

        if (markerPaint == null) {
            outlinePaint = new Paint();
            outlinePaint.setColor(Color.argb(128, 255, 0, 0));
            outlinePaint.setStyle(Paint.Style.STROKE);

            final Paint pathPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

            initTranslationPaint();

            annotationPaint = new TextPaint();
            annotationPaint.setColor(Color.rgb(255, 0, 0));
            annotationPaint.setStyle(Paint.Style.FILL);
            annotationPaint.setShadowLayer(1, 1, 1, Color.BLACK);

            AppPreferences p = AppPreferences.getInstance();
            // Annotation text size comes from the annotationTextSize preference in sp, converted
            // to pixels by the playback controller.
            int spSize = p.getInt(10, "annotationTextSize");

            {
                float annotationSize = PlaybackController.getInstance().spToPx(spSize);
                annotationPaint.setTextSize(annotationSize);
            }

            translationBgPaint = new Paint();
            translationBgPaint.setColor(Color.argb(240, 255, 220, 220));
            translationBgPaint.setStyle(Paint.Style.FILL);

            translationBorderPaint = new Paint();
            translationBorderPaint.setColor(Color.rgb(0, 0, 0));
            translationBorderPaint.setStyle(Paint.Style.STROKE);

            {
                Paint p2 = new Paint();

                p2.setColor(Color.argb(64, 0, 128, 0));
                p2.setStyle(Paint.Style.FILL);
                markerPaint = p2;
            }

            // Yellow at alpha 64 tints the selected verse, grey at alpha 200 greys verses outside
            // the filter, and red at alpha 64 with a 4 px stroke is kept in errorPaint.
            Paint p2 = new Paint();
            p2.setColor(Color.argb(64, 255, 255, 0));
            p2.setStyle(Paint.Style.FILL);
            highlightPaint = p2;

            p2 = new Paint();
            p2.setColor(Color.argb(200, 200, 200, 200));
            p2.setStyle(Paint.Style.FILL);
            separatorPaint = p2;

            p2 = new Paint();
            p2.setColor(Color.argb(64, 255, 0, 0));
            p2.setStyle(Paint.Style.FILL_AND_STROKE);
            p2.setStrokeWidth(4);
            errorPaint = p2;

        }
    }
}
