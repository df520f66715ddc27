/*
 * Submits a survey's answers as a POST form and reports the body's status code back. The
 * constructor converts each Answer to either its id or its text, depending on the question type.
 * execute sends the form with the access token. A body status other than 200 becomes a failure
 * even when the HTTP call itself succeeded.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Answer;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class PostSurveyRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/survey?access-token=";
    private RequestParams params = new RequestParams();
    private ResponseCallback<Integer> callback;

    public PostSurveyRequest(Context context, String accessToken,
                             int surveyId, List<Answer> answers,
                             ResponseCallback<Integer> callback) {
        super(context, accessToken);
        params.put("survey_id", surveyId);

        // Question type 1 sends the answer id, other types send the answer text
        List<Object> newAnswers = new ArrayList<>();
        for (Answer answer : answers) {
            if (answer.getQuestionType() == 1) {
                newAnswers.add(answer.getId());
            } else {
                newAnswers.add(answer.getAnswer());
            }
        }
        // The list keeps the order of the answers argument, so an id from a type-1 answer and the
        // text from a later free-text answer sit at the same positions as their answers.
        params.put("answer", newAnswers);

        Timber.d("survey id: %s", surveyId);
        Timber.d("survey params: %s", params.toString());

        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.post(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("post survey: %s", response);

        // A missing "status" reads as 0 and fails the 200 check; if "message" is also absent,
        // optString gives an empty message.
        int status = response.optInt("status");
        if (status != 200) {
            callback.onFailure(status, response.optString("message"));
            return;
        }

        // Only 200 gets past the check above, so the callback always receives 200.
        callback.onSuccess(status);
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);
        Timber.e("post survey: %s", response);

        // Same fallback as the other requests: no reply at all, then the body's message, then the
        // generic server-error text.
        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else if (response != null) {
            String message = response.optString("message");
            callback.onFailure(statusCode, message);
        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }
}
