package com.valreren.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.App;
import com.valreren.app.model.AttendeeFormField;
import com.valreren.app.ui.widget.FontEditTextView;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Registration form built from the app's attendee form fields (the "email" and "password" fields
 * are the new account's credentials). Afterwards the user is logged in and the event synced, or,
 * when the app validates e-mails first, told to open the activation mail. Apps with terms of use
 * ask to accept them before the account is created.
 */
public class RegisterActivity extends ValrerenActionBarActivity {

    private static final int ACCEPT_TERMS_OF_USE = 100;
    /** Ids of the form's fields by position (the device host types into them by name). */
    private static final int[] FIELD_IDS = {R.id.field_0, R.id.field_1, R.id.field_2, R.id.field_3,
            R.id.field_4, R.id.field_5, R.id.field_6, R.id.field_7};

    private List<AttendeeFormField> fields;
    private List<EditText> edits;
    private boolean acceptedTermsOfUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        setTitle(R.string.register);
        AttendeeFormField[] formFields = valrerenContext.getApp().getAttendeeFormFields();
        fields = formFields == null ? new ArrayList<AttendeeFormField>() : Arrays.asList(formFields);
        edits = buildForm(this, fields, null);
        ((Button) findViewById(R.id.submit)).setText(R.string.register);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Adds an edit text per field to the layout's form_fields, with the field's label as hint and
     * the value of values (by field name) when given.
     */
    static List<EditText> buildForm(Activity activity, List<AttendeeFormField> fields, HashMap<String, String> values) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.form_fields);
        List<EditText> edits = new ArrayList<>();
        for (AttendeeFormField field : fields) {
            EditText edit = new FontEditTextView(activity);
            int i = edits.size();
            edit.setId(i < FIELD_IDS.length ? FIELD_IDS[i] : View.generateViewId());
            edit.setHint(field.required ? field.label + " *" : field.label);
            edit.setInputType("email".equals(field.type) ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    : "password".equals(field.type) ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    : InputType.TYPE_CLASS_TEXT);
            if (values != null) {
                edit.setText(values.get(field.name));
            }
            container.addView(edit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            edits.add(edit);
        }
        return edits;
    }

    /** The typed values by field name, or null after alerting the user when a required one is empty. */
    static HashMap<String, Object> readForm(Activity activity, List<AttendeeFormField> fields, List<EditText> edits) {
        HashMap<String, Object> values = new HashMap<>();
        for (int i = 0; i < fields.size(); i++) {
            String value = edits.get(i).getText().toString().trim();
            if (fields.get(i).required && value.isEmpty()) {
                edits.get(i).requestFocus();
                UITools.alertUser(activity, activity.getString(R.string.field_required, fields.get(i).label), true, null, null);
                return null;
            }
            values.put(fields.get(i).name, value);
        }
        return values;
    }

    public void submit(View view) {
        HashMap<String, Object> values = readForm(this, fields, edits);
        if (values == null || !existsConnectionOrAlertUser()) {
            return;
        }
        if (Boolean.TRUE.equals(valrerenContext.getApp().hasTermOfUse) && !acceptedTermsOfUse) {
            startActivityForResult(new Intent(this, AcceptTermOfUseActivity.class), ACCEPT_TERMS_OF_USE);
        } else {
            apiTaskFragment.register(values);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACCEPT_TERMS_OF_USE && resultCode == RESULT_OK) {
            acceptedTermsOfUse = true;
            submit(null);
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        if (action != 14) {
            return;
        }
        App app = valrerenContext.getApp();
        if (Boolean.TRUE.equals(app.registrationNeedsEmailValidation)) {
            UITools.alertUser(this, getString(R.string.register_validate_email), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null);
            return;
        }
        // Logged in: as after a login, sync the current event (then home) or list the events; the
        // login screen that opened this one is left behind too.
        Intent intent;
        if (valrerenContext.getCurrentAppEvent() != null) {
            intent = new Intent(this, SyncAppActivity.class);
        } else {
            intent = new Intent(this, valrerenContext.getDatabaseManager().getAppEventRepository().hasEventsDownloaded()
                    ? MyEventsActivity.class : AllEventsActivity.class);
        }
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
