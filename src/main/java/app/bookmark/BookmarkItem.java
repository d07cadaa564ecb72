package app.bookmark;

import android.view.View;

/** One row of a BookmarkAdapter: id, title, icon, colours, the value it stands for and its buttons. */
public final class BookmarkItem {
    public final int id;
    public final CharSequence title;
    public final int icon;
    public int backgroundColor;
    public int textColor;
    public String description;
    public View.OnClickListener[] actions;
    public final Object data;

    public BookmarkItem(int id, CharSequence title, int icon) {
        this(id, title, icon, 0, null);
    }

    public BookmarkItem(int id, CharSequence title, int icon, Object data) {
        this(id, title, icon, 0, data);
    }

    public BookmarkItem(int id, CharSequence title, int icon, int color, Object data) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.backgroundColor = color;
        this.data = data;
    }

    @Override
    public String toString() {
        return String.valueOf(title);
    }
}
