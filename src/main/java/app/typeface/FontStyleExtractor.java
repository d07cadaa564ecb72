/*
 * An immutable holder of one int; LicenseResultPolicy.selectBest itself reads the weight and
 * slant.
 */
package app.typeface;

/**
 * Which kind of font entry LicenseResultPolicy.selectBest reads the weight and slant from:
 * type 0 = FontsContractCompat.FontInfo (provider fonts), any other type =
 * FontResourcesParserCompat.FontFileResourceEntry (bundled font files).
 */
public final class FontStyleExtractor {
	public final int type;

	public FontStyleExtractor(int type) {
		this.type = type;
	}
}
