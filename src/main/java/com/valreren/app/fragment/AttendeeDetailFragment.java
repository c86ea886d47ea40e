/*
 * Fills the attendee detail pane from the local attendee repository, using the "id" argument, and
 * keeps its star in step with the favourite manager. onCreateView stores the attendee and the star
 * view in fields that the click listener and showFavourite read later, so both must be set before
 * showFavourite runs.
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.model.Attendee;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.ui.widget.TagsView;
import com.valreren.app.utils.ImageDownloader;

/**
 * One attendee: photo, name, company, title, tags and a favourite star that toggles the favourite.
 */
public class AttendeeDetailFragment extends ValrerenDetailFragment {

    private Attendee attendee;
    private CustomImageView favourite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendee_detail, container, false);
        attendee = (Attendee) valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(getObjectId());
        // Returning early leaves the inflated layout unfilled and the favourite field null, so
        // showFavourite must not be reached on this path.
        if (attendee == null) {
            // Gone since the list was drawn (e.g. removed by a resync).
            return view;
        }
        // Uses the attendee list image config: the no-image placeholder while loading, with the
        // photo cut to a circle.
        new ImageDownloader().download(attendee.getPhotoObject().list, (ImageView) view.findViewById(R.id.photo),
                valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());
        setText(view, R.id.name, attendee.name);
        setText(view, R.id.company, attendee.company);
        setText(view, R.id.title, attendee.title);

        TagsView tagsView = (TagsView) view.findViewById(R.id.attendee_tags);
        tagsView.setTitle(getString(R.string.filter_tags));
        tagsView.setTags(attendee.getTagNames(), getString(R.string.no_tags));

        favourite = (CustomImageView) view.findViewById(R.id.favourite);
        favourite.setVisibility(View.VISIBLE);
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the favourite under the current event's id, then redraws the star from
                // the manager's stored state instead of flipping the icon locally.
                valrerenContext.getFavouriteManager().toggleFavourite(attendee.id, "attendee", valrerenContext.getCurrentAppEvent().id);
                showFavourite();
            }
        });
        showFavourite();
        return view;
    }

    private void showFavourite() {
        boolean on = valrerenContext.getFavouriteManager().isFavourite("attendee", attendee.id);
        favourite.setImageDrawableColor(getResources().getDrawable(on ? R.drawable.ic_action_important : R.drawable.ic_action_not_important));
    }

    /** Shows the text, or hides its view when there is none. */
    private static void setText(View parent, int id, String text) {
        TextView textView = (TextView) parent.findViewById(id);
        textView.setText(text);
        // Whitespace-only text counts as none: "  " trims to length 0 and hides the view, while
        // "A" shows it.
        textView.setVisibility(text == null || text.trim().length() == 0 ? View.GONE : View.VISIBLE);
    }
}
