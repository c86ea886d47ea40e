/*
 * Lists the current event's stored surveys and opens a tapped one in SurveyDoActivity by its id.
 * On first creation, and only while online, it also refreshes the surveys from the server without
 * a progress dialog. When that sync reports success (action 8), the shown list is updated.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.SurveyListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.fragment.ContentListFragment;
import com.valreren.app.model.Survey;
import com.valreren.app.utils.Tools;

import java.util.List;

/**
 * Surveys section: the stored surveys of the event (sent ones marked), refreshed from the server
 * in the background (action 8); a tap opens the survey.
 */
public class SurveyListActivity extends ValrerenListActivity implements ContentListFragment.Host {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null savedInstanceState keeps a rotation from starting a second sync. Offline, no sync
        // is started and only the stored surveys show.
        if (grantedAccess && savedInstanceState == null && Tools.existConnection(this)) {
            // The base class turns the dialog on when it creates the fragment; this refresh runs
            // without one.
            apiTaskFragment.setShowDialog(false);
            apiTaskFragment.syncSurveys(valrerenContext.getCurrentAppEvent());
        }
    }

    @Override
    protected Fragment getListFragment() {
        return new ContentListFragment();
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new SurveyListAdapter(this);
    }

    @Override
    public List<?> loadItems() {
        return valrerenContext.getDatabaseManager().getSurveyRepository().getAll(valrerenContext.getCurrentAppEvent().id);
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View v, int position, long id) {
        Survey survey = (Survey) parent.getItemAtPosition(position);
        startActivity(getDetailIntent(this, SurveyDoActivity.class).putExtra("id", survey.id));
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        // Only the survey sync refreshes the list here.
        if (action == 8) {
            listFragment.updateList();
        }
    }
}
