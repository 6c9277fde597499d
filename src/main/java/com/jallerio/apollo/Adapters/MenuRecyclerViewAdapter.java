/*
 * Binds a flat menu list in which title rows and item rows are interleaved, picks one of three
 * layouts per row, and passes each item's data and category name to MenuViewHolder, which handles
 * taps. getItemViewType decides the row type, onCreateViewHolder inflates and sizes the matching
 * layout, and onBindViewHolder fills it. categoryName is scratch state shared by all bind calls
 * and is recomputed for every item row.
 */
package com.jallerio.apollo.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;
import com.jallerio.apollo.VO.OlympusMenuItem;

import java.util.List;

/**
 * Flat list mixing category titles and items. Each item is reported under the nearest title row
 * above it.
 */
public class MenuRecyclerViewAdapter  extends RecyclerView.Adapter<MenuViewHolder> {

    private List<OlympusMenuItem> mData;
    /**
     * Last category name set during binding; each title row and each item row's backward search
     * overwrite it.
     */
    String categoryName;
    ApolloApp apolloApp;

    public MenuRecyclerViewAdapter(List<OlympusMenuItem> olympusMenuItems, ApolloApp apolloApp) {
        this.mData = olympusMenuItems;
        this.apolloApp = apolloApp;

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
         super.getItemViewType(position);
        // Set type to item: 0 title, 1 item, 2 image item
         int res = 0;
         OlympusMenuItem item = mData.get(position);

         if(!item.isTitle()) {
             // Items with a non-empty artwork URL get the image layout, so every type 2 row has a
             // URL to load.
             if(!item.getItemData().getArtworkURL().isEmpty()) {
                res = 2;
             }
             else {
                 res = 1;
             }
         }
         return res;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        int layout = 0;

        switch (viewType) {
            case 0: layout = R.layout.menu_category_title;
                    break;
            case 1: layout = R.layout.menu_item_no_artwork;
                    break;
            case 2: layout = R.layout.menu_item_with_artwork;
                    break;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        // Set item layout height using the acquired view:
        if(viewType != 0) {
            // Item rows are fixed to the parent's measured height divided by 4.5, e.g. a 900 px
            // parent gives 200 px, so about four and a half rows fill the list; title rows keep
            // the height their layout declares.
            view.getLayoutParams().height = (int) (parent.getMeasuredHeight() / 4.5);
        }

        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder menuViewHolder, int position) {

        OlympusMenuItem item = mData.get(position);

        // Every holder gets the app object because its tap handler writes the chosen item into it.
        menuViewHolder.apolloApp = apolloApp;

        if(item.isTitle()) {
            // Item rows recompute categoryName for themselves below, so this value only matters
            // until the next item binds.
            categoryName = item.getSectionText();
            menuViewHolder.categoryTextView.setText(item.getSectionText());
        }
        else {

            if(!item.getItemData().getArtworkURL().isEmpty()){

                Glide.with(menuViewHolder.itemView.getContext())
                        .load(item.getItemData().getArtworkURL())
                        .centerCrop()
                        .placeholder(R.drawable.menu_icon)
                        .into(menuViewHolder.itemImageView);

            }

            // Rows bind in any order while scrolling, so the item's own title is looked up.
            for (int i = position; i >= 0; i--) {
                // Starts at the item's own position and walks up to the nearest title; e.g. for
                // [title A, x, title B, y], position 3 stops at 2 and reports B. If no title
                // precedes the item, categoryName keeps whatever the previous bind left.
                if (mData.get(i).isTitle()) {
                    categoryName = mData.get(i).getSectionText();
                    break;
                }
            }
            // The holder needs the category for the event it registers on tap.
            menuViewHolder.categoryName = categoryName;
            menuViewHolder.olympusMenuCategoryItem = item.getItemData();
            menuViewHolder.titleTextView.setText(item.getItemData().getName());
            // An empty price shows nothing; otherwise a dollar sign is prefixed, so "4.50" shows
            // as "$4.50".
            menuViewHolder.priceTextView.setText(item.getItemData().getPrice().isEmpty() ? "" : "$" + item.getItemData().getPrice());
            menuViewHolder.descTextView.setText(item.getItemData().getInfo());
        }


    }
}
