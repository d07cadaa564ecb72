/*
 * Lists, as an expandable list, the phrases marked as similar to one verse taken from the "LINK"
 * extra. showData runs at once when the PlaybackController is ready; otherwise it runs from the
 * onStorageReady callback after initialization. It reads the mark rows for the verse and turns
 * each row that mentions the verse into a group. The group's text is the verse's own phrase, and
 * its children are the other linked verses. Both cursors then go to SearchResultAdapter with the
 * chosen Arabic typeface.
 */
package com.welvetra.mquran;

import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import app.database.AppPreferences;
import app.database.BaseTextSchema;
import app.database.AccentTable;
import app.ui.entity.Column;
import app.ui.entity.DatabaseManager;
import app.quran.position.MarkTable;
import app.quran.position.Position;
import app.reader.LicenseResultPolicy;
import app.reader.MutashabihatClickListener;
import app.reader.PlaybackController;
import app.search.SearchResultAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class DisplayMutashabihatActivity extends AppCompatActivity 
{
    public ExpandableListView resultList;
    public Typeface arabicTypeface;
    public final static int DEFAULT_PAGE = 0;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // The preferences and the databases are read only once the controller has loaded them.
        if (!PlaybackController.getInstance().initialized)
            PlaybackController.getInstance().initialize(this, false, null, new LicenseResultPolicy(0) {
                @Override
                public void onStorageReady() {
                    showData();
                }
            });
        else
            showData();
    }

    public final void showData()
    {

        setContentView(R.layout.display_mutashabihat);

        Position selectedPage = (Position)getIntent().getParcelableExtra("LINK");
        // Links in the mark rows end in a one-character suffix, and appending 'P' here lets both
        // the substring search and the exact comparison below match the stored form.
        String selectedLink = selectedPage.toText() + 'P';
 
        String fontName = AppPreferences.getInstance().getString("arabicFont");
    
        // Use default font
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && (fontName == null || fontName.length() == 0))
            fontName = "UthmanicHafs1Ver09b.ttf";

        if (fontName != null && fontName.trim().length() > 0)
        {
            final String fileName = "fonts/" + fontName;
            // A failed asset load is swallowed, leaving arabicTypeface null rather than stopping
            // the screen.
            try 
            {
                arabicTypeface = Typeface.createFromAsset(getAssets(), fileName);
            } 
            catch (Exception e) 
            {
            }
        }
        this.resultList = (ExpandableListView) findViewById(R.id.searchResultList);
        this.resultList.setOnChildClickListener(new MutashabihatClickListener(this, 0));

        // The lookup helper stays open for every phrase lookup in the loop and is closed only
        // after the loop ends.
        AccentTable dictionaryHelper = new AccentTable(this, null);
        // The fourth column carries the key string of the group's child cursor.
        MatrixCursor parentCursor = new MatrixCursor(new String[] { "_ID", "PHRASE", "MARKER", "REPETITIONS" });
        ArrayList<MarkTable> markRecords = DatabaseManager.getInstance().query(MarkTable.buildSearchQuery(selectedPage));
        HashMap<String,MatrixCursor> childCursor = new HashMap<String,MatrixCursor>();
        
        for (MarkTable markTable : markRecords) 
        {
            String linkValue = (String)markTable.linkColumn.value;
            
            // A substring match only preselects rows; the verse's own entry is found below by a
            // case-insensitive exact comparison.
            if (linkValue.indexOf(selectedLink) != -1) 
            {
                Column markColumn = markTable.marksColumn;
                android.support.v4.media.AppHelpers.debug("MUTASH", "Found " + linkValue + " " + (String)markColumn.value);
                
                // Both columns are space-separated lists read in parallel, the i-th link pairing
                // with the i-th mark, so the mark list needs at least as many entries as the link
                // list.
                String[] pageArray = TextUtils.split(linkValue, " ");
                String[] markArray = TextUtils.split((String)markColumn.value, " ");
                
                MatrixCursor markCursor = new MatrixCursor(new String[] {
                    "_ID", 
                    "PHRASE", 
                    "MARKER", 
                    "LINK"
                });
                
                // If no entry equals the selected link exactly, these stay null and the group row
                // shows no phrase or marker.
                String parentText = null;
                String marker = null;
                
                // the selected verse becomes the group row, the others its children
                for (int len = 0; len < pageArray.length; len++)      
                {
                    String link = pageArray[len].trim();
                    // The last character, the link's suffix, is cut off before parsing.
                    Position page = Position.parse(link.substring(0, link.length() - 1));
                    String markName = markArray[len].trim();
                    
                    if (selectedLink.equalsIgnoreCase(link)) 
                    {
                        BaseTextSchema instance = BaseTextSchema.INSTANCE;
                        parentText = SearchActivity.lookupPhrase(page, instance, dictionaryHelper, instance.contentsColumn);
                        marker = markName;
                    } 
                    else 
                    {  
                        // Child rows use the index within the row as _ID and the verse without its
                        // suffix as LINK.
                        markCursor.addRow(new Object[] {
                            len, 
                            SearchActivity.lookupPhrase(page, BaseTextSchema.INSTANCE, dictionaryHelper, BaseTextSchema.INSTANCE.contentsColumn), 
                            markName, 
                            page.toText()
                        });
                    }
                }
                
                // The decimal form of the cursor's hashCode is the key. It is also the group's _ID
                // and fourth column, which ties each group to its children.
                childCursor.put("" + markCursor.hashCode(), markCursor);
                parentCursor.addRow(new Object[] { markCursor.hashCode(), parentText, marker, "" + markCursor.hashCode() });
            }
        }
        dictionaryHelper.helper.close();
        
        SearchResultAdapter expAdapter = new SearchResultAdapter(parentCursor, this, arabicTypeface, childCursor);
        resultList.setAdapter(expAdapter);
    }

}
