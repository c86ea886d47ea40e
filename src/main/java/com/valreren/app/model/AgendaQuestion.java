package com.valreren.app.model;

import java.io.Serializable;

/**
 * A question sent to the speakers of an agenda item (URL_GET_AGENDA_QUESTIONS); speaker is null
 * when the question is for all its speakers.
 */
public class AgendaQuestion implements Serializable {
    public String agendaId;
    public Speaker speaker;
    /** Name of the attendee who asked. */
    public String fullName;
    public String body;
}
