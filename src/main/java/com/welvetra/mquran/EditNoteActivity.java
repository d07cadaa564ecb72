/*
 * Edits one note. The static starters pack an optional position link, an optional existing note
 * and an autosave flag into the intent, and onCreate unpacks them, building a fresh note when none
 * is passed. The title and contents fields are then filled from the note.
 */
package com.welvetra.mquran;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.EditText;

import app.ui.entity.Column;

import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.app.AppCompatActivity;

import app.quran.position.Note;
import app.quran.position.Position;

import app.reader.EditNoteClickListener;
import app.reader.PlaybackController;

import app.review.NoteFragment;

import java.util.Date;

public class EditNoteActivity extends AppCompatActivity {
    public static final int NO_LINK_CODE = 0;
    public EditText titleEdit;
    public EditText contentsEdit;
    public Note note;
    public boolean autoSave;

    public static void startFromPages(PagesActivity activity, Note note, int code) {
        Intent intent = new Intent();
        intent.setClass(activity, EditNoteActivity.class);
        // No link is passed from the pages screen, so a note created here gets a null link.
        intent.putExtra("LINK", (Parcelable) null);
        intent.putExtra("NOTE", note);
        intent.putExtra("AUTOSAVE", true);
        activity.startActivityForResult(intent, code);
    }

    public static void startWithLink(FragmentActivity host, NoteFragment fragment, Position link, Note note, int code) {
        Intent intent = new Intent();
        intent.setClass(host, EditNoteActivity.class);
        intent.putExtra("LINK", link);
        intent.putExtra("NOTE", note);
        intent.putExtra("AUTOSAVE", true);
        // Started from the fragment, so the result is delivered to that fragment's
        // onActivityResult rather than to the host activity's.
        fragment.startActivityForResult(intent, code);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!PlaybackController.getInstance().initialized) {
            PlaybackController.getInstance().init(this);
        }
        setContentView(R.layout.edit_note);
        Position link = (Position) getIntent().getParcelableExtra("LINK");
        this.note = (Note) getIntent().getParcelableExtra("NOTE");
        // A missing extra defaults to true, and both starters set it to true.
        this.autoSave = getIntent().getBooleanExtra("AUTOSAVE", true);
        // A null note means a new one: it takes the passed link, the current time as a timestamp
        // string, and visibility 0.
        if (this.note == null) {
            this.note = new Note();
            this.note.link.setValue(link);
            this.note.date.setValue(Column.toTimestampString(new Date()));
            this.note.visibility.setValue(0);
        }
        // The views are kept in public fields. The save and delete buttons below share one
        // listener class and are told apart only by the integer 0 or 1.
        this.titleEdit = (EditText) findViewById(R.id.editTextTitle);
        this.contentsEdit = (EditText) findViewById(R.id.editTextContents);
        ((Button) findViewById(R.id.buttonSave)).setOnClickListener(new EditNoteClickListener(this, 0));
        ((Button) findViewById(R.id.buttonDelete)).setOnClickListener(new EditNoteClickListener(this, 1));
        this.contentsEdit.setText((CharSequence) this.note.contents.value);
        this.titleEdit.setText((CharSequence) this.note.title.value);
    }
}
