/*
 * Edits a link position through ten numeric text fields, a from box and a to box each for page,
 * chapter, phrase, part and quarter. bindValue writes a Position into the boxes, and reset reads
 * them back through parseLink and hands the result to the Column given at construction via
 * setValue. Some boxes serve two roles: phrase links also use the chapter boxes, and quarter links
 * store their hizb in the part boxes. Which position comes back therefore depends on which from
 * boxes hold text.
 */
package app.reader;

import android.content.Context;
import android.support.v4.media.AppHelpers;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.quran.position.ChapterPosition;
import app.quran.position.PagePosition;
import app.quran.position.PartPosition;
import app.quran.position.PhrasePosition;
import app.quran.position.Position;
import app.quran.position.QuarterPosition;
import app.ui.entity.Column;
import app.ui.entity.EditorWidget;
import app.util.IntUtils;

import com.welvetra.mquran.R;

import java.text.ParseException;

/*
 * Editor for a link to a page, chapter, phrase, part or quarter.
 */
public final class LinkEditorView extends LinearLayout implements EditorWidget {

	/**
	 * This is the Column that reset updates with the parsed Position.
	 */
	public final Column listener;
    public final EditText toChapterInput, fromPageInput, fromQuarterInput,
			toPageInput, fromPartInput, toPartInput, fromPhraseInput,
			toPhraseInput, fromChapterInput, toQuarterInput;

	public LinkEditorView(Context context, final Column listener) {

		super(context);
		this.listener = listener;

		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without attaching, so the ten boxes are looked up on the returned
		// view before addView places it inside this horizontal layout.
		View linkview = inflater.inflate(R.layout.link_editor, this, false);

		fromPageInput = (EditText) linkview.findViewById(R.id.fromPageNumber);
		toPageInput = (EditText) linkview.findViewById(R.id.toPageNumber);
		fromChapterInput = (EditText) linkview
				.findViewById(R.id.fromChapterNumber);
		toChapterInput = (EditText) linkview.findViewById(R.id.toChapterNumber);
		fromPhraseInput = (EditText) linkview
				.findViewById(R.id.fromPhraseNumber);
		toPhraseInput = (EditText) linkview.findViewById(R.id.toPhraseNumber);
		fromPartInput = (EditText) linkview.findViewById(R.id.fromPartNumber);
		toPartInput = (EditText) linkview.findViewById(R.id.toPartNumber);
		fromQuarterInput = (EditText) linkview
				.findViewById(R.id.fromQuarterNumber);
		toQuarterInput = (EditText) linkview.findViewById(R.id.toQuarterNumber);
		addView(linkview);
	}

	@Override
	public boolean isValid() {
				return false;
	}

	public void setHint(int resId) {

	}

	@Override
	public void setHint(CharSequence hint) {

	}

	@Override
	public void bindValue(Column editor, Class type, Object value) {

		Position position = (Position) value;
		// Every box is cleared first so that text from a previously bound value cannot linger. A
		// leftover page number, for example, would make parseLink return a page link whatever else
		// is shown.
		fromPageInput.setText("");
		toPageInput.setText("");
		fromChapterInput.setText("");
		toChapterInput.setText("");
		fromPhraseInput.setText("");
		toPhraseInput.setText("");
		fromPartInput.setText("");
		toPartInput.setText("");
		fromQuarterInput.setText("");
		toQuarterInput.setText("");
		// A null position, or one of kind 0, leaves all boxes empty, and parseLink turns that back
		// into null.
		if (position == null || position.kind == 0)
			return;

		// Cases 0 to 4 cast to page, phrase, chapter, part and quarter positions in that order,
		// and an index outside them writes nothing. An end value of -1 means there is no range
		// end, so the to box stays empty.
		switch (IntUtils.indexOf(position.kind)) {
			case 0:
                PagePosition pageLink = (PagePosition) position;
				fromPageInput.setText("" + pageLink.page);
				if (pageLink.subPage != -1)
					toPageInput.setText("" + pageLink.subPage);
				break;
			case 1:
                // A phrase link fills both chapter boxes and the phrase boxes. parseLink
                // recognises it by the non-empty from-phrase box.
                PhrasePosition chapterlink = (PhrasePosition) position;
                fromChapterInput.setText("" + chapterlink.chapter);
                if (chapterlink.endChapter != -1)
                    toChapterInput.setText("" + chapterlink.endChapter);
                fromPhraseInput.setText("" + chapterlink.verse);
                if (chapterlink.endVerse != -1)
                    toPhraseInput.setText("" + chapterlink.endVerse);
				break;
            case 2:
                // A chapter position stores its endChapter in the to-chapter field. parseLink reads
                // that field back into endChapter, so the round trip holds.
                ChapterPosition chapterposition = (ChapterPosition) position;
                fromChapterInput.setText("" + chapterposition.chapter);
                if (chapterposition.endChapter != -1)
                    toChapterInput.setText("" + chapterposition.endChapter);
                break;
			case 3:
                PartPosition partposition = (PartPosition) position;
				fromPartInput.setText("" + partposition.part);
				if (partposition.endPart != -1)
					toPartInput.setText("" + partposition.endPart);
				break;
			case 4:
			    QuarterPosition quarterposition = (QuarterPosition)position;
                // The quarter's hizb goes into the part boxes, and parseLink reads it back from
                // there when the from-quarter box is also filled.
                fromPartInput.setText("" + quarterposition.hizb);
                if (quarterposition.endHizb != -1)
                    toPartInput.setText("" + quarterposition.endHizb);

                fromQuarterInput.setText("" + quarterposition.quarter);
                if (quarterposition.endQuarter != -1)
                    toQuarterInput.setText("" + quarterposition.endQuarter);
				break;
			default:
				break;
		}
	}

	/**
	 * Pushes the parsed position to the listener. On ParseException, or text that is no int
	 * (NumberFormatException from parseLink), it logs and leaves the listener's value as it was.
	 */
	@Override
	public void reset() {

		try {
			Position position = parseLink();
			listener.setValue(position);
		} catch (ParseException | NumberFormatException pe) {
			AppHelpers.log(Log.ERROR, "LINK", "Link parser", pe);
			return;
		}

	}

	public Position parseLink() throws ParseException {

		// All ten boxes are read up front. The checks below test only length, so whitespace counts
		// as text and reaches Integer.parseInt.
		String fromPageNumber = fromPageInput.getText().toString();
		String toPageNumber = toPageInput.getText().toString();
		String fromChapterNumber = fromChapterInput.getText().toString();

		String toChapterNumber = toChapterInput.getText().toString();
		String fromPhraseNumber = fromPhraseInput.getText().toString();

		String toPhraseNumber = toPhraseInput.getText().toString();
		String fromPartNumber = fromPartInput.getText().toString();
		String toPartNumber = toPartInput.getText().toString();
		String fromQuarterNumber = fromQuarterInput.getText().toString();
		String toQuarterNumber = toQuarterInput.getText().toString();

		// Page wins over everything else, then chapter, then part. For example, from-chapter 2 and
		// from-phrase 255 with the to boxes empty yield a PhrasePosition with chapter 2 and verse
		// 255, its end fields left as the class sets them.
		if (fromPageNumber.length() > 0) {
            PagePosition pagePosition = new PagePosition();
			pagePosition.page = Integer.parseInt(fromPageNumber);

			if (toPageNumber.length() > 0) {
				pagePosition.subPage = Integer.parseInt(toPageNumber);
			}
			return pagePosition;
		}
		if (fromChapterNumber.length() > 0) {
			if (fromPhraseNumber.length() > 0) {
				PhrasePosition phrasePosition = new PhrasePosition();
				phrasePosition.chapter = Integer.parseInt(fromChapterNumber);

				if (toChapterNumber.length() > 0) {
                    phrasePosition.endChapter = Integer.parseInt(toChapterNumber);
				}
				// The from-phrase box is known to be non-empty here, so only the to boxes are
				// optional.
				phrasePosition.verse = Integer.parseInt(fromPhraseNumber);
                if (toPhraseNumber.length() > 0)
                    phrasePosition.endVerse = Integer.parseInt(toPhraseNumber);
				return phrasePosition;
			} else {
				ChapterPosition chapterPosition = new ChapterPosition();
				chapterPosition.chapter = Integer.parseInt(fromChapterNumber);

				if (toChapterNumber.length() > 0) {
					// For a chapter-only link the to-chapter text becomes the endChapter, matching
					// bindValue.
					chapterPosition.endChapter = Integer.parseInt(toChapterNumber);
				}
				return chapterPosition;
			}
		}

		if (fromPartNumber.length() > 0) {// partiton number always come first
			// With a quarter present, the part boxes are read as hizb numbers; without one, the
			// same boxes yield a plain PartPosition.
			if (fromQuarterNumber.length() > 0) {
				QuarterPosition quarterposition = new QuarterPosition();
                quarterposition.hizb = Integer.parseInt(fromPartNumber);

				if (toPartNumber.length() > 0) {
                    quarterposition.endHizb = Integer.parseInt(toPartNumber);
				}

                quarterposition.quarter = Integer.parseInt(fromQuarterNumber);
                if (toQuarterNumber.length() > 0) {
                    quarterposition.endQuarter = Integer.parseInt(toQuarterNumber);
				}
				return quarterposition;
			} else {
                PartPosition partposition = new PartPosition();
                partposition.part = Integer.parseInt(fromPartNumber);

				if (toPartNumber.length() > 0) {
                   partposition.endPart = Integer.parseInt(toPartNumber);
				}
				return partposition;
			}
		}

		// This is reached only when the from-page, from-chapter and from-part boxes are all empty,
		// and reset then passes null to setValue.
		return null;

	}
}
