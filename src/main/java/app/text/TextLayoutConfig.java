/*
 * Bundles the text paint, direction heuristic, line-break strategy and hyphenation frequency that
 * govern how text is measured and laid out, and gives them value equality. On API 28 and later it
 * also carries a PrecomputedText.Params, either built from those values or supplied directly, and
 * equals then defers to that object. Below 28, equals compares the values one by one, checking
 * only attributes the running platform supports. hashCode also picks its set of paint attributes
 * by platform level. toString prints those attributes.
 */
package app.text;

import android.os.Build;
import android.support.v4.media.AppHelpers;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

public final class TextLayoutConfig {

    public final TextPaint paint;
    public final TextDirectionHeuristic textDirection;
    public final int breakStrategy;
    public final int hyphenationFrequency;

    /**
     * Set only when built on API 28 or later, or when built from an existing Params; otherwise
     * null.
     */
    public final PrecomputedText.Params			params; //if (at_least SDK_INT 28)

    public TextLayoutConfig(final TextPaint paint, final TextDirectionHeuristic textDir, final int breakStrategy, final int hyphenationFrequency) {
        this.paint=paint;
        this.textDirection=textDir;
        this.breakStrategy=breakStrategy;
        this.hyphenationFrequency=hyphenationFrequency;

        // PrecomputedText.Params exists only from API 28, so older platforms get no params object.
        if (Build.VERSION.SDK_INT >= 28) {
            params=new PrecomputedText.Params.Builder(paint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(textDirection).build();
        } else {
            params=null;
        }
    }

    /**
     * Needs API 28, since it takes a Params; the four fields copy what the params report, so both
     * constructors leave the same fields filled.
     */
    public TextLayoutConfig(final PrecomputedText.Params params) {
        this.paint=params.getTextPaint();
        this.textDirection=params.getTextDirection();
        this.breakStrategy=params.getBreakStrategy();
        this.hyphenationFrequency=params.getHyphenationFrequency();

        this.params=params;
    }


    @Override
    public final boolean equals(final Object object) {
        if (object==this) {
           return true;
        } else if ((object==null) || !(object instanceof TextLayoutConfig)) {
           return false;
        }

        final TextLayoutConfig other=(TextLayoutConfig)object;
        // Once params exists, only the params are compared and none of the paint checks below run.
        if (params != null) {
            return params.equals(other.params);
        } else {
            // Break strategy and hyphenation frequency only exist from API 23, so below it they
            // are not compared.
            if (Build.VERSION.SDK_INT >= 23) {
                if (breakStrategy != other.breakStrategy) {
                    return false;
                } else if (hyphenationFrequency != other.hyphenationFrequency) {
                    return false;
                }
            }

            // Heuristics are compared by reference, so two distinct heuristic objects count as
            // different even if they behave alike.
            if (Build.VERSION.SDK_INT >= 18) {
                if (textDirection!=other.textDirection) {
                    return false;
                }
            }

            final TextPaint paint1=paint;
            final TextPaint paint2=other.paint;
            if (paint1.getTextSize() != paint2.getTextSize()) {
                return false;
            }
            if (paint1.getTextScaleX() != paint2.getTextScaleX()) {
                return false;
            }
            if (paint1.getTextSkewX() != paint2.getTextSkewX()) {
                return false;
            }

            // Letter spacing and font feature settings exist from API 21; TextUtils.equals treats
            // two null settings as equal.
            if (Build.VERSION.SDK_INT >= 21) {
                if (paint1.getLetterSpacing() != paint2.getLetterSpacing()) {
                    return false;
                } else if (!TextUtils.equals(paint1.getFontFeatureSettings(), paint2.getFontFeatureSettings())) {
                    return false;
                }
            }

            if (paint1.getFlags() != paint2.getFlags()) {
                return false;
            }

            // From API 24 whole locale lists are compared, from 17 to 23 the single text locale,
            // and below 17 locale is ignored.
            if (Build.VERSION.SDK_INT >= 24) {
                if (!paint1.getTextLocales().equals(paint2.getTextLocales())) {
                   return false;
                }
            } else if ((Build.VERSION.SDK_INT < 17) || paint1.getTextLocale().equals(paint2.getTextLocale())) {
                //good
            } else {
                return false;
            }

            // Null-safe typeface check: two null typefaces match, and one null against a non-null
            // does not.
            if (paint1.getTypeface()==null) {
                if (paint2.getTypeface()!=null) {
                    return false;
                }
            } else if (!paint1.getTypeface().equals(paint2.getTypeface())) {
                return false;
            }

            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Each branch hashes only attributes present on the running platform: 24 and up use the
        // locale list, 21 to 23 the single locale plus letter spacing and elegant height, 17 to 20
        // the single locale, and below 17 no locale.
        if (Build.VERSION.SDK_INT >= 24) {
            final TextPaint paint = this.paint;
            return AppHelpers.hash(paint.getTextSize(), paint.getTextScaleX(), paint.getTextSkewX(), paint.getLetterSpacing(), paint.getFlags(), paint.getTextLocales(), paint.getTypeface(), Boolean.valueOf(paint.isElegantTextHeight()), this.textDirection, this.breakStrategy, this.hyphenationFrequency);
        } else if (Build.VERSION.SDK_INT >= 21) {
            final TextPaint paint = this.paint;
            return AppHelpers.hash(paint.getTextSize(), paint.getTextScaleX(), paint.getTextSkewX(), paint.getLetterSpacing(), paint.getFlags(), paint.getTextLocale(), paint.getTypeface(), Boolean.valueOf(paint.isElegantTextHeight()), this.textDirection, this.breakStrategy, this.hyphenationFrequency);
        } else if (Build.VERSION.SDK_INT >= 18) {
            final TextPaint paint = this.paint;
            return AppHelpers.hash(paint.getTextSize(), paint.getTextScaleX(), paint.getTextSkewX(), paint.getFlags(), paint.getTextLocale(), paint.getTypeface(), this.textDirection, this.breakStrategy, this.hyphenationFrequency);
        } else if (Build.VERSION.SDK_INT >= 17) {
            final TextPaint paint = this.paint;
            return AppHelpers.hash(paint.getTextSize(), paint.getTextScaleX(), paint.getTextSkewX(), paint.getFlags(), paint.getTextLocale(), paint.getTypeface(), this.textDirection, this.breakStrategy, this.hyphenationFrequency);
        } else {
            final TextPaint paint = this.paint;
            return AppHelpers.hash(paint.getTextSize(), paint.getTextScaleX(), paint.getTextSkewX(), paint.getFlags(), paint.getTypeface(), this.textDirection, this.breakStrategy, this.hyphenationFrequency);
        }
    }

    @Override
    public final String toString() {
        // Output looks like {textSize=14.0, textScaleX=1.0, textSkewX=0.0, ...,
        // hyphenationFrequency=0}, with version-dependent entries left out on older platforms.
        final StringBuilder builder=new StringBuilder("{");
        builder.append("textSize=" + paint.getTextSize());
        builder.append(", textScaleX=" + paint.getTextScaleX());
        builder.append(", textSkewX=" + paint.getTextSkewX());
        if (Build.VERSION.SDK_INT >= 21) {
            builder.append(", letterSpacing=" + paint.getLetterSpacing());
            builder.append(", elegantTextHeight=" + paint.isElegantTextHeight());
        }

        if (Build.VERSION.SDK_INT >= 24) {
            builder.append(", textLocale=" + paint.getTextLocales());
        } else if (Build.VERSION.SDK_INT >= 17) {
            builder.append(", textLocale=" + paint.getTextLocale());
        }

        builder.append(", typeface=" + paint.getTypeface());
        // Font variation settings are printed only from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.append(", variationSettings=" + paint.getFontVariationSettings());
        }
        builder.append(", textDir=" + this.textDirection);
        builder.append(", breakStrategy=" + this.breakStrategy);
        builder.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }
}
