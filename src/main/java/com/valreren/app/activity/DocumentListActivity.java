/*
 * The list fragment calls back through Host to createAdapter and loadItems, and a tap reaches
 * initIntent. At most one download runs at a time, tracked in pending. pending is saved with the
 * instance state, so a download that ends after recreation still opens its document. Success and
 * failure of action 2 both go to downloadEnded, which judges the outcome by whether the file is
 * now stored.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DocumentListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ContentListFragment;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.model.Document;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.UITools;

import java.util.List;

/**
 * Documents section: the event's documents (of one category when the intent names it); a tap
 * downloads the file (action 2, unless already stored) and opens it with a viewer app.
 */
public class DocumentListActivity extends ValrerenListActivity implements ContentListFragment.Host {

    /**
     * Bundle key under which pending survives recreation.
     */
    private static final String STATE_PENDING = "pending_document";
    /** The document being downloaded. */
    private Document pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored so that a download result arriving after rotation still finds its document.
        if (savedInstanceState != null) {
            pending = (Document) savedInstanceState.getSerializable(STATE_PENDING);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_PENDING, pending);
    }

    private String getCategoryId() {
        return getIntent().getStringExtra(ValrerenBaseFragment.ARG_CATEGORY_ID);
    }

    @Override
    protected Fragment getListFragment() {
        return new ContentListFragment();
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new DocumentListAdapter(this, getCategoryId());
    }

    @Override
    public List<?> loadItems() {
        String eventId = valrerenContext.getCurrentAppEvent().id;
        // With no category extra, all of the event's documents are listed.
        return getCategoryId() == null ? valrerenContext.getDatabaseManager().getDocumentRepository().getAll(eventId)
                : valrerenContext.getDatabaseManager().getDocumentRepository().getAllByCategory(eventId, getCategoryId());
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View v, int position, long id) {
        Document document = (Document) parent.getItemAtPosition(position);
        // A stored file opens at once, with no network use.
        if (valrerenContext.getDocumentManager().documentExists(document.url, document.getSuffix())) {
            FileUtils.startActivityFromDocument(this, document);
        } else if (pending == null && existsConnectionOrAlertUser()) {
            pending = document;
            apiTaskFragment.downloadDocument(document.url, document.getSuffix());
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        if (action == 2) {
            downloadEnded();
        }
    }

    /**
     * A failed download skips the base error handling and goes to downloadEnded, which finds no
     * file and alerts.
     */
    @Override
    protected void processTaskFinishError(Integer action, Object result, ApiException e) {
        if (action == 2) {
            downloadEnded();
        } else {
            super.processTaskFinishError(action, result, e);
        }
    }

    /** Opens the downloaded document, or tells the user the download failed. */
    private void downloadEnded() {
        Document document = pending;
        // Cleared before opening, so a new download can start even if opening the file fails.
        pending = null;
        // Null when a result arrives with nothing pending.
        if (document == null) {
            return;
        }
        // Success is judged by the file being present, not by the task result.
        if (valrerenContext.getDocumentManager().documentExists(document.url, document.getSuffix())) {
            FileUtils.startActivityFromDocument(this, document);
        } else {
            UITools.alertUser(this, getString(R.string.document_download_error), true, null, null);
        }
    }
}
