/*
 * Binds speaker rows from a database cursor into list rows and tracks which speakers are selected
 * in the contextual action bar. newView inflates a row once, hides bullets according to the
 * adapter's flags and caches child views in a ViewHolder tag. bindView parses the cursor's current
 * row into a Speaker and fills the name, title, photo, favourite mark, selection background and
 * category color. The selection map is shared: bindView reads it for the background, and the bulk
 * favourite methods read it under the "speaker" type and the current event id.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class SpeakerListAdapter extends CursorAdapter implements SelectableListAdapterInterface {
    /**
     * Taken from the singleton when the adapter is built; every favourite, photo and event lookup
     * below goes through it.
     */
    ValrerenContext valrerenContext = ValrerenContext.getInstance();
    private String categoryId;
    // items currently selected in the contextual action bar, keyed by id
    private HashMap<String, Object> selectItemCabHashMap = new HashMap<String, Object>();
    /**
     * With the short constructor this stays true, categoryId stays null and
     * add_favorite_in_listings stays false, so rows show the plain favourite icon and get the
     * category color.
     */
    private boolean showBullet = true;
    private boolean add_favorite_in_listings;

    public SpeakerListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    public SpeakerListAdapter(Context context, Cursor c, int flags, boolean showBullet, String categoryId) {
        super(context, c, flags);
        this.showBullet = showBullet;
        this.categoryId = categoryId;
        // Read once per adapter, so a later config change only takes effect in a newly built
        // adapter.
        this.add_favorite_in_listings = valrerenContext.getAppPref().config.global.add_favorite_in_listings;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, ViewGroup viewGroup) {
        final ViewHolder holder = new ViewHolder();
        final View rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_type_1, null);

        holder.valrerenListItem = (View) rowView.findViewById(R.id.valrerenListItem);
        holder.textView = (TextView) rowView.findViewById(R.id.name);
        holder.title = (TextView) rowView.findViewById(R.id.title);
        holder.photo = (ImageView) rowView.findViewById(R.id.photoList);
        holder.color = rowView.findViewById(R.id.color);

        holder.favourite = (ImageView) rowView.findViewById(R.id.favourite);
        holder.bullet = (View) rowView.findViewById(R.id.bullet);

        holder.favourite2 = (CustomImageView) rowView.findViewById(R.id.favourite2);
        holder.bullet2 = (View) rowView.findViewById(R.id.bullet2);
        holder.favouriteButtonArea = (View) rowView.findViewById(R.id.favouriteButtonArea);

        // Bullet visibility is set only here, once per inflated row, because bindView never
        // touches the bullets and CursorAdapter reuses rows for other positions.
        if (!showBullet) {
            holder.bullet2.setVisibility(View.GONE);
            holder.bullet.setVisibility(View.GONE);
        } else {
            if (add_favorite_in_listings) {
                holder.bullet2.setVisibility(View.VISIBLE);
                holder.bullet.setVisibility(View.GONE);
            } else {
                // Only the plain icon is hidden here; bindView shows it again for each speaker
                // that is a favourite.
                holder.favourite.setVisibility(View.GONE);
            }
        }
        rowView.setTag(holder);
        return rowView;

    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // A fresh Speaker is built on every bind from the row the cursor has already been moved
        // to, so nothing is cached between rows.
        final Speaker speaker = new Speaker();
        speaker.parseFromCursor(cursor);
        holder.textView.setText(speaker.name);

        // A null or empty title hides its view. Both branches set visibility because a reused row
        // may still hide or show the title from its previous speaker.
        if (speaker.title != null && speaker.title.length() > 0) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(speaker.title);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        if (add_favorite_in_listings) {
            if (valrerenContext.getFavouriteManager().isFavourite("speaker", speaker.id)) {
                holder.favourite2.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_important));
            } else {
                holder.favourite2.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_not_important));
            }
            // The listener is replaced on each bind so it captures this row's speaker rather than
            // one from an earlier use of the row. notifyDataSetChanged rebinds the rows so the
            // icon shows the toggled state.
            holder.favouriteButtonArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    valrerenContext.getFavouriteManager().toggleFavourite(speaker.id, "speaker", valrerenContext.getCurrentAppEvent().id);
                    SpeakerListAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            if (valrerenContext.getFavouriteManager().isFavourite("speaker", speaker.id)) {
                holder.favourite.setVisibility(View.VISIBLE);
            } else {
                holder.favourite.setVisibility(View.GONE);
            }
        }

        // Skipped when the inflated layout has no photo view.
        if (holder.photo != null) {
            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(speaker.getPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));

        }
        // The background is set in both branches so a reused row does not keep the highlight of a
        // previously selected speaker.
        if (isSelected(speaker)) {
            holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));

        } else {
            holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        // the category color is only applied when the list is not limited to one category
        if (categoryId == null) {
            Tools.applyColorCategory(holder.color, speaker);
        }
    }

    @Override
    public Speaker getItem(int position) {
        final Speaker speaker = new Speaker();
        speaker.parseFromCursor((Cursor) super.getItem(position));
        return speaker;
    }


    @Override
    public void selectItemCabHasMapClear() {
        selectItemCabHashMap.clear();
    }

    @Override
    public void toggleSelectItemCab(IdInterface item) {
        // A second toggle with the same id removes the entry, so toggling twice restores the
        // previous state. The stored value is the item itself.
        if (!selectItemCabHashMap.containsKey(item.getId())) {
            selectItemCabHashMap.put(item.getId(), item);
        } else {
            selectItemCabHashMap.remove(item.getId());
        }
    }

    @Override
    public boolean isSelected(IdInterface item) {
        // Matches by id only, so any object with the same id counts as selected.
        return selectItemCabHashMap.containsKey(item.getId()) ? true : false;
    }

    @Override
    public int getCountSelected() {
        return selectItemCabHashMap.size();
    }

    @Override
    public void addSelectedToFavourite() {
        // Only speakers that are not yet favourites are toggled, so ones that already are stay
        // favourites. Keys equal item ids because toggleSelectItemCab stores each item under
        // getId(). The list is not redrawn here.
        for (Map.Entry<String, Object> item : selectItemCabHashMap.entrySet()) {
            if (!valrerenContext.getFavouriteManager().isFavourite("speaker", ((IdInterface) item.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(item.getKey(), "speaker", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }

    @Override
    public void removeSelectedToFavourite() {
        // Only current favourites are toggled, so afterwards no selected speaker is a favourite
        // and the others are left as they were.
        for (Map.Entry<String, Object> item : selectItemCabHashMap.entrySet()) {
            if (valrerenContext.getFavouriteManager().isFavourite("speaker", ((IdInterface) item.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(item.getKey(), "speaker", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }

    /**
     * Holds the child views of one inflated row, found once in newView and reused on every bind of
     * that row.
     */
    static class ViewHolder {
        public View color;
        View valrerenListItem;
        TextView textView;
        ImageView photo;
        TextView title;
        ImageView favourite;
        View bullet;

        CustomImageView favourite2;
        View bullet2;
        View favouriteButtonArea;
    }
}
