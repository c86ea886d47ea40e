/*
 * Builds one survey question page inside a pager hosted by SurveyDoActivity and keeps the
 * activity's Question object in step with what the user enters. onCreateView reads the question
 * and the survey, builds one kind of input, fills it from the stored answers and attaches a
 * listener that calls save() on each change. save() rebuilds the answer list from whichever input
 * the page has. The static current points at the page last made visible, so saveValues() can save
 * that page from outside, and onDestroy releases it.
 */
package com.valreren.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.SurveyDoActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Survey;
import com.valreren.app.ui.widget.CustomRatingBar;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

/**
 * One survey question (arguments object_id = survey id, question_id = question index) with the
 * input of its type: text, choice (radio buttons), multiple (check boxes) or rating (stars).
 * Answers go into the activity's Question on every change; a sent survey is shown read-only.
 */
public class ScreenSlidePageFragment extends Fragment {

    /** The page shown (the pager's primary item). */
    private static ScreenSlidePageFragment current;
    /**
     * Fetched from the activity in onCreateView, so the page edits the activity's own instance;
     * save() does nothing until it is set.
     */
    private Survey.Question question;
    /**
     * Only one of text, rating and options is set on a page, and save() picks the input by testing
     * them in that order.
     */
    private EditText text;
    private RatingBar rating;
    /** RadioGroup (choice) or LinearLayout (multiple) holding one CompoundButton per option. */
    private ViewGroup options;

    /** Stores the answers of the page shown into its Question. */
    public static void saveValues() {
        // Nothing is saved while no page has become visible, or after the visible page was
        // destroyed.
        if (current != null) {
            current.save();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page that becomes hidden does not unset itself; current stays on the last page shown
        // until another is shown or that page is destroyed.
        if (isVisibleToUser) {
            current = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_question, container, false);
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        // question_id is an index into the activity's questions, and object_id is the survey id
        // used for the repository lookup below.
        question = ((SurveyDoActivity) getActivity()).getQuestion(getArguments().getInt("question_id"));
        Survey survey = (Survey) valrerenContext.getDatabaseManager().getSurveyRepository()
                .findOneById(getArguments().getString("object_id"));
        // A survey not found in the repository is treated like a sent one: the inputs are shown
        // but disabled.
        boolean editable = survey != null && !valrerenContext.getSurveyManager().surveyHasSent(survey);
        Tools.populateFromHTML((TextView) view.findViewById(R.id.question),
                (question.isRequired() ? "(*) " : "") + question.title);
        LinearLayout answers = (LinearLayout) view.findViewById(R.id.answers);
        Context context = getActivity();
        // Text and rating questions keep a single answer, the first list element, or null when
        // there is none.
        String answer = question.answers.isEmpty() ? null : question.answers.get(0);

        if ("choice".equals(question.type) || "multiple".equals(question.type)) {
            boolean single = "choice".equals(question.type);
            options = single ? new RadioGroup(context) : new LinearLayout(context);
            ((LinearLayout) options).setOrientation(LinearLayout.VERTICAL);
            if (question.options != null) {
                for (String option : question.options) {
                    CompoundButton button = single ? new RadioButton(context) : new CheckBox(context);
                    button.setText(option);
                    // An option is checked when its exact text is among the stored answers,
                    // because save() stores option texts rather than indexes.
                    button.setChecked(question.answers.contains(option));
                    button.setEnabled(editable);
                    // The id is looked up as a resource named after the option's index, so the
                    // third option asks for option_2; when no such resource exists getIdentifier
                    // returns 0 and a generated id is used instead. Each button needs an id so the
                    // RadioGroup can keep only one choice checked.
                    int id = getResources().getIdentifier("option_" + options.getChildCount(), "id", context.getPackageName());
                    button.setId(id != 0 ? id : View.generateViewId());
                    options.addView(button);
                    // The listener is attached after the initial checked state is set, so building
                    // the page does not write answers back.
                    button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton b, boolean checked) {
                            save();
                        }
                    });
                }
            }
            answers.addView(options);
        } else if ("rating".equals(question.type)) {
            rating = new CustomRatingBar(context);
            rating.setId(R.id.answer_rating);
            // A stored rating is parsed as a number, so "4" gives four stars; no answer gives zero
            // stars.
            rating.setRating(answer == null ? 0 : Float.parseFloat(answer));
            // On a read-only page the rating is shown as an indicator that the user cannot change.
            rating.setIsIndicator(!editable);
            answers.addView(rating, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float value, boolean fromUser) {
                    save();
                }
            });
        } else {
            text = new EditText(context);
            text.setId(R.id.answer_text);
            text.setMinLines(3);
            text.setGravity(Gravity.TOP);
            text.setText(answer);
            text.setEnabled(editable);
            answers.addView(text);
            // The watcher is added after setText, so filling in the stored answer does not call
            // save().
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every keystroke rewrites the answer list from the whole field.
                    save();
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Only the current page clears the reference, so destroying an off-screen page keeps the
        // visible page reachable.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private void save() {
        if (question == null) {
            return;
        }
        // A fresh list replaces question.answers each time, so an empty input leaves the question
        // with no answers.
        ArrayList<String> values = new ArrayList<>();
        if (text != null) {
            // Whitespace-only text counts as no answer, but non-blank text is stored untrimmed.
            if (text.getText().toString().trim().length() > 0) {
                values.add(text.getText().toString());
            }
        } else if (rating != null) {
            if (rating.getRating() > 0) {
                // The rating is cut to a whole number, so 3.5 stars is stored as "3"; zero stars
                // stores nothing.
                values.add(String.valueOf((int) rating.getRating()));
            }
        } else if (options != null) {
            // Checked options are collected by their text in display order; for a choice question
            // that is at most one.
            for (int i = 0; i < options.getChildCount(); i++) {
                CompoundButton button = (CompoundButton) options.getChildAt(i);
                if (button.isChecked()) {
                    values.add(button.getText().toString());
                }
            }
        }
        question.answers = values;
    }
}
