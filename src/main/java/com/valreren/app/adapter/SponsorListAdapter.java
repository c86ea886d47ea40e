/*
 * Renders a flat list that mixes tag id strings, shown as section headers, with Sponsor objects,
 * shown as sponsor rows, and tracks which sponsors are selected in the contextual action bar.
 * Items come from BaseListAdapter through setItems; getView reuses or inflates one row layout and
 * then branches on whether the item is a String. Favourite state is read from and toggled in the
 * favourite manager under the "sponsor" type and the current event id. The selection map, keyed by
 * id, is read by getView for the row background and by the bulk favourite methods.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SponsorListAdapter extends BaseListAdapter implements SelectableListAdapterInterface {
    // items currently selected in the contextual action bar, keyed by id
    private HashMap<String, Object> selectItemCabHashMap = new HashMap<String, Object>();
    /**
     * Read once in the constructor; later config changes are not seen by this adapter.
     */
    private boolean add_favorite_in_listings;

    public SponsorListAdapter(Context context) {
        super(context);
        this.add_favorite_in_listings = valrerenContext.getAppPref().config.global.add_favorite_in_listings;
    }


    @Override
    public void setItems(List<?> items) {
        // Only delegates; getView treats each String item as a tag id and casts every other item
        // to Sponsor.
        super.setItems(items);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Object object = this.getItem(i);
        View rowView = convertView;
        final ViewHolder holder;
        // A new row is inflated and its views cached only when no recycled row is given; otherwise
        // the holder comes from the recycled row's tag.
        if (rowView == null) {
            // One layout serves both headers and sponsors, so every bind must set header and
            // valrerenListItem visibility explicitly.
            rowView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.part_detail_list_item_type_3, null);
            holder = new ViewHolder();
            holder.header = (TextView) rowView.findViewById(R.id.header);
            holder.title = (TextView) rowView.findViewById(R.id.title);
            holder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
            holder.photo = (ImageView) rowView.findViewById(R.id.image);
            holder.valrerenListItem = (View) rowView.findViewById(R.id.valrerenListItem);
            holder.favourite = (ImageView) rowView.findViewById(R.id.favourite);
            holder.favourite2 = (CustomImageView) rowView.findViewById(R.id.favourite2);
            holder.bullet = rowView.findViewById(R.id.bullet);
            holder.bullet2 = rowView.findViewById(R.id.bullet2);
            holder.favouriteButtonArea = rowView.findViewById(R.id.favouriteButtonArea);

            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        if (object instanceof String) {
            String tagID = (String) object;
            holder.header.setVisibility(View.VISIBLE);
            holder.valrerenListItem.setVisibility(View.GONE);
            // The header label is looked up by tag id on every bind. An unknown id clears the text
            // so a reused row does not show the previous header.
            Tag2 tag2 = (Tag2) this.valrerenContext.getDatabaseManager().getTag2Repository().findOneById(tagID);
            if (tag2 != null) {
                holder.header.setText(tag2.getName());
            } else {
                holder.header.setText("");
            }
        } else {
            // Any item that is not a String is cast here, so an item of another type throws
            // ClassCastException.
            final Sponsor sponsor = (Sponsor) object;
            holder.header.setVisibility(View.GONE);
            holder.valrerenListItem.setVisibility(View.VISIBLE);
            holder.title.setText(sponsor.name);
            // Hidden on every bind, so the subtitle is never shown for sponsors.
            holder.subtitle.setVisibility(View.GONE);

            // Both bullets get their visibility set on every bind, because the same row may have
            // been used for a sponsor bound under different visibility.
            if (add_favorite_in_listings) {
                holder.bullet2.setVisibility(View.VISIBLE);
                holder.bullet.setVisibility(View.GONE);
                if (this.valrerenContext.getFavouriteManager().isFavourite("sponsor", sponsor.id)) {
                    holder.favourite2.setImageDrawableColor(this.context.getResources().getDrawable(R.drawable.ic_action_important));
                } else {
                    holder.favourite2.setImageDrawableColor(this.context.getResources().getDrawable(R.drawable.ic_action_not_important));
                }

                // Replaced on each bind so the click toggles this row's sponsor.
                // notifyDataSetChanged rebinds all rows so the star shows the new state.
                holder.favouriteButtonArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        valrerenContext.getFavouriteManager().toggleFavourite(sponsor.id, "sponsor", valrerenContext.getCurrentAppEvent().id);
                        SponsorListAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {
                holder.bullet.setVisibility(View.VISIBLE);
                holder.bullet2.setVisibility(View.GONE);
                if (this.valrerenContext.getFavouriteManager().isFavourite("sponsor", sponsor.id)) {
                    holder.favourite.setVisibility(View.VISIBLE);
                } else {
                    holder.favourite.setVisibility(View.GONE);
                }
            }


            if (holder.photo != null) {
                ImageDownloader imageDownloader = new ImageDownloader();
                // Sponsors use the uncropped list image, and the request is skipped when the
                // layout lacks the image view.
                imageDownloader.download(sponsor.getPhotoObject().listUncropped, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSponsorListConfig());
            }


            // The selection background is only set for sponsor rows. Header rows hide
            // valrerenListItem, so a stale color there is never seen.
            if (isSelected(sponsor)) {
                holder.valrerenListItem.setBackgroundColor(this.context.getResources().getColor(R.color.final_color_7));
            } else {
                holder.valrerenListItem.setBackgroundColor(this.context.getResources().getColor(android.R.color.transparent));
            }
        }
        return rowView;
    }

    @Override
    public void selectItemCabHasMapClear() {
        selectItemCabHashMap.clear();
    }

    @Override
    public void toggleSelectItemCab(IdInterface item) {
        // Adds the item under its id if absent and removes it if present, so a second toggle
        // undoes the first.
        if (!selectItemCabHashMap.containsKey(item.getId())) {
            selectItemCabHashMap.put(item.getId(), item);
        } else {
            selectItemCabHashMap.remove(item.getId());
        }
    }

    @Override
    public boolean isSelected(IdInterface item) {
        // Selection is matched by id, not by object identity.
        return selectItemCabHashMap.containsKey(item.getId()) ? true : false;
    }

    @Override
    public int getCountSelected() {
        return selectItemCabHashMap.size();
    }

    @Override
    public void addSelectedToFavourite() {
        // Toggles only sponsors that are not favourites yet, so existing favourites are never
        // removed. The list is not redrawn here.
        for (Map.Entry<String, Object> item : selectItemCabHashMap.entrySet()) {
            if (!valrerenContext.getFavouriteManager().isFavourite("sponsor", ((IdInterface) item.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(item.getKey(), "sponsor", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }

    @Override
    public void removeSelectedToFavourite() {
        // Toggles only current favourites, leaving every selected sponsor not a favourite
        // afterwards.
        for (Map.Entry<String, Object> item : selectItemCabHashMap.entrySet()) {
            if (valrerenContext.getFavouriteManager().isFavourite("sponsor", ((IdInterface) item.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(item.getKey(), "sponsor", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }

    /**
     * Caches one row's child views; the header and sponsor fields live in the same row and are
     * shown or hidden per item.
     */
    static class ViewHolder {
        TextView header;
        ImageView photo;
        TextView title;
        TextView subtitle;
        View valrerenListItem;
        ImageView favourite;
        View bullet;

        CustomImageView favourite2;
        View bullet2;
        View favouriteButtonArea;
    }
}
