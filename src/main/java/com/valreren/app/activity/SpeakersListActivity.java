package com.valreren.app.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.fragment.SpeakerListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The speakers of the current event, filterable by their tags.
 */
public class SpeakersListActivity extends ValrerenListActivity {

    @Override
    protected Fragment getListFragment() {
        return new SpeakerListFragment();
    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        List<String> tags = new ArrayList<>((List<String>) valrerenContext.getDatabaseManager().getSpeakerRepository().getAllTags(valrerenContext.getCurrentAppEvent().id));
        Collections.sort(tags, String.CASE_INSENSITIVE_ORDER);
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
        tagMenuAdapter.setItems(tags);
        return tagMenuAdapter;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View v, int position, long id) {
        // The app has no speaker detail screen: a row already shows all a speaker has (photo,
        // name, title, category). Subclasses open their own screens (AecocQuestionsToSpeakersActivity).
    }
}
