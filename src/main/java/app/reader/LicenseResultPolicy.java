/*
 * Groups unrelated helpers behind one lazily created shared instance. The static seeding methods
 * write a context table, its navigation entries and their verse links through DatabaseManager.
 * Each entry is saved before addEntry reads its id. Font loading picks the closest style with
 * selectBest and copies the chosen font into a temporary file, which is deleted once the Typeface
 * is built. The rest is an HTTP interceptor that rejects requests on the main thread, a component
 * factory with a reflection fallback, view alpha helpers keyed on a view tag, and matrix chains
 * between a view and its topmost View ancestor.
 */
package app.reader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.media.AppHelpers;
import android.view.View;
import android.view.ViewParent;

import com.welvetra.mquran.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.sf.talmetec.entities.MyTextEditor;
import net.sf.talmetec.entities.MyTextViewer;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat.FontInfo;
import app.quran.position.ContextTable;
import app.quran.position.NavEntry;
import app.quran.position.NavEntryLink;
import app.quran.position.PhrasePosition;
import app.quran.position.Position;
import app.review.DivisionMode;
import app.typeface.FontStyleExtractor;
import app.ui.entity.Column;
import app.ui.entity.DatabaseManager;
import app.ui.entity.EditorWidget;
import app.ui.entity.ValueDecoder;
import app.ui.entity.ValueEncoder;
import webview.StartCallback;

public class LicenseResultPolicy implements StartCallback, MenuPresenter.Callback, HttpRequestInterceptor {

	/**
	 * The first call creates the object with the int constructor. Later calls return that object,
	 * unless the public instance field has been reassigned in the meantime.
	 */
	public static LicenseResultPolicy getInstance() {
        if (instance == null) {
            instance = new LicenseResultPolicy(0);
        }
        return instance;
    }

    public LicenseResultPolicy() {

    }

    public LicenseResultPolicy(int unused) {

    }

    public static LicenseResultPolicy instance;

	/** Start callback: the preferences are loaded. Nothing to do by default. */
	public void onPreferencesReady() {
	}

	/** Start callback: the expansion storage is read. Nothing to do by default. */
	public void onStorageReady() {
	}

	/**
	 * Saves one ContextTable with id 3, then two NavEntry objects under label 3 with their links,
	 * then the Al Kahaf entry. Any exception from a save propagates and stops the remaining steps.
	 */
	public static void seedDefaultData() throws Exception {
		// set up some defaults for the table
		ContextTable customTable = new ContextTable();
		customTable.orderColumn.setValue(3);
		customTable.modeColumn.setValue(DivisionMode.ByCustom);
		customTable.idColumn.setValue(3L);
		customTable.iconColumn.setValue(2130837615);
		customTable.nameColumn.setValue("Invocations");
		DatabaseManager.getInstance().save(customTable, false);

		{
			// The second argument, 3L, is the table id set on idColumn above. seedAlKahafSurah
			// receives the same value as contextLabelId.
			NavEntry entry = new NavEntry(1L, 3L, "Manzil",
					"Manzil est une collection de courtes sourates et Ayat du Coran qui doivent \u00eatre r\u00e9cit\u00e9es comme un moyen de protection.");
			DatabaseManager.getInstance().save(entry, false);
			addEntry(entry, Position.ofVerseRange(1, 1, 1, 7));
			addEntry(entry, Position.ofVerseRange(2, 1, 2, 5));
			addEntry(entry, Position.ofVerseRange(2, 163, 2, 163));
			addEntry(entry, Position.ofVerseRange(2, 255, 2, 257));
			addEntry(entry, Position.ofVerseRange(2, 284, 2, 286));
			addEntry(entry, Position.ofVerseRange(3, 18, 3, 18));
			addEntry(entry, Position.ofVerseRange(3, 26, 3, 27));
			addEntry(entry, Position.ofVerseRange(7, 54, 7, 56));
			addEntry(entry, Position.ofVerseRange(17, 110, 17, 111));
			addEntry(entry, Position.ofVerseRange(23, 115, 23, 118));
			addEntry(entry, Position.ofVerseRange(37, 1, 37, 11));
			addEntry(entry, Position.ofVerseRange(55, 33, 55, 40));
			addEntry(entry, Position.ofVerseRange(59, 21, 59, 24));
			addEntry(entry, Position.ofVerseRange(72, 1, 72, 4));
			addEntry(entry, Position.ofVerseRange(109, 1, 109, 6));
			addEntry(entry, Position.ofVerseRange(112, 1, 112, 4));
			addEntry(entry, Position.ofVerseRange(113, 1, 113, 5));
			addEntry(entry, Position.ofVerseRange(114, 1, 114, 6));
		}

		{
			// Entry 2 mostly links single positions built with ofVerse; only three links use
			// ranges.
			NavEntry entry = new NavEntry(2L, 3L, "Rabanahs", "");
			DatabaseManager.getInstance().save(entry, false);
			addEntry(entry, Position.ofVerse(2, 127));
			addEntry(entry, Position.ofVerse(2, 128));
			addEntry(entry, Position.ofVerse(2, 201));
			addEntry(entry, Position.ofVerse(2, 250));
			addEntry(entry, Position.ofVerse(2, 286));
			addEntry(entry, Position.ofVerse(3, 8));
			addEntry(entry, Position.ofVerse(3, 9));
			addEntry(entry, Position.ofVerse(3, 16));
			addEntry(entry, Position.ofVerse(3, 53));
			addEntry(entry, Position.ofVerse(3, 147));
			addEntry(entry, Position.ofVerse(3, 191));
			addEntry(entry, Position.ofVerse(3, 192));
			addEntry(entry, Position.ofVerse(3, 193));
			addEntry(entry, Position.ofVerse(3, 194));
			addEntry(entry, Position.ofVerse(5, 83));
			addEntry(entry, Position.ofVerse(5, 114));
			addEntry(entry, Position.ofVerse(7, 23));
			addEntry(entry, Position.ofVerse(7, 47));
			addEntry(entry, Position.ofVerse(7, 89));
			addEntry(entry, Position.ofVerse(7, 126));
			addEntry(entry, Position.ofVerseRange(10, 85, 10, 86));
			addEntry(entry, Position.ofVerse(14, 38));
			addEntry(entry, Position.ofVerse(14, 40));
			addEntry(entry, Position.ofVerse(14, 41));
			addEntry(entry, Position.ofVerse(18, 10));
			addEntry(entry, Position.ofVerse(20, 45));
			addEntry(entry, Position.ofVerse(23, 109));
			addEntry(entry, Position.ofVerseRange(25, 65, 25, 66));
			addEntry(entry, Position.ofVerse(25, 74));
			addEntry(entry, Position.ofVerse(35, 34));
			addEntry(entry, Position.ofVerse(40, 7));
			addEntry(entry, Position.ofVerseRange(40, 8, 40, 9));
			addEntry(entry, Position.ofVerse(59, 10));
			addEntry(entry, Position.ofVerse(60, 4));
			addEntry(entry, Position.ofVerse(60, 5));
			addEntry(entry, Position.ofVerse(66, 8));
		}

		seedAlKahafSurah(3L);
	}

	/**
	 * Returns null when AppHelpers.tempFile gives no file, when AppHelpers.copyToFile returns false, or on any
	 * RuntimeException. The file is deleted in every case, success included, so the Typeface is
	 * built before the delete runs. The stream is not closed here; the caller keeps ownership of
	 * it.
	 */
	public static Typeface createTypefaceFromStream(Context context, InputStream inputStream) {
		final File outFile = AppHelpers.tempFile(context);
		if(outFile == null)
			return null;
		try {
			if(AppHelpers.copyToFile(outFile, inputStream))
				return Typeface.createFromFile(outFile.getPath());
		} catch(RuntimeException e) {
			// if anything goes wrong, just return null
			return null;
		} finally {
			outFile.delete();
		}
		return null;
	}

	/**
	 * Saves entry id 3 under the given label with a single range link. The entry is saved before
	 * addEntry so its id is already set.
	 */
	public static void seedAlKahafSurah(long contextLabelId) throws Exception {
		NavEntry entry = new NavEntry(3L, contextLabelId, "Al Kahaf", "");
		DatabaseManager.getInstance().save(entry, false);
		addEntry(entry, Position.ofVerseRange(18, 1, 18, 110));
	}

	/**
	 * Builds one link that holds the position and the entry's id. The id is cast to Long, so an id
	 * value of another type throws ClassCastException, which the throws clause passes on.
	 */
	public static void addEntry(NavEntry entry, PhrasePosition position) throws Exception {
		NavEntryLink link = new NavEntryLink();
		link.link.setValue(position);
		link.entryId.setValue((Long) entry.entryId.value);
		DatabaseManager.getInstance().save(link, false);
	}

	/**
	 * Bit 0 of targetWeight picks a target of 400 or 700, and bit 1 asks for italic. Each item
	 * scores twice its weight gap plus 1 on an italic mismatch, and the lowest score wins. Any
	 * nonzero weight gap costs at least 2, so italic only breaks ties between equal weights. For a
	 * style of 3 (700, italic), an entry at 400 italic scores 600 and one at 700 upright scores 1,
	 * so the second wins. An empty array returns null.
	 */
	public static Object selectBest(Object[] fonts, int targetWeight, FontStyleExtractor matcher) {
		int targetWeight2 = (targetWeight & 1) == 0 ? 400 : 700;
		boolean isTargetItalic = (targetWeight & 2) != 0;

		Object best = null;
		int bestScore = Integer.MAX_VALUE;
		for (Object item : fonts) {
			// matcher.type decides the cast for every item. An array of the other element type
			// throws ClassCastException.
			int type = matcher.type;
			// type 0 reads provider font infos, any other type reads font file entries
			int weight;
			switch (type) {
				case 0:
					weight = ((FontInfo) item).getWeight();
					break;
				default:
					weight = ((FontFileResourceEntry) item).getWeight();
					break;
			}
			int weightScore = Math.abs(weight - targetWeight2) * 2;
			boolean italic;
			switch (type) {
				case 0:
					italic = ((FontInfo) item).isItalic();
					break;
				default:
					italic = ((FontFileResourceEntry) item).isItalic();
					break;
			}
			int score = weightScore + (italic == isTargetItalic ? 0 : 1);
			// Strict comparison keeps the earliest item among equal scores.
			if (best == null || bestScore > score) {
				best = item;
				bestScore = score;
			}
		}
		return best;
	}

	/**
	 * Returns a path holding one straight segment from the first point to the second.
	 */
	public static Path createLine(float x1, float y1, float x2, float y2) {
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		return path;
	}

	/**
	 * Sixteen bytes, the AES block size that CBC requires for its IV. The salt constructor uses
	 * them for both ciphers.
	 */
	public static final byte[] ivBytes = new byte[] {
		0x1C, -107, 0x0A, 0x03, 0x06, 0x05, 0x35, -24, 0x43, -5, 0x08, -69, -78, 0x13, 0x4F, -2
	};

	public void prepare() {

	}

	// Nothing need do
	public void finish() {
	}

    /**
     * Derives a 256-bit key with 1024 PBE iterations over the given salt and sets up AES/CBC
     * ciphers with ivBytes. A missing algorithm or bad parameter surfaces as a RuntimeException
     * carrying the GeneralSecurityException.
     */
    public LicenseResultPolicy(final byte[] salt) {
        try {
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
            final Key tmp = keyFactory.generateSecret(new PBEKeySpec("PBE_PASSWORD_PLACEHOLDER".toCharArray(), salt, 1024, 256));


            // The encoded bytes are wrapped as a plain AES key so the AES/CBC cipher accepts them.
            final SecretKeySpec AESKey = new SecretKeySpec(tmp.getEncoded(), "AES");
            final Cipher ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            ecipher.init(Cipher.ENCRYPT_MODE, AESKey, new IvParameterSpec(ivBytes));
            final Cipher dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            dcipher.init(Cipher.DECRYPT_MODE, AESKey, new IvParameterSpec(ivBytes));
        } catch (final GeneralSecurityException gse) {
            throw new RuntimeException("Invalid environment", gse);
        }
    }

	/**
	 * AppHelpers.closeQuietly runs on the stream in the inner finally before the typeface is loaded. If
	 * openRawResource throws, AppHelpers.closeQuietly receives null. The file is deleted on every path.
	 */
	public Typeface createFromResource(Context context, Resources resources, int id, String filepath, int styleIndex) {
		final File outFile = AppHelpers.tempFile(context);
		if(outFile == null)
			return null;
		try {
			boolean success = false;
			InputStream inputStream = null;
			try {
				inputStream = resources.openRawResource(id);
				success = AppHelpers.copyToFile(outFile, inputStream);
			} finally {
				AppHelpers.closeQuietly(inputStream);
			}
			// A Typeface is made only when the copy reported success; otherwise the method falls
			// through to null after the delete.
			if(success)
				return Typeface.createFromFile(outFile.getPath());
		} catch(RuntimeException e) {
			// if anything goes wrong, just return null
			return null;
		} finally {
			outFile.delete();
		}
		return null;
	}

	/**
	 * Picks the closest FontFileResourceEntry (matcher type 1) and loads it through TypefaceCompat
	 * rather than this object; TypefaceCompat caches a non-null result under a key built from
	 * resources, resource id and style. Returns null when no entry is found.
	 */
	public Typeface createFromFontInfo(Context context, FontFamilyFilesResourceEntry fontInfo, Resources resources, int styleIndex) {
		FontStyleExtractor fontInfoMatcher = new FontStyleExtractor(1);
		FontFileResourceEntry best = (FontFileResourceEntry)selectBest(fontInfo.getEntries(), styleIndex, fontInfoMatcher);
		if(best == null)
			return null;

		int bestId = best.getResourceId();
		String bestPath = best.getFileName();
		Typeface res = TypefaceCompat.createFromResourcesFontFile(context, resources, bestId, bestPath, styleIndex);
		return res;
	}

	/**
	 * An empty array returns null before matching. Otherwise best is never null, because
	 * selectBest always takes the first item. An IOException while opening the uri gives null, and
	 * AppHelpers.closeQuietly runs on the stream either way.
	 */
	public Typeface createFromFontInfos(Context context, FontInfo[] fontInfos, int styleIndex) {
		if(fontInfos.length < 1)
			return null;
		FontStyleExtractor fontInfoMatcher = new FontStyleExtractor(0);
		FontInfo best = (FontInfo)selectBest(fontInfos, styleIndex, fontInfoMatcher);
		InputStream inputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(best.getUri());
			return createTypefaceFromStream(context, inputStream);
		} catch(IOException e) {
			return null;
		} finally {
			AppHelpers.closeQuietly(inputStream);
		}
	}

	/**
	 * A thread with no Looper returns at once and the request goes ahead. Only the main looper's
	 * thread is rejected, and it is rejected before the request is sent.
	 */
	@Override
	public void process(HttpRequest request, HttpContext context) {
		final Looper looper = Looper.myLooper();
		if(looper == null)
			return;
		// you shall not pass..
		if(looper == Looper.getMainLooper()) {
			throw new RuntimeException("This thread forbids HTTP requests");
		}
	}

	/**
	 * The four listed classes are built directly with the context. Any other class needs a
	 * declared constructor taking exactly one Context. A missing constructor, or any failure while
	 * creating the instance (for example an inaccessible constructor), is rethrown as
	 * IllegalArgumentException. The column is not used here; DefaultFactory uses it for link
	 * editors.
	 */
	public EditorWidget createComponent(Class componentClass, Context context, Column column) {
		if(componentClass.equals(MyTextEditor.class)) {
			return new MyTextEditor(context);
		}else if(componentClass.equals(MyTextViewer.class)) {
			return new MyTextViewer(context);
		}else if(componentClass.equals(ValueEncoder.class)) {
			return new ValueEncoder(context);
		} else if(componentClass.equals(ValueDecoder.class)) {
			return new ValueDecoder(context);
		} else {
			System.err.println(componentClass + " WILL NOT WORK WITH PROGUARD"); // Warns that you might get a runtime exception
			// Instantiates with the reflection API.
			Constructor<EditorWidget> componentConstructor;
			try {
				componentConstructor = componentClass.getDeclaredConstructor(new Class[] { Context.class });
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("No constructor for " + componentClass, e);
			}

			try {
				return componentConstructor.newInstance(new Object[] { context });
			} catch (Exception e) {
				throw new IllegalArgumentException("Error in newinstance for " + componentClass, e);
			}
		}
	}

	/**
	 * Returning false leaves submenu opening to the menu itself.
	 */
	@Override
	public boolean onOpenSubMenu(MenuBuilder subMenu) {
		return false;
	}

	@Override
	public void onCloseMenu(MenuBuilder menu, boolean isContextMenu) {
	}

	/**
	 * Gives the alpha relative to the saved one. With a saved 0.5 and a current 0.25 the result is
	 * 0.5. A saved 0 yields Infinity or NaN under float division.
	 */
	public float getRelativeAlpha(View view) {
		Float saved = (Float)view.getTag(R.id.save_non_transition_alpha);
		if(saved != null) {
			return view.getAlpha() / saved;
		} else {
			return view.getAlpha();
		}
	}

	/**
	 * A view that is invisible or gone keeps its saved alpha.
	 */
	public void clearSavedAlpha(View view) {
		if(view.getVisibility() == View.VISIBLE) {
			view.setTag(R.id.save_non_transition_alpha, null);
		}
	}

	/**
	 * Only the first call stores a value, so repeated calls keep the original alpha until
	 * clearSavedAlpha removes it.
	 */
	public void saveAlpha(View view) {
		Object saved = view.getTag(R.id.save_non_transition_alpha);
		if(saved == null) {
			view.setTag(R.id.save_non_transition_alpha, view.getAlpha());
		}
	}

	/**
	 * The reverse of getRelativeAlpha. With a saved 0.8 and an alpha of 0.5 the view gets 0.4.
	 */
	public void applyAlpha(View view, float alpha) {
		Float saved = (Float)view.getTag(R.id.save_non_transition_alpha);
		if(saved != null) {
			view.setAlpha(saved * alpha);
		} else {
			view.setAlpha(alpha);
		}
	}

	/**
	 * Sets each edge directly, without a layout pass.
	 */
	public void setBounds(View view, int l, int t, int r, int b) {
		view.setLeft(l);
		view.setTop(t);
		view.setRight(r);
		view.setBottom(b);
	}

	/**
	 * Recurses to the topmost View first and uses pre-operations, so a point in this view's
	 * coordinates goes through the view's own matrix, then its left/top offset, then the parent's
	 * scroll removal, and so on upward. Anything already in outMatrix applies after the whole
	 * chain.
	 */
	public void buildMatrixFromRoot(View view, Matrix outMatrix) {
		ViewParent parent = view.getParent();
		if(parent instanceof View) {
			View p = (View)parent;
			buildMatrixFromRoot(p, outMatrix);
			outMatrix.preTranslate(-p.getScrollX(), -p.getScrollY());
		}
		outMatrix.preTranslate(view.getLeft(), view.getTop());
		Matrix matrix = view.getMatrix();
		if( !matrix.isIdentity() ) {
			outMatrix.preConcat(matrix);
		}
	}

	/**
	 * Mirrors buildMatrixFromRoot with post-operations, the view's offsets taken off, and the
	 * inverse of each view's matrix. A view matrix that cannot be inverted is skipped.
	 */
	public void buildMatrixToRoot(View view, Matrix outMatrix) {
		ViewParent parent = view.getParent();
		if(parent instanceof View) {
			View p = (View)parent;
			buildMatrixToRoot(p, outMatrix);
			outMatrix.postTranslate(p.getScrollX(), p.getScrollY());
		}
		outMatrix.postTranslate(-view.getLeft(), -view.getTop());
		Matrix matrix = view.getMatrix();
		if( !matrix.isIdentity() ) {
			Matrix inverse = new Matrix();
			if(matrix.invert(inverse))
				outMatrix.postConcat(inverse);
		}
	}

}
