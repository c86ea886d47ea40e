/*
 * Reached only by a logged user; otherwise the activity goes to login and finishes. The profile
 * form is built from the registration form fields that map to String fields of Attendee. fields
 * and edits are kept in the same order, so that readForm can pair each field with its input when
 * saving. Match item boxes are drawn from the stored match items. They are drawn again after each
 * match task, whether it succeeds or fails, so the boxes always show what the stored attendee
 * holds.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeFormField;
import com.valreren.app.model.MatchItem;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The logged user's account: the profile fields of the registration form that the attendee holds
 * (name, company, title...), saved with Save, and the app's match items, each ticked in the "I
 * offer" and "I need" lists; a tick is sent at once (put or delete).
 */
public class MyAccountActivity extends ValrerenDrawerActivity {

    /**
     * The same order as edits; readForm pairs them by position.
     */
    private final List<AttendeeFormField> fields = new ArrayList<>();
    private List<EditText> edits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!grantedAccess) {
            return;
        }
        if (!valrerenContext.getApiManager().isUserLogged()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setTitle(R.string.my_account);
        Attendee attendee = valrerenContext.getUserManager().getUser().getAttendee();
        HashMap<String, String> values = new HashMap<>();
        AttendeeFormField[] formFields = valrerenContext.getApp().getAttendeeFormFields();
        // Null form fields give an empty form.
        for (AttendeeFormField field : formFields == null ? new AttendeeFormField[0] : formFields) {
            try {
                // Reads the Attendee public field with the same name as the form field. A name
                // that is not one throws and is skipped.
                Object value = Attendee.class.getField(field.name).get(attendee);
                // Only non-password fields whose value is a String or null are editable here.
                if (!"password".equals(field.type) && (value == null || value instanceof String)) {
                    fields.add(field);
                    values.put(field.name, (String) value);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // Not a profile field (e-mail, password...): registration only.
            }
        }
        // Returns one EditText per field, in field order.
        edits = RegisterActivity.buildForm(this, fields, values);
        ((Button) findViewById(R.id.submit)).setText(R.string.save);
        renderMatchItems();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_form;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    public void submit(View view) {
        // Only a non-null result is sent.
        HashMap<String, Object> values = RegisterActivity.readForm(this, fields, edits);
        if (values != null && existsConnectionOrAlertUser()) {
            apiTaskFragment.updateProfile(values);
        }
    }

    /** One check box per match item in each list, ticked as the user's attendee has it. */
    private void renderMatchItems() {
        List<?> items = valrerenContext.getDatabaseManager().getMatchItemRepository().getAll();
        // The whole match area is hidden when no match items are stored.
        findViewById(R.id.match_container).setVisibility(items == null || items.isEmpty() ? View.GONE : View.VISIBLE);
        Attendee attendee = valrerenContext.getUserManager().getUser().getAttendee();
        renderMatchList(R.id.match_items_offer, items, BaseParser.toList(attendee.matchItemsOffer), true);
        renderMatchList(R.id.match_items_search, items, BaseParser.toList(attendee.matchItemsSearch), false);
    }

    private void renderMatchList(int listId, List<?> items, List<String> ticked, final boolean offer) {
        ViewGroup list = (ViewGroup) findViewById(listId);
        list.removeAllViews();
        for (Object o : items == null ? new ArrayList<>() : items) {
            final MatchItem item = (MatchItem) o;
            final CheckBox box = new CheckBox(this);
            box.setText(item.name);
            // Ticked when the item's id is in the attendee's list.
            box.setChecked(ticked.contains(item.id));
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click has already toggled the box, so isChecked() is the new state to
                    // send. When offline, the toggle is undone.
                    if (existsConnectionOrAlertUser()) {
                        apiTaskFragment.matchItem(item.id, offer, box.isChecked());
                    } else {
                        box.setChecked(!box.isChecked());
                    }
                }
            });
            list.addView(box);
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        // 17 is the profile save and 18 is a match item change. After 18, the boxes are redrawn
        // from the stored attendee.
        if (action == 17) {
            UITools.alertUser(this, getString(R.string.profile_saved), false, null, null);
        } else if (action == 18) {
            renderMatchItems();
        }
    }

    @Override
    protected void processTaskFinishError(Integer action, Object result, ApiException e) {
        // After the base error handling, a failed match change redraws the boxes, which undoes the
        // tick the click made.
        super.processTaskFinishError(action, result, e);
        if (action == 18) {
            renderMatchItems();
        }
    }
}
