// Stand-in for the product's backend: an event's surveys, listed for the caller and filled in; the
// answers are kept on the survey ("answers": [{"user", "responses": {questionId: [..]}}]).
package com.valreren.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import static com.valreren.stubs.server.Store.flag;
import static com.valreren.stubs.server.Store.list;
import static com.valreren.stubs.server.Store.str;

/**
 * POST /api/survey/{eventId}/list -> {"surveys":[Survey]}; POST /api/survey/fill (survey_id,
 * app_event_id, responses[questionId][]) -> {"sent":true}, or HTTP 200 {"error"} for the user (sent
 * already, a required question unanswered, an answer that is not an option). Surveys guarded by
 * private sections need a logged user (403 otherwise).
 */
class SurveyApi {
    private final Store store;

    SurveyApi(Store store) {
        this.store = store;
    }

    boolean handle(StubServer.Call call, JsonObject app, Store.Token token, String path) throws IOException {
        boolean fill = path.equals("/api/survey/fill");
        if (!fill && !path.matches("/api/survey/[^/]+/list")) {
            return false;
        }
        JsonObject ev = store.event(app, fill ? call.param("app_event_id") : path.split("/")[3]);
        if (ev == null) {
            call.error(404, "event_not_found");
            return true;
        }
        if (token.user == null && EventApi.guarded(ev, "surveys")) {
            call.error(403, "access_denied");
            return true;
        }
        JsonObject content = new JsonObject();
        if (fill) {
            JsonObject survey = Store.find(list(ev, "surveys"), call.param("survey_id"));
            String refusal = survey == null ? "This survey does not exist" : answer(survey, token.user) != null
                    ? "This survey was already sent" : null;
            JsonObject responses = new JsonObject();
            int stars = app.getAsJsonObject("config").get("rating_number_stars").getAsInt();
            for (JsonObject q : refusal == null ? list(survey, "questions") : List.<JsonObject>of()) {
                JsonArray given = new JsonArray();
                call.params("responses[" + str(q, "id") + "][]").forEach(given::add);
                for (int i = 0; i < given.size() && refusal == null; i++) {
                    String v = given.get(i).getAsString();
                    boolean ok = str(q, "type").equals("rating") ? v.matches("[1-9][0-9]*") && Integer.parseInt(v) <= stars
                            : !q.has("options") || q.getAsJsonArray("options").contains(given.get(i));
                    refusal = ok ? null : "\"" + v + "\" is not an answer to \"" + str(q, "title") + "\"";
                }
                if (refusal == null && flag(q, "required") && given.isEmpty()) {
                    refusal = "\"" + str(q, "title") + "\" must be answered";
                }
                responses.add(str(q, "id"), given);
            }
            if (refusal != null) {
                call.error(200, refusal);
                return true;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("user", token.user);
            answer.add("responses", responses);
            if (!survey.has("answers")) {
                survey.add("answers", new JsonArray());
            }
            survey.getAsJsonArray("answers").add(answer);
            content.addProperty("sent", true);
        } else {
            JsonArray surveys = new JsonArray();
            list(ev, "surveys").forEach(s -> surveys.add(view(s, token.user)));
            content.add("surveys", surveys);
        }
        call.json(200, AppApi.ok(Store.localize(content, AppApi.lang(call, app))));
        return true;
    }

    /** The survey as the app reads it: sent (and responses) = the caller's own answers, if any. */
    static JsonObject view(JsonObject survey, String user) {
        JsonObject o = survey.deepCopy(), mine = answer(survey, user);
        o.remove("answers");
        o.addProperty("sent", mine != null);
        if (mine != null && mine.has("responses")) {
            o.add("responses", mine.get("responses"));
        }
        return o;
    }

    /** The answer of user (null: anonymous, whose answers are never told apart) to survey. */
    private static JsonObject answer(JsonObject survey, String user) {
        for (JsonObject a : list(survey, "answers")) {
            if (user != null && user.equalsIgnoreCase(str(a, "user"))) {
                return a;
            }
        }
        return null;
    }
}
