package com.valreren.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.VideoListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.fragment.ContentListFragment;
import com.valreren.app.model.Video;
import com.valreren.app.utils.UITools;

import java.util.List;

/**
 * Videos section: the event's videos with thumbnails; a tap plays the video in a player app.
 */
public class VideoListActivity extends ValrerenListActivity implements ContentListFragment.Host {

    @Override
    protected Fragment getListFragment() {
        return new ContentListFragment();
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new VideoListAdapter(this);
    }

    @Override
    public List<?> loadItems() {
        return valrerenContext.getDatabaseManager().getVideoRepository().getAll(valrerenContext.getCurrentAppEvent().id);
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View v, int position, long id) {
        // The cast relies on every row of this list being a Video.
        Video video = (Video) parent.getItemAtPosition(position);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(video.url), "video/*"));
        } catch (ActivityNotFoundException e) {
            UITools.alertUser(this, String.format(getString(R.string.warning_missing_program_to_open_file), video.name), true, null, null);
        }
    }
}
