/*
 * Shows an entity import screen. After checking that the DatabaseManager has finders, it reads a
 * FILTER entity from the intent, inflates the import layout, keeps its text area and message view
 * in public fields and gives the import button a PositionedClickListener.
 */
package net.sf.talmetec.entities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvetra.mquran.R;

import app.ui.PositionedClickListener;

import app.ui.entity.DatabaseManager;
import app.ui.entity.Entity;

public class ListImportActivity extends AppCompatActivity {
    public EditText importAreaView;
    public TextView importMessageView;
    public Entity filter;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!DatabaseManager.getInstance().hasFinders()) {
            finish();
            return;
        }
        // These fields stay null when the activity has already finished above.
        this.filter = (Entity) getIntent().getParcelableExtra("FILTER");
        setContentView(R.layout.listconversation_import_layout);
        this.importMessageView = (TextView) findViewById(R.id.importMessage);
        this.importAreaView = (EditText) findViewById(R.id.importArea);
        ((Button) findViewById(R.id.importData)).setOnClickListener(new PositionedClickListener(5, this));
    }

}
