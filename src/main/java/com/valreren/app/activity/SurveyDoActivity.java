/*
 * Walks the user through one stored survey, one question per ViewPager page, and sends the
 * answers. The survey is read from the database using the intent extra id. The pager, the header
 * title and the previous/next/send buttons all follow currentItem, which onPageSelected keeps in
 * step with the pager. Answers are kept through the static ScreenSlidePageFragment.saveValues
 * before moving or sending. Sending validates, saves locally and then calls the API task fragment,
 * and an action 7 result shows a toast and opens home.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ScreenSlidePageFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Survey.Question;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

public class SurveyDoActivity extends ValrerenActionBarActivity {
	
	String survey_id;
	Survey survey;
	View header;
	Button sendButton, nextButton, previousButton;
	/**
	 * The pager widget, which handles animation and allows swiping horizontally to access previous
	 * and next wizard steps.
	 */
	ViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	ScreenSlidePagerAdapter mPagerAdapter;
	
	ArrayList<Question> questions;
	
	/**
	 * Zero-based index of the page shown; it is changed only by onPageSelected and read by the
	 * buttons and the header.
	 */
	int currentItem = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_do);
		header = findViewById(R.id.headerPart);
		survey_id = getIntent().getStringExtra("id");
		// The survey must exist for this id, because its name and questions are used right away.
		survey = (Survey) valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(survey_id);
		setTitle(survey.name);
		questions = survey.getQuestionsList();
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(questions, getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);	
		// Each page change refreshes the header counter and which buttons are visible.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				updateNbQuestionTitle();		
				updateButtons();				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
		});
		
		initButtonControls();
		
		// ViewPager does not report the initial page through onPageSelected, so the header is set
		// here for page 0.
		updateNbQuestionTitle();
		// For a survey already sent, the manager initialises its responses; the send button stays
		// hidden in that case.
		if (surveyHasSent()) {
			valrerenContext.getSurveyManager().initResponses(survey);
		}
	}
	
	private void updateButtons() {
		// With several pages, send appears only on the last page and only if the survey was not
		// sent. For example, with 4 questions, pages 0–2 show next and page 3 shows send. With one
		// or no page, next is hidden and send depends only on the sent state.
		if(mPagerAdapter.getCount() > 1) {
			nextButton.setVisibility(View.VISIBLE);

			if(currentItem  < mPagerAdapter.getCount() - 1) {		
				sendButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.VISIBLE);
			}
			else {					
				if(!surveyHasSent()) {
					sendButton.setVisibility(View.VISIBLE);
				}
				nextButton.setVisibility(View.GONE);			
			}
		}
		else {
			nextButton.setVisibility(View.GONE);

			if(!surveyHasSent()) {
				sendButton.setVisibility(View.VISIBLE);
			}
			else {					
				sendButton.setVisibility(View.GONE);
			}
		}
	}
	
	@SuppressLint("StringFormatMatches")
	private void updateNbQuestionTitle() {
		int nb = mPagerAdapter.getCount();
		Question question = getQuestion(currentItem);
		String required = "";
		// Required questions get a "(*) " prefix; for a required third question of five, the
		// prefix is followed by the format filled with 3 and 5.
		if (question != null && question.isRequired()) {
			required = "(*) ";
		}
		PartUtil.populatePartDetailHeaderType2(header, 
				required + String.format(getString(R.string.survey_current_page), currentItem+1, nb), 
				null);				
	}

	private void initButtonControls() {
		previousButton = (Button) findViewById(R.id.previous_button);
		nextButton = (Button) findViewById(R.id.next_button);
		sendButton = (Button) findViewById(R.id.send_button);

		previousButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// On the first page the values are still saved before leaving the screen through
				// Back.
				if(currentItem > 0){
					ScreenSlidePageFragment.saveValues();
					mPager.setCurrentItem(currentItem - 1);
				}
				else {
					ScreenSlidePageFragment.saveValues();
					onBackPressed();
				}
			}

		});

		nextButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {                  
				// The guard keeps next from moving past the last page.
				if (currentItem < mPagerAdapter.getCount() - 1) {
					mPager.setCurrentItem(currentItem + 1);
					ScreenSlidePageFragment.saveValues();
				}
			}

		});

		sendButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {					
				// Sending needs a connection and a survey not yet sent; the current page's values
				// are saved first so validation sees them.
				if(existsConnectionOrAlertUser() && !surveyHasSent()) {
					
					ScreenSlidePageFragment.saveValues();
					final Survey.Error error = valrerenContext.getSurveyManager().validateSurvey(survey);
								
					if (error != null) {
						showErrorDialog(error);
					}
					else {
						// Only a valid survey is stored and sent; the reply comes back to
						// processTaskFinish as action 7.
						valrerenContext.getSurveyManager().saveSurvey(survey);
						apiTaskFragment.sendSurvey(valrerenContext.getCurrentAppEvent(), survey);
					}
				}
			}		
		});
		updateButtons();		
	}
	
	private boolean surveyHasSent() {
		return valrerenContext.getSurveyManager().surveyHasSent(survey);
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	public Question getQuestion(int position) {
		return mPagerAdapter.getQuestion(position);
	}

	@Override
	protected void processTaskFinish(Integer action, Object object) {

		switch (action) {
		// Action 7 is the finished send: the user is told, home is opened and the survey screen
		// closes.
		case 7:

			Toast.makeText(getApplicationContext(), getString(R.string.survey_sent), Toast.LENGTH_LONG).show();			
			Intent i = new Intent(SurveyDoActivity.this, HomeActivity.class);
			startActivity(i);
			finish();	
			break;
		}
	}

	@Override
	protected void processTaskFinishError(Integer action, Object object, ApiException ex) {
		// Errors are shown only when the exception asks for it; otherwise nothing changes and send
		// stays available.
		if (ex.mustAlertUser()) {
			UITools.alertUser(this, ex.getMessage(), true, null, null);
		}
	}
	
	private void showErrorDialog(final Survey.Error error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		TextView title = new TextView(new ContextThemeWrapper(this, R.style.alertTitle));
		title.setTextColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
		title.setText(error.title);
		
		builder.setCustomTitle(title);
		
		Tools.populateFromHTML(title, error.title);			
		builder.setMessage(error.getMessage());
		builder.setPositiveButton(getString(R.string.survey_go_response_incorrect),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// question_id is used as the pager position, so it is the zero-based index of the
            	// question that failed validation.
            	mPager.setCurrentItem(error.question_id);
            }
        });
		builder.show();
	}

	/**
	 * A simple pager adapter that provides one {@link ScreenSlidePageFragment} per question,
	 * in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		ArrayList<Question> questions;
		
		public ScreenSlidePagerAdapter(ArrayList<Question> questions, FragmentManager fm) {
			super(fm);
			this.questions = questions;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page receives only the survey id and its position as question_id; the state
			// adapter may destroy off-screen page fragments and create them again from these
			// arguments.
			Fragment fragment = new ScreenSlidePageFragment();
			Bundle bundle = new Bundle();
			bundle.putString("object_id", survey_id);
			bundle.putInt("question_id", position);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return questions.size();
		}
		
		public Question getQuestion(int position) {
			// Out-of-range positions give null instead of throwing: with 3 questions, position 3
			// fails 3 >= 4 and yields null.
			return (questions != null && questions.size() >= (position+1)) ? questions.get(position) : null;
		}
	}

}
