/*
 * Runs a survey one question at a time. On create it fetches the surveys and keeps the first one
 * whose type matches the screen's mode: 1 for a canceled course and 0 otherwise. Each nextClicked
 * records one answer and advances currentQuestionIndex. After the last question the collected
 * answers are posted with the survey id. The index and the answers list move together, which lets
 * a failed post step back one question; on success a completion flag is stored and the activity
 * finishes.
 */
package com.app.aknekutan.activities.presenters;

import android.app.Activity;
import android.content.Context;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.Answer;
import com.app.aknekutan.models.Question;
import com.app.aknekutan.models.Survey;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.GetSurveyRequest;
import com.app.aknekutan.network.requests.PostSurveyRequest;
import com.app.aknekutan.utils.Cache;

import java.util.ArrayList;
import java.util.List;

public class SurveyActivityPresenter implements Presenter {
    private Context context;
    private View view;
    private Preferences_ preferences;
    private Cache cache;
    /**
     * Between calls this always equals answers.size(): both start at 0, both grow in nextClicked
     * and both shrink on a failed post.
     */
    private int currentQuestionIndex = 0;
    private Survey survey;
    /**
     * This picks the survey type to show: 1 when true, 0 when false.
     */
    private boolean showSurveyForCanceledCourse;
    private List<Answer> answers;

    public SurveyActivityPresenter(Context context,
                                   View view,
                                   Preferences_ preferences,
                                   boolean showSurveyForCanceledCourse) {
        this.context = context;
        this.view = view;
        this.preferences = preferences;
        this.showSurveyForCanceledCourse = showSurveyForCanceledCourse;
        // A single Cache is created here and reused for the access token in both requests.
        cache = new Cache(preferences);
        answers = new ArrayList<>();
    }

    @Override
    public void create() {
        doGetSurveyRequest();
    }

    @Override
    public void destroy() {

    }

    private void doGetSurveyRequest() {
        view.showLoading();

        new GetSurveyRequest(context, cache.getUser().getAccessToken(), new ResponseCallback<List<Survey>>() {
            @Override
            public void onSuccess(List<Survey> response) {
                if (showSurveyForCanceledCourse) {
                    survey = getSurveyWithType(response, 1);
                } else {
                    survey = getSurveyWithType(response, 0);
                }

                // When no survey has the needed type, the activity finishes straight away without
                // showing anything.
                if (survey == null) {
                    ((Activity) context).finish();
                } else {
                    view.hideLoading();

                    showCurrentQuestion();
                }
            }

            @Override
            public void onFailure(int code) {

            }

            @Override
            public void onFailure(int code, String message) {
                view.hideLoading();

                view.showToastMessage(message);
            }
        }).execute();
    }

    /**
     * This is a linear search that returns the first match. It returns null when nothing matches,
     * including for an empty list.
     */
    private Survey getSurveyWithType(List<Survey> surveys, int type) {
        for (Survey survey : surveys) {
            if (survey.getType() == type)
                return survey;
        }

        return null;
    }

    private void showCurrentQuestion() {
        List<Question> questions = survey.getQuestions();

        // The guard keeps get in range. For example, with 3 questions only indices 0, 1 and 2 are
        // shown, and an index of 3 shows nothing.
        if (currentQuestionIndex < questions.size()) {
            Question question = questions.get(currentQuestionIndex);
            view.showQuestion(question);
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    public int getCurrentQuestionIndex() {
        return currentQuestionIndex;
    }

    /**
     * This returns 0 until the survey has loaded, so it can be called before the request returns.
     */
    public int getQuestionsCount() {
        if (survey != null) {
            return survey.getQuestions().size();
        } else {
            return 0;
        }
    }

    /**
     * The survey must already be loaded. For example, with 3 questions the third call raises the
     * index to 3 and adds the third answer; 3 is not below 3, so the analytics event fires and the
     * answers are posted.
     */
    public void nextClicked(Answer answer) {
        currentQuestionIndex++;
        answers.add(answer);

        if (currentQuestionIndex < survey.getQuestions().size()) {
            showCurrentQuestion();
        } else {
            CustomApplication.analytics.sendQuestioning();
            doPostSurveyRequest();
        }
    }

    private void doPostSurveyRequest() {
        view.showLoading();

        // The request sends the survey id together with every answer collected, in the order they
        // were given.
        new PostSurveyRequest(context, cache.getUser().getAccessToken(), survey.getId(), answers, new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer response) {
                view.hideLoading();

                view.showToastMessage(context.getString(R.string.survey_sent_success));

                // The completion flag is written before the activity finishes, so it is stored
                // even though the screen closes.
                preferences.edit().isSurveyCompleted().put(true).apply();

                ((Activity) context).finish();
            }

            @Override
            public void onFailure(int code) {

            }

            @Override
            public void onFailure(int code, String message) {
                view.hideLoading();

                view.showToastMessage(message);
                // The last answer is taken back, so pressing Next again sends the same answers.
                currentQuestionIndex--;
                // Together with the decrement above, this keeps the index equal to answers.size().
                // For example, with 3 questions the index goes back from 3 to 2, so the final
                // question is still the current one.
                answers.remove(answers.size() - 1);
            }
        }).execute();
    }

    /**
     * This is implemented by the survey screen, which shows loading, one question at a time and
     * toast messages.
     */
    public interface View {
        void showLoading();

        void hideLoading();

        void showQuestion(Question question);

        void showToastMessage(String message);
    }
}
