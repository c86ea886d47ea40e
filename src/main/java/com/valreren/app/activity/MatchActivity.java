/*
 * Matches screen inside the drawer. On every resume, when access is granted, it shows either the
 * entry points to the match lists or an empty state that links to the account screen, and it loads
 * the icon of the current event's match section. Because all of this happens in onResume, changes
 * made to the user's matches elsewhere show up when the user returns.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

public class MatchActivity extends ValrerenDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewLayout() {
        // Layout handed to the drawer base class, which sets it as the content view.
        return R.layout.activity_match;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // grantedAccess comes from the base class; when it is false the screen is left as the
        // layout defines it.
        if (grantedAccess) {

            View noMatchesContainer = findViewById(R.id.no_matches_container);
            View matchesContainer = findViewById(R.id.matches_container);

            User user = valrerenContext.getUserManager().getUser();
            // With matches, the list container and its two buttons are shown. Without any, the
            // empty container with an edit link is shown instead.
            if (user.hasMatches()) {
                assert noMatchesContainer != null;
                noMatchesContainer.setVisibility(View.GONE);
                assert matchesContainer != null;
                matchesContainer.setVisibility(View.VISIBLE);


                View iNeedButton = findViewById(R.id.list_matches_i_need);
                View iOfferButton = findViewById(R.id.list_matches_i_offer);

                assert iNeedButton != null;
                iNeedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MatchActivity.this, MatchListActivity.class);
                        intent.putExtra(MatchListActivity.I_OFFER, false);
                        intent.putExtra("section_id", getSection().id);
                        startActivity(intent);
                    }
                });

                assert iOfferButton != null;
                iOfferButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MatchActivity.this, MatchListActivity.class);
                        intent.putExtra(MatchListActivity.I_OFFER, true);
                        intent.putExtra("section_id", getSection().id);
                        startActivity(intent);
                    }
                });
            } else {
                assert matchesContainer != null;
                matchesContainer.setVisibility(View.GONE);

                assert noMatchesContainer != null;
                noMatchesContainer.setVisibility(View.VISIBLE);

                Button editMatchButton = (Button) findViewById(R.id.edit_matches);
                editMatchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // From the empty state, the user is sent to MyAccountActivity to set up
                        // matches.
                        Intent intent = new Intent(MatchActivity.this, MyAccountActivity.class);
                        startActivity(intent);
                    }
                });
            }

            CustomImageView matchIcon = (CustomImageView) findViewById(R.id.matchIcon);

            AppEvent event = valrerenContext.getCurrentAppEvent();
            if (event != null) {
                // The icon comes from the section of type "match" within the current event; with
                // no current event or no such section, the icon is left unchanged.
                Section matchSection = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("match", event.id);
                if (matchSection != null) {
                    // A built-in icon resource, when one matches, takes priority and is tinted by
                    // the view's own applyColor.
                    if (Section.iconResources.containsKey(matchSection.icon)) {
                        matchIcon.setImageResource(Section.iconResources.get(matchSection.icon));
                        matchIcon.applyColor();
                    } else {
                        BitmapCacheTask bitmapCacheTask = new BitmapCacheTask(this, matchIcon,
                                matchSection.iconUrl, valrerenContext.getCurrentAppEvent().id);
                        // An uncached remote icon is downloaded on the thread pool. A cached one
                        // is tinted here: sections with an icon URL get info_text_color when
                        // flagged as colored, and other sections get the ColorFaker color when
                        // MENU_ICON_COLORED is on and the icon is not icon_type_custom.
                        if (!bitmapCacheTask.isCached()) {
                            bitmapCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            if (matchSection.hasIconUrl()) {
                                if (matchSection.hasColored()) {
                                    Tools.applyColor(matchIcon,
                                            getResources().getColor(R.color.info_text_color));
                                }
                            } else {
                                if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") &&
                                        !matchSection.icon.equals("icon_type_custom")) {
                                    Tools.applyColor(matchIcon,
                                            Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                                }

                            }
                        }
                    }
                }
            }


        }
    }
}
