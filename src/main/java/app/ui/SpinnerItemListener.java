/*
 * Reacts to a reader spinner choice, by kind. Each spinner row is a BookmarkItem whose id selects
 * the action. Kind 3 drives a PrompterController's delay, thread and band; any other kind switches
 * the translation held by the PlaybackController singleton, saves it in AppPreferences and redraws
 * the pages.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import app.bookmark.BookmarkItem;
import app.database.AppPreferences;
import app.reader.PlaybackController;
import app.reader.PrompterController;
import app.reader.ShareDialogListener;

import com.welvetra.mquran.R;

/**
 * Kind 3: the prompter speed spinner of the reader (target is the PrompterController). Item 0
 * stops the band, items 1 to 3 run it at a fixed pace, item 100 asks for a custom pace (the
 * ShareDialogListener of kind 1 stores it and calls PrompterController.refresh).
 * Kind 2: the translation spinner of the reader (target is the PagesActivity). Item 0 turns the translation
 * off; a name selects that translation, spoken after each verse when it ends in " with vocal tts".
 */
public final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

    public final int kind;
    public final Object target;

    public SpinnerItemListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        BookmarkItem item = (BookmarkItem) parent.getItemAtPosition(position);
        if (kind == 3) {
            PrompterController prompter = (PrompterController) target;
            // Ids 1 to 3 fall to default; id 100 opens the custom pace dialog.
            switch (item.id) {
            case 0:
                // A running thread ends on its next step, as on a page change.
                prompter.pageChanged = true;
                // The band view may not exist yet; when it does, a y position of -1 and a redraw
                // take the band off the page.
                if (prompter.prompter != null) {
                    prompter.prompter.setPrompterYPos(-1);
                    prompter.prompter.postInvalidate();
                }
                break;
            case 100:
                // The number field starts with the saved custom pace; ShareDialogListener of kind
                // 1 reads the field when OK is pressed.
                EditText edit = new EditText(prompter.activity);
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                edit.setText("" + AppPreferences.getInstance().getInt(15, "prompterCustom"));
                new AlertDialog.Builder(prompter.activity).setTitle(R.string.scrollCustom).setView(edit)
                        .setPositiveButton(android.R.string.ok, new ShareDialogListener(this, edit, 1))
                        .show();
                break;
            default:
                // Milliseconds between two 2-pixel steps of the band.
                prompter.delayMillis = 80 >> (item.id - 1);
                // startPrompter runs with the new delay just set on the controller.
                PrompterController.startPrompter(prompter);
            }
        } else {
            PlaybackController controller = PlaybackController.getInstance();
            if (item.id == Integer.MAX_VALUE) {
                // "More" names no translation: the choice stays as it was.
                return;
            }
            // Id 0 means no translation, so the name becomes null; otherwise the row's title is
            // the translation name.
            String name = item.id == 0 ? null : item.title.toString();
            controller.reciterName = name;
            // A null name is saved as the empty string under "translater".
            AppPreferences.getInstance().putString("translater", name == null ? "" : name);
            // The pages adapter may not exist yet; when it does, the redraw shows or hides the
            // translation at once.
            if (controller.pagesAdapter != null) {
                controller.pagesAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
