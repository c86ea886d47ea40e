package com.valreren.app.model;

/**
 * One field of the app's registration form (App.attendee_form_fields), for example
 * {"name":"company","label":"Company","type":"text","required":false}.
 */
public class AttendeeFormField {
    /** Key of the value posted on registration. */
    public String name;
    public String label;
    /** "text", "email" or "password". */
    public String type;
    public boolean required;
}
