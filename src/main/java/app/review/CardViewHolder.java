/*
 * Caches one card's child views, its right-hand stub or inflated panel, and the entry now bound;
 * CardAdapter stores it as the view tag.
 */
package app.review;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import webview.ItemEntry;

public final class CardViewHolder {
    public ImageView icon;
    public ItemEntry item;
    public TextView tags;
    public TextView title;
    public ViewStub rightStub;
    public View extraView;

    public CardViewHolder() {
        this.extraView = null;
    }
}
