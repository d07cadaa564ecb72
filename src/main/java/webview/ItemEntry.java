/*
 * Wraps one row's ItemData; the two constructors differ only in argument order and the extra tag.
 */
package webview;

public final class ItemEntry
{
    public final ItemData data;
    public ItemAdapter adapter;
    public ItemData[] children;
    
    public ItemEntry(String name, int id, int icon) 
	{
        this.data = new ItemData();
        this.data.id = id;
        this.data.title = name;
        this.data.iconRes = icon;
    }
    
    public final void notifyAdapter()
    { 
        // adapter is set by the ItemAdapter constructor, so an entry not yet given to an adapter
        // throws NullPointerException here.
        this.adapter.notifyDataSetChanged();
    }
    
    public ItemEntry(int id, String name, int icon, Object tag) 
	{
        this.data = new ItemData();
        this.data.id = id;
        this.data.title = name;
        this.data.iconRes = icon;
        this.data.tag = tag;
    }
}
