/*
 * Draws a progress bar for the current part. setPage records the page number, counts the pages of
 * its volume, loads the part's page data and then asks for a redraw. onDraw splits the width into
 * one slice per page, laid out from the right edge, after keeping a margin of four heights for the
 * text. It shades each slice by the quarter of the part it falls in, highlights the current page
 * and writes the page number over the left margin.
 */
package com.welvetra.mquran;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.media.AppHelpers;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.expansion.ExpansionStorage;

import app.index.ChapterIndex;
import app.index.Page;
import app.index.Volume;

import app.reader.PlaybackController;

import java.util.Iterator;

public class PositionDrawer extends View {
    public RectF bounds;
    public Paint darkGreenPaint;
    public Paint greenPaint;
    public TextPaint textPaint;
    public Paint yellowPaint;
    /**
     * Index of the page last passed to setPage, compared against each page's index in onDraw.
     */
    public int currentPage;
    /**
     * Number of pages in the volume holding the current page, or 0 when none is found; it sets
     * each slice's width.
     */
    public int pageCount;
    public Paint grayPaint;

    public Volume parts;

    public PositionDrawer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.grayPaint = new Paint(1);
        this.grayPaint.setColor(-7829368);
        this.greenPaint = new Paint(1);
        this.greenPaint.setColor(-16711936);
        this.darkGreenPaint = new Paint(1);
        this.darkGreenPaint.setColor(-16723968);
        this.yellowPaint = new Paint(1);
        this.yellowPaint.setColor(-256);
        this.textPaint = new TextPaint();
        this.textPaint.setColor(Color.rgb(255, 255, 255));
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setShadowLayer(1.0f, 1.0f, 1.0f, -16777216);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a size change sets bounds and setPage loads the part data.
        if (this.bounds != null) {
            if (this.parts == null) {
                return;
            }
            canvas.drawRect(this.bounds, this.grayPaint);
            float height = this.bounds.height();
            // Example: a 400 by 20 view with 20 pages leaves 400 - 80 = 320, so each slice is 16
            // wide.
            float width = (this.bounds.width() - (height * 4.0f)) / ((float) this.pageCount);
            ChapterIndex chapterIndex = PlaybackController.getInstance().quranData;
            // The starts of quarters 2, 3 and 4 of the part are each resolved to a page, and pages
            // before each boundary take that band's paint.
            int[] quarter = chapterIndex.getQuarter(this.parts.order, 2);
            int[] quarter2 = chapterIndex.getQuarter(this.parts.order, 3);
            int[] quarter3 = chapterIndex.getQuarter(this.parts.order, 4);
            Page page = null;
            Page page2 = null;
            Page page3 = null;
            // All three lookups share one try, so a failure leaves that page and every later one
            // null, and their shading branches are skipped.
            try {
                page = chapterIndex.findNextPage(quarter[0], quarter[1], ExpansionStorage.getInstance(getContext()));
                page2 = chapterIndex.findNextPage(quarter2[0], quarter2[1], ExpansionStorage.getInstance(getContext()));
                page3 = chapterIndex.findNextPage(quarter3[0], quarter3[1], ExpansionStorage.getInstance(getContext()));
            } catch (Exception e) {
                AppHelpers.log(6, "POSITIONDRAWER", "Unable to parse parts", e);
            }
            // Pages are shaded alternately per quarter of the part, the current page is highlighted
            Iterator it = this.parts.pages.iterator();
            while (it.hasNext()) {
                Page page4 = (Page) it.next();
                float intValue = ((float) (page4.getIndex().intValue() - 1)) * width;
                // Slices run right to left. With slices 16 wide, page 1 spans 388 to 400 and page
                // 3 spans 356 to 368, each trimmed by 4 to leave a gap.
                RectF rectF = new RectF(this.bounds.width() - ((intValue + width) - 4.0f), 0.0f, this.bounds.width() - intValue, height);
                if (page4.getIndex().intValue() == this.currentPage) {
                    canvas.drawRect(rectF, this.yellowPaint);
                } else if (page != null && page4.getIndex().intValue() < page.getIndex().intValue()) {
                    canvas.drawRect(rectF, this.darkGreenPaint);
                } else if (page2 != null && page4.getIndex().intValue() < page2.getIndex().intValue()) {
                    canvas.drawRect(rectF, this.greenPaint);
                } else if (page3 != null && page4.getIndex().intValue() < page3.getIndex().intValue()) {
                    canvas.drawRect(rectF, this.darkGreenPaint);
                } else {
                    canvas.drawRect(rectF, this.greenPaint);
                }
            }
            // The label sits a quarter of the height in from the left, inside the reserved margin,
            // with a text size equal to the view height as set in onSizeChanged.
            canvas.drawText("P" + this.currentPage + "/" + this.pageCount, height / 4.0f, this.bounds.height() - (height / 8.0f), this.textPaint);
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        this.bounds = new RectF(0.0f, 0.0f, (float) width, (float) height);
        this.textPaint.setTextSize((float) height);
    }

    public void setPage(Page page) {
        // A null page changes nothing but still triggers a redraw.
        if (page != null) {
            // If any step throws, the fields already set keep their new values and the rest keep
            // their old ones.
            try {
                this.currentPage = page.getIndex().intValue();
                ChapterIndex chapterIndex = PlaybackController.getInstance().quranData;
                PlaybackController instance = PlaybackController.getInstance();
                Volume loadVolumeAt = chapterIndex.loadVolumeAt(page.number, ExpansionStorage.getInstance(instance.activity));
                this.pageCount = loadVolumeAt != null ? loadVolumeAt.pages.size() : 0;
                this.parts = PlaybackController.getInstance().loadPageData(page);
            } catch (Exception e) {
                AppHelpers.log(6, "POSITIONDRAWER", "Unable to set page " + page, e);
            }
        }
        invalidate();
    }
}
