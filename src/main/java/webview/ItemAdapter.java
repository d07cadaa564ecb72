/*
 * Abstract list adapter over ItemEntry objects; subclasses supply the row views. Count, item and
 * id lookups read filteredItems whenever it is non-null, and the full items list otherwise. The
 * adapter hands out one ItemFilter bound to itself. The constructor gives every entry a reference
 * back to the adapter, which ItemEntry.notifyAdapter needs.
 */
package webview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import filter.ItemFilter;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ItemAdapter extends BaseAdapter implements Filterable
{
    public final ArrayList items;
    public final Context context;
    public ArrayList filteredItems;
    public final ItemFilter filter = new ItemFilter(this);
    
    public ItemAdapter(FragmentActivity activity, ArrayList itemCell)
    {
        this.items = itemCell;
        this.context = activity;
        
        // Every element must be an ItemEntry, or the cast throws ClassCastException.
        for (Iterator iter = itemCell.iterator(); iter.hasNext();)
        {
            ((ItemEntry)iter.next()).adapter = this;
        }
    }
    
    public final void applyTintedBackground(View view, int color, int resource)
    {
        Drawable drawable = this.context.getResources().getDrawable(resource);
        // Colour 0 clears the filter. The checks compare unsigned, so only colours above 0xCC000000
        // take a step, e.g. 0xFF112233 becomes 0xBB112233, and 0x40112233 is kept.
        if (color != 0)
        {
            // lower the alpha of the tint colour by one step
            if ((color & 0xffffffffL) > 0xff000000L)
                color -= 0x44000000;
            else if ((color & 0xffffffffL) > 0xee000000L)
                color -= 0x33000000;
            else if ((color & 0xffffffffL) > 0xdd000000L)
                color -= 0x22000000;
            else if ((color & 0xffffffffL) > 0xcc000000L)
                color -= 0x11000000;
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        else
            drawable.setColorFilter(null);
    
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16)
            view.setBackgroundDrawable(drawable);
        else
            view.setBackground(drawable);
    }
    
    @Override
    public final int getCount()
    { 
        // Once set, filteredItems is used even when it is empty, giving a count of 0.
        return ((this.filteredItems == null) ? this.items : this.filteredItems).size();
    }
    
    @Override
    public final Filter getFilter()
    { 
        return this.filter;
    }
    
    @Override
    public final Object getItem(int position)
    {
        return ((this.filteredItems == null) ? this.items : this.filteredItems).get(position);
    }
    
    @Override
    public final long getItemId(int position)
    {
        ItemEntry item = (ItemEntry)((this.filteredItems == null) ? this.items : this.filteredItems).get(position);
        // A null entry yields -1 instead of an id.
        return (item == null) ? -1L : item.data.id;
    }
}
