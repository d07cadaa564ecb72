/*
 * Mutable holder for one list row's values and listeners. ItemEntry fills in the title, id, icon
 * and tag, and ItemAdapter.getItemId returns the id.
 */
package webview;

import android.view.View;

public final class ItemData
{
    public int tint;
    public String readCount;
    public String title;
    public View.OnClickListener clickListener;
    public View.OnClickListener altClickListener;
    public View.OnLongClickListener longClickListener;
    public float readLevel;
    public float learnLevel;
    public int iconRes;
    public int id;
    public Object tag;
    public String tagsText;
}
