/*
 * Turns the entries of a go-to dialog into a reader position and loads it into the pager of the
 * owning activity when the dialog button is clicked. The constructor only stores the five text
 * fields and the activity, and onClick reads them all at click time, so it sees whatever the user
 * typed last. A page number wins over the juz fields, which win over the sura fields, and only the
 * first non-empty group is used.
 */
package app.database;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.welvetra.mquran.PagesActivity;

import app.quran.position.PagePosition;
import app.quran.position.Position;
import app.reader.PlaybackController;

import net.sf.talmetec.gui.CustomViewPager;

public final class GoToPageListener implements DialogInterface.OnClickListener {
  public final EditText juzField;
  public final EditText juzToField;
  public final EditText pageField;
  public final EditText suraField;
  public final EditText suraToField;
  public final Activity activity;

  public GoToPageListener(EditText pageField, EditText juzField, EditText juzToField,
                   EditText suraField, EditText suraToField, Activity activity) {
    this.juzField = juzField;
    this.juzToField = juzToField;
    this.pageField = pageField;
    this.suraField = suraField;
    this.suraToField = suraToField;
    this.activity = activity;
  }

  /**
   * Every branch casts activity to PagesActivity and parses with Integer.parseInt, so another
   * activity type or non-numeric text throws an exception. If the page, juz and sura fields are
   * all empty, nothing is loaded.
   */
  public void onClick(DialogInterface dialog, int which) {
    String pageString = this.pageField.getText().toString();
    String juzString = this.juzField.getText().toString();
    String juzToString = this.juzToField.getText().toString();
    String suraString = this.suraField.getText().toString();
    String suraToString = this.suraToField.getText().toString();
    if(pageString.length() > 0) {
      int page = Integer.parseInt(pageString);
      CustomViewPager pager = ((PagesActivity) this.activity).pager;
      PlaybackController controller = PlaybackController.getInstance();
      PagePosition position = new PagePosition();
      position.page = page;
      controller.loadPosition(pager, position);
    } else {
      int sura;
      if(juzString.length() > 0) {
        int juz = Integer.parseInt(juzString);

        // An empty second juz field falls back to 1, so entering only juz 3 loads
        // Position.ofQuarter(3, 1).
        sura = 1;
        if(juzToString.length() > 0) {
          sura = Integer.parseInt(juzToString);
        }

        CustomViewPager pager = ((PagesActivity) this.activity).pager;
        PlaybackController.getInstance().loadPosition(pager, Position.ofQuarter(juz, sura));
      } else if(suraString.length() > 0) {
        int suraTo;
        sura = Integer.parseInt(suraString);
        // An empty second sura field likewise falls back to 1, so sura 2 alone loads
        // Position.ofVerse(2, 1).
        suraTo = 1;
        if(suraToString.length() > 0) {
          suraTo = Integer.parseInt(suraToString);
        }

        CustomViewPager pager = ((PagesActivity) this.activity).pager;
        PlaybackController.getInstance().loadPosition(pager, Position.ofVerse(sura, suraTo));
      }
    }

  }
}
