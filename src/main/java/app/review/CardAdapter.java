/*
 * Binds item entries to card views in a grid, in one of two styles picked by the constructor's
 * viewType. Style 0 shows an icon, title, tag text and read and learn progress, with four quarter
 * rows when the entry has children. Any other style shows an optional icon and title plus a sample
 * panel. Each card's right-hand area comes from a ViewStub that is inflated at most once per view.
 * The CardViewHolder kept in the view tag remembers the inflated panel and the entry now shown,
 * and click listeners read it. Rows come from filteredItems when it is set, otherwise from items.
 */
package app.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvetra.mquran.R;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import webview.ItemAdapter;
import webview.ItemData;
import webview.ItemEntry;

public final class CardAdapter extends ItemAdapter {
   /**
    * Fixed for the adapter's lifetime and tested by getView for every row: 0 gives the progress
    * card and any other value gives the sample card. It is separate from getItemViewType, which
    * only splits recycling.
    */
   public final int viewType;

   public CardAdapter(FragmentActivity context, ArrayList items, int viewType) {
      super(context, items);
      this.viewType = viewType;
   }

   /**
    * Cards with quarter rows (type 1) and cards with one progress row (type 0) are recycled apart,
    * since each inflates its own right-hand layout.
    */
   @Override
   public final int getViewTypeCount() {
      return 2;
   }

   /**
    * Entries with quarter children get type 1, so the grid never hands a four-row card to a
    * single-progress entry, or the reverse. Since the stub inflates only once per view, mixing the
    * two on reuse would keep the wrong layout.
    */
   @Override
   public final int getItemViewType(int position) {
      return ((ItemEntry) getItem(position)).children != null ? 1 : 0;
   }

   /**
    * Bars run on a scale of 0 to 5. Callers cast double levels to int, so a level of 3.7 shows as
    * 3.
    */
   public static void setProgress(View v, int progressBarId, int progressLevel) {
      ProgressBar progress = (ProgressBar)v.findViewById(progressBarId);
      progress.setMax(5);
      progress.setProgress(progressLevel);
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      ArrayList src = this.items;
      int type = this.viewType;
      Context ctx = this.context;
      switch(type) {
      case 0: {
         // A recycled view already carries its holder in the tag. Only a freshly inflated view
         // gets a new holder below.
         View v = convertView;
         if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.card_grid_icon_layout, parent, false);
         }

         CardViewHolder viewHolder = (CardViewHolder)v.getTag();
         if(viewHolder == null) {
            viewHolder = new CardViewHolder();
            v.setTag(viewHolder);
            viewHolder.icon = (ImageView)v.findViewById(R.id.choiceIcon);
            viewHolder.title = (TextView)v.findViewById(R.id.choiceTitle);
            viewHolder.tags = (TextView)v.findViewById(R.id.choiceTags);
            viewHolder.rightStub = (ViewStub)v.findViewById(R.id.card_grid_right_stub);
         }

         // While a filter is active, position indexes the filtered list, so the same index can
         // name a different entry than in items.
         ArrayList sourceList;
         if(filteredItems != null) {
            sourceList = filteredItems;
         } else {
            sourceList = src;
         }

         ItemEntry item = (ItemEntry)sourceList.get(position);
         // Rebinding the entry on every call makes a click on a recycled card open the entry now
         // shown, not the one the view was first built for.
         viewHolder.item = item;
         ItemData data = item.data;
         // An empty or null tag text clears the field, so a recycled card does not keep the
         // previous entry's tags.
         if(data.tagsText != null && data.tagsText.length() > 0) {
            viewHolder.tags.setText(data.tagsText);
         } else {
            viewHolder.tags.setText("");
         }

         v.setOnClickListener(data.clickListener);
         v.setOnLongClickListener(data.longClickListener);
         int iconRes = data.iconRes;
         // Zero means the entry has no icon resource. This style then shows the fallback drawable,
         // whereas the sample style hides the icon.
         int level = iconRes;
         if (iconRes == 0) {
            // fallback icon when the item has none
            level = R.drawable.context_icon1;
         }

         viewHolder.icon.setImageResource(level);
         viewHolder.title.setText(data.title);
         boolean hasProgress = true;
         // A card shows progress only if it has a nonzero read level, learn level or a read
         // count other than "0".
         if(data.readLevel == 0.0D && data.learnLevel == 0.0D && (data.readCount == null || data.readCount .equals("0"))) {
            hasProgress = false;
         }

         // The stub can be inflated only once, so clearing rightStub marks the holder as done. A
         // recycled view keeps its right-hand layout and only the values below are rebound. A view
         // first bound to an entry without progress leaves the stub pending until an entry with
         // progress arrives.
         if(item.children != null && viewHolder.rightStub != null) {
            viewHolder.rightStub.setLayoutResource(R.layout.card_grid_right_multiprogress);
            viewHolder.extraView = viewHolder.rightStub.inflate();
            viewHolder.rightStub = null;
         } else if(hasProgress && viewHolder.rightStub != null) {
            viewHolder.rightStub.setLayoutResource(R.layout.card_grid_right_progress);
            viewHolder.extraView = viewHolder.rightStub.inflate();
            viewHolder.rightStub = null;
         }

         // extraView stays null while no right-hand layout has been inflated, so such cards skip
         // all progress binding.
         if(viewHolder.extraView != null) {
            if(item.children != null) {
               // Reads exactly four children, in order, as rows A to D. PartFragment builds four,
               // one per quarter.
               ItemData[] children = item.children;
               setProgress(v, R.id.progressBarA1, (int)children[0].readLevel);
               setProgress(v, R.id.progressBarA2, (int)children[0].learnLevel);
               ((TextView)v.findViewById(R.id.readCountA)).setText(children[0].readCount);
               applyTintedBackground(v.findViewById(R.id.layoutProgressA), children[0].tint, R.drawable.cardinner_border_background);
               setProgress(v, R.id.progressBarB1, (int)children[1].readLevel);
               setProgress(v, R.id.progressBarB2, (int)children[1].learnLevel);
               ((TextView)v.findViewById(R.id.readCountB)).setText(children[1].readCount);
               applyTintedBackground(v.findViewById(R.id.layoutProgressB), children[1].tint, R.drawable.cardinner_border_background);
               setProgress(v, R.id.progressBarC1, (int)children[2].readLevel);
               setProgress(v, R.id.progressBarC2, (int)children[2].learnLevel);
               ((TextView)v.findViewById(R.id.readCountC)).setText(children[2].readCount);
               applyTintedBackground(v.findViewById(R.id.layoutProgressC), children[2].tint, R.drawable.cardinner_border_background);
               setProgress(v, R.id.progressBarD1, (int)children[3].readLevel);
               setProgress(v, R.id.progressBarD2, (int)children[3].learnLevel);
               ((TextView)v.findViewById(R.id.readCountD)).setText(children[3].readCount);
               applyTintedBackground(v.findViewById(R.id.layoutProgressD), children[3].tint, R.drawable.cardinner_border_background);
            } else {
               // Tagging the panel with the holder lets a listener on it reach the same entry the
               // card itself carries.
               viewHolder.extraView.setOnClickListener(data.altClickListener);
               viewHolder.extraView.setTag(viewHolder);
               if(hasProgress) {
                  viewHolder.extraView.setVisibility(View.VISIBLE);
                  setProgress(v, R.id.progressBar1, (int)data.readLevel);
                  setProgress(v, R.id.progressBar2, (int)data.learnLevel);
                  ((TextView)v.findViewById(R.id.readCount)).setText(data.readCount);
               } else {
                  // A recycled view may hold a panel inflated for an earlier entry with progress.
                  // Hiding it keeps zero-progress cards free of stale bars.
                  viewHolder.extraView.setVisibility(View.GONE);
               }
            }
         }

         // This is applied last to the whole card. tint holds the colour of the first matching
         // tag.
         applyTintedBackground(v, data.tint, R.drawable.card_border_background);
         return v;
      }

      // Sample style: the panel is inflated on the first bind of every view and shown only when
      // the entry's data.tag is set. The icon is hidden for resource 0, and the title is hidden
      // when it is empty.
      default: {
         View v = convertView;
         if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.card_grid_icon_layout, parent, false);
         }

         CardViewHolder viewHolder = (CardViewHolder)v.getTag();
         if(viewHolder == null) {
            viewHolder = new CardViewHolder();
            v.setTag(viewHolder);
            viewHolder.icon = (ImageView)v.findViewById(R.id.choiceIcon);
            viewHolder.title = (TextView)v.findViewById(R.id.choiceTitle);
            viewHolder.tags = (TextView)v.findViewById(R.id.choiceTags);
            viewHolder.rightStub = (ViewStub)v.findViewById(R.id.card_grid_right_stub);
         }

         ArrayList sourceList;
         if(filteredItems != null) {
            sourceList = filteredItems;
         } else {
            sourceList = src;
         }

         ItemEntry item = (ItemEntry)sourceList.get(position);
         viewHolder.item = item;
         ItemData data = item.data;
         if(data.tagsText != null && data.tagsText.length() > 0) {
            viewHolder.tags.setText(data.tagsText);
         } else {
            viewHolder.tags.setText("");
         }

         v.setOnClickListener(data.clickListener);
         v.setOnLongClickListener(data.longClickListener);
         int iconRes = data.iconRes;
         if(iconRes == 0) {
            viewHolder.icon.setVisibility(View.GONE);
         } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(iconRes);
         }

         if(data.title.length() > 0) {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(data.title);
         } else {
            viewHolder.title.setVisibility(View.GONE);
         }

         // Unlike the progress style, this inflation does not depend on the entry, so extraView is
         // non-null for every view after this block.
         if(viewHolder.rightStub != null) {
            viewHolder.rightStub.setLayoutResource(R.layout.card_grid_right_sample);
            viewHolder.extraView = viewHolder.rightStub.inflate();
            viewHolder.rightStub = null;
            viewHolder.extraView.setTag(viewHolder);
         }

         if(viewHolder.item.data.tag != null) {
            viewHolder.extraView.setVisibility(View.VISIBLE);
         } else {
            viewHolder.extraView.setVisibility(View.GONE);
         }

         viewHolder.extraView.setOnClickListener(data.altClickListener);
         applyTintedBackground(v, data.tint, R.drawable.card_border_background);
         return v;
      }
      }
   }
}
