/*
 * Supplies rows to an AdapterView from one of two owners chosen by kind. Kind 0 reads an
 * AppGridLayout's items and builds icon-and-label rows. Any other kind reads a CarViewMediaPanel's
 * filteredItems and builds media rows. The owner is cast on every call, so kind must match the
 * owner's real class or a ClassCastException follows. Counts and items are read live from the
 * owner's list on each call.
 */
package com.garlalio.internal;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nghien.carviewapp.duodirect.auto.R;

public final class ItemListAdapter extends BaseAdapter {
   public final int kind;
   public final ViewGroup owner;

   public ItemListAdapter(ViewGroup owner, int kind) {
      super();
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final int getCount() {
      switch (this.kind) {
         case 0:
            return ((AppGridLayout)this.owner).items.size();
         default:
            return ((CarViewMediaPanel)this.owner).filteredItems.size();
      }
   }

   @Override
   public final Object getItem(int position) {
      switch (this.kind) {
         case 0:
            return ((AppGridLayout)this.owner).items.get(position);
         default:
            return ((CarViewMediaPanel)this.owner).filteredItems.get(position);
      }
   }

   @Override
   public final long getItemId(int position) {
      // Ids are the positions themselves, so an item's id changes when the list above it changes.
      switch (this.kind) {
         case 0:
            return position;
         default:
            return position;
      }
   }

   @Override
   public final View getView(int position, View view, ViewGroup parent) {
      switch (this.kind) {
         case 0: {
            AppGridLayout layout = (AppGridLayout)this.owner;
            IconTextView row;
            // Reuses the recycled view only if it is already an IconTextView; any other view is
            // replaced by a new row.
            if (view instanceof IconTextView) {
               row = (IconTextView)view;
            } else {
               row = new IconTextView(layout, layout.getContext());
            }

            ServiceInfo2 item = layout.items.get(position);
            AppGridLayout grid = row.style;
            // Height is the grid's itemHeight metric converted through grid.dp, and width fills
            // the parent.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, grid.dp(grid.metrics.itemHeight)));
            row.setBackground(grid.createBackground());
            // iconCache holds ConstantState values keyed by item, and newDrawable gives each row
            // its own drawable instance. An item with no cache entry shows the package manager's
            // default activity icon.
            Drawable.ConstantState state = (Drawable.ConstantState)grid.iconCache.get(item);
            row.icon.setImageDrawable(state == null
                  ? row.getContext().getPackageManager().getDefaultActivityIcon()
                  : state.newDrawable(row.getResources()));
            // The first field holds the app's label (see CarViewPrefs.queryLaunchableApps).
            row.label.setText(item.packageName);
            return row;
         }
         default: {
            CarViewMediaPanel panel = (CarViewMediaPanel)this.owner;
            LocalMediaRowView row;
            // A recycled view must carry its LocalMediaRowView holder as its tag; the holder, not
            // the view, is what gets reused here.
            if (view == null) {
               row = new LocalMediaRowView(panel);
            } else {
               row = (LocalMediaRowView)view.getTag();
            }

            MediaItem file = panel.filteredItems.get(position);
            CarViewMediaPanel host = row.panel;
            View rowView = row.root;
            // Set first because the subtitle, icon and highlight below read the item back through
            // item.
            row.item = file;
            row.title.setText(file.title);
            row.subtitle.setText(row.item.isVideo() ? R.string.local_media_video : R.string.local_media_music);
            row.icon.setImageResource(row.item.isVideo() ? R.drawable.ic_play : R.drawable.ic_web_app_music);
            // Highlight the row of the media item currently selected in the panel.
            rowView.setBackground(host.createRoundedBackground(
                  row.item.uri.toString().equals(host.lastStateKey) ? -15056567 : -15456713, 12));
            // Returns the holder's root view, which is the view the list recycles and later passes
            // back in as view.
            return rowView;
         }
      }
   }
}
