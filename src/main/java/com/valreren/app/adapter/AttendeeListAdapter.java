/*
 * Binds attendee rows from a cursor for a list that also supports multi-selection and favourites.
 * Each cursor row supplies only an attendee id, and bindView and getItem load the full Attendee
 * from the repository by that id. changeCursor must be called to set the filter type and the two
 * display flags from app config. newView reads the favourite flag when it builds a row, so each
 * row keeps the favourite layout chosen at creation. Selected items live in a map keyed by id,
 * which drives both the row background and the bulk favourite actions.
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
import com.valreren.app.model.Attendee;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;
import java.util.Map;

public class AttendeeListAdapter extends CursorAdapter implements SelectableListAdapterInterface {

    /**
     * App singleton giving access to the database, favourites, photos and the current event.
     */
    ValrerenContext valrerenContext = ValrerenContext.getInstance();
    /**
     * Company headers are on only when this is 1; null or any other value turns them off in
     * bindView.
     */
    Integer filterType;
    /**
     * Both flags are set only in changeCursor from global config; until the first call they stay
     * false.
     */
    private boolean add_favorite_in_listings;
    private boolean show_logged_filter_in_attendee;


    /**
     * Selected items keyed by getId(); values are the IdInterface objects passed to
     * toggleSelectItemCab, which the favourite loops cast back.
     */
    private HashMap<String, Object> selectItemCabHashMap = new HashMap<String, Object>();

    public AttendeeListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    /**
     * Maps each company name to the id of the first attendee bound with it since the last
     * changeCursor; canShowHeader uses it to put the company header on one row per company.
     */
    HashMap<String, String> attendeeCompany = new HashMap<String, String>();

    /**
     * Clearing attendeeCompany here restarts header ownership with the new data, so a company's
     * header goes to whichever of its attendees is bound first from this cursor.
     */
    public void changeCursor(Cursor cursor, Integer filterType) {
        super.changeCursor(cursor);
        this.filterType = filterType;

        this.add_favorite_in_listings = valrerenContext.getAppPref().config.global.add_favorite_in_listings;
        this.show_logged_filter_in_attendee = valrerenContext.getAppPref().config.global.show_logged_filter_in_attendee;
        attendeeCompany.clear();
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        View card = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_type_1, null);

        viewHolder.valrerenListItem = card.findViewById(R.id.valrerenListItem);
        viewHolder.header = (TextView) card.findViewById(R.id.header);
        viewHolder.textView = (TextView) card.findViewById(R.id.name);
        viewHolder.title = (TextView) card.findViewById(R.id.title);
        viewHolder.photo = (ImageView) card.findViewById(R.id.photoList);
        viewHolder.favourite = (ImageView) card.findViewById(R.id.favourite);
        viewHolder.favourite2 = (CustomImageView) card.findViewById(R.id.favourite2);
        viewHolder.bullet = card.findViewById(R.id.bullet);
        viewHolder.bullet2 = card.findViewById(R.id.bullet2);
        viewHolder.hasLogged = (ImageView) card.findViewById(R.id.has_logged);
        viewHolder.favouriteButtonArea = card.findViewById(R.id.favouriteButtonArea);


        // The favourite layout is fixed when the row is inflated: with listing favourites the
        // tappable star (favourite2) and bullet2 are used, otherwise the static favourite icon
        // starts hidden and bindView shows it per attendee.
        if (add_favorite_in_listings) {
            viewHolder.bullet2.setVisibility(View.VISIBLE);
            viewHolder.bullet.setVisibility(View.GONE);
        } else {
            viewHolder.favourite.setVisibility(View.GONE);
        }


        card.setTag(viewHolder);
        return card;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The cursor supplies only the attendeeId column; every other field shown comes from the
        // Attendee the repository returns for it.
        final Attendee attendee = (Attendee) valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(BaseParser.getString(cursor, "attendeeId"));

        viewHolder.textView.setText(attendee.name);
        // Company and title are joined with " - ", e.g. company Acme and title CTO give "Acme -
        // CTO".
        String title = "";
        if (attendee.company != null) {
            title += attendee.company +" - ";
        }
        if (attendee.title != null) {
            title += attendee.title;
        }
        viewHolder.title.setText(title);


        // Header

        if (filterType != null && filterType.intValue() == 1 && canShowHeader(attendee)) {
            // With filter type 1 only one row per company shows the header; e.g. attendees 7 and 9
            // both at Acme, bound in that order: 7 claims Acme and shows it, 9 does not, and 7
            // shows it again when rebound after scrolling.
            viewHolder.header.setVisibility(View.VISIBLE);
            viewHolder.header.setText(attendee.company);
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }


        if (add_favorite_in_listings) {
            if (valrerenContext.getFavouriteManager().isFavourite("attendee", attendee.id)) {
                viewHolder.favourite2.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_important));
            } else {
                viewHolder.favourite2.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_not_important));
            }

            // Toggling stores the favourite against the current event; notifyDataSetChanged then
            // rebinds the visible rows so the star redraws from isFavourite.
            viewHolder.favouriteButtonArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    valrerenContext.getFavouriteManager().toggleFavourite(attendee.id, "attendee", valrerenContext.getCurrentAppEvent().id);
                    notifyDataSetChanged();

                }
            });

        } else {
            // Without listing favourites the icon is only an indicator and gets no click handler.
            if (valrerenContext.getFavouriteManager().isFavourite("attendee", attendee.id)) {
                viewHolder.favourite.setVisibility(View.VISIBLE);
            } else {
                viewHolder.favourite.setVisibility(View.GONE);
            }
        }


        //Photo

        if (viewHolder.photo != null) {
            // Loads the attendee's list-size photo using the attendee list photo settings of the
            // current event.
            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(attendee.getPhotoObject().list, viewHolder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());
        }

        // Selection is looked up by id, so it follows the attendee across recycled rows and across
        // cursor changes, since changeCursor does not clear it.
        if (isSelected(attendee)) {
            viewHolder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
        } else {
            viewHolder.valrerenListItem.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        // The logged-in badge needs both the config flag and the attendee's own hasLogged value.
        if (show_logged_filter_in_attendee && attendee.hasLogged) {
            viewHolder.hasLogged.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hasLogged.setVisibility(View.GONE);
        }

    }

    /**
     * True when the company is non-blank and either unclaimed (this attendee then claims it) or
     * already claimed by this same attendee id; null or whitespace-only companies never get a
     * header.
     */
    private boolean canShowHeader(Attendee attendee) {
        boolean canShow = false;

        if (attendee.company != null && attendee.company.trim().length() != 0) {
            if (!attendeeCompany.containsKey(attendee.company)) {
                attendeeCompany.put(attendee.company, attendee.id);
                canShow = true;
            } else {
                canShow = attendeeCompany.get(attendee.company).equals(attendee.id);
            }
        }
        return canShow;
    }

    @Override
    public Attendee getItem(int position) {
        // Returns the Attendee rather than the raw cursor: super.getItem moves the cursor to the
        // position, and the attendeeId there is looked up in the repository.
        Cursor cursor = (Cursor) super.getItem(position);
        return (Attendee) valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(BaseParser.getString(cursor, "attendeeId"));
    }

    @Override
    public void selectItemCabHasMapClear() {
        selectItemCabHashMap.clear();
    }

    @Override
    public void toggleSelectItemCab(IdInterface item) {
        // The first call adds the item and the next removes it, keyed by id, so two objects with
        // the same id count as one selection.
        if (!selectItemCabHashMap.containsKey(item.getId())) {
            selectItemCabHashMap.put(item.getId(), item);
        } else {
            selectItemCabHashMap.remove(item.getId());
        }
    }

    @Override
    public boolean isSelected(IdInterface item) {
        return selectItemCabHashMap.containsKey(item.getId());
    }

    @Override
    public int getCountSelected() {
        return selectItemCabHashMap.size();
    }

    @Override
    public void addSelectedToFavourite() {
        // Toggles only the selected attendees that are not yet favourite, so toggleFavourite acts
        // as an add and attendees that are already favourite are left alone.
        for (Map.Entry<String, Object> item : selectItemCabHashMap.entrySet()) {
            if (!valrerenContext.getFavouriteManager().isFavourite("attendee", ((IdInterface) item.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(item.getKey(), "attendee", valrerenContext.getCurrentAppEvent().id);
            }
        }

    }

    @Override
    public void removeSelectedToFavourite() {
        // Mirror of addSelectedToFavourite: toggles only the selected attendees that are currently
        // favourite, so each one ends up removed.
        for (Map.Entry<String, Object> item : selectItemCabHashMap.entrySet()) {
            if (valrerenContext.getFavouriteManager().isFavourite("attendee", ((IdInterface) item.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(item.getKey(), "attendee", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }


    /**
     * Views looked up once in newView and reused through the row's tag in bindView.
     */
    static class ViewHolder {
        TextView textView;
        View valrerenListItem;
        TextView title;
        ImageView photo;
        ImageView hasLogged;
        ImageView favourite;
        CustomImageView favourite2;
        TextView header;
        /**
         * With listing favourites on, bullet2 replaces bullet; otherwise both keep their layout
         * visibility.
         */
        View bullet;
        View bullet2;
        View favouriteButtonArea;
    }


}
