package com.valreren.app.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.SponsorListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.fragment.ContentListFragment;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Tag2;

import java.util.ArrayList;
import java.util.List;

/**
 * Sponsors section: sponsors without a tag first, then each sponsor tag (Tag2) as a header over
 * its sponsors. Favourites by the row star (add_favorite_in_listings) or by multi-select (long
 * press). Sponsors have no detail screen.
 */
public class SponsorListActivity extends ValrerenListActivity implements ContentListFragment.Host {

    @Override
    protected Fragment getListFragment() {
        return new ContentListFragment();
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new SponsorListAdapter(this);
    }

    /** Header rows are Tag2 ids (Strings), each followed by the sponsors carrying that tag. */
    @Override
    @SuppressWarnings("unchecked")
    public List<?> loadItems() {
        String eventId = valrerenContext.getCurrentAppEvent().id;
        List<Sponsor> sponsors = (List<Sponsor>) valrerenContext.getDatabaseManager().getSponsorRepository().getAll(eventId);
        List<Tag2> tags = (List<Tag2>) valrerenContext.getDatabaseManager().getTag2Repository().getAll(eventId);
        ArrayList<Object> items = new ArrayList<>();
        if (sponsors == null) {
            return items;
        }
        ArrayList<String> tagIds = new ArrayList<>();
        if (tags != null) {
            for (Tag2 tag : tags) {
                tagIds.add(tag.id);
            }
        }
        for (Sponsor sponsor : sponsors) {
            boolean tagged = false;
            for (String tagId : sponsor.getTagsObject()) {
                tagged |= tagIds.contains(tagId);
            }
            if (!tagged) {
                items.add(sponsor);
            }
        }
        for (String tagId : tagIds) {
            int header = items.size();
            for (Sponsor sponsor : sponsors) {
                if (sponsor.getTagsObject().contains(tagId)) {
                    items.add(sponsor);
                }
            }
            if (items.size() > header) {
                items.add(header, tagId);
            }
        }
        return items;
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View v, int position, long id) {
        // Rows open nothing: a sponsor is marked favourite with its star or by multi-select.
    }
}
