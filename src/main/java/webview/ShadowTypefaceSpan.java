/*
 * Text span that draws with a fixed typeface plus a grey drop shadow. It applies the same paint
 * changes for both drawing and measuring, so measured sizes match what is drawn.
 */
package webview;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public final class ShadowTypefaceSpan extends TypefaceSpan
{
    public final Typeface typeface;
    public final int shadowRadius;
    public final int shadowOffset;
    
    public ShadowTypefaceSpan(Typeface font, float radius, float offset)
    {
        super("stringValue");
        this.typeface = font;
        // Radius and offset are truncated to whole numbers, so 2.7 becomes 2, and the offset is
        // used for both x and y.
        this.shadowRadius = (int)radius;
        this.shadowOffset = (int)offset;
    }
    
    public final void applyStyle(final Paint paint, final Typeface newTypeface) 
    {
        Typeface typeface_ = paint.getTypeface();
        final int style = (typeface_ == null) ? 0 : typeface_.getStyle();
        // Style bits the old typeface had but the new one lacks are faked. For example, an old
        // BOLD_ITALIC (3) over a new NORMAL (0) gives 3, so both fake bold and a -0.25 skew are
        // applied.
        final int n = style & ~newTypeface.getStyle();
        if ((n & 0x1) != 0x0) 
            paint.setFakeBoldText(true);
        if ((n & 0x2) != 0x0) 
            paint.setTextSkewX(-0.25f);
        paint.setTypeface(newTypeface);
        
        paint.setShadowLayer(this.shadowRadius, this.shadowOffset, this.shadowOffset, Color.GRAY);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG);
    }
    
    @Override
    public final void updateDrawState(final TextPaint textPaint) {
        this.applyStyle(textPaint, this.typeface);
    }
    
    @Override
    public final void updateMeasureState(final TextPaint textPaint) {
        this.applyStyle(textPaint, this.typeface);
    }
    
}
