package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;

/**
 * Host activity of an ApiTaskFragment: receives the results of the tasks the fragment started.
 */
public interface ApiTaskFragmentListener {

    void onTaskFinished(Integer action, Object result, ApiException e);

    ApiTaskFragment getApiTaskFragment();
}
