package com.app.aknekutan.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.SurveyActivityPresenter;
import com.app.aknekutan.models.Answer;
import com.app.aknekutan.models.Question;

/**
 * Survey screen; the view side of SurveyActivityPresenter. It shows one question at a time with
 * the input its type needs: free text, one of the offered answers, or a star rating.
 * SurveyActivity_ fills the view fields, preferences and the flag, then calls initialize().
 */
public class SurveyActivity extends BaseToolbarActivity
        implements SurveyActivityPresenter.View {

    View layoutQuestion;
    TextView tvQuestionNumber;
    TextView tvQuestion;
    EditText etAnswer;
    RadioGroup rgAnswers;
    RatingBar rbRating;

    Preferences_ preferences;

    boolean showSurveyForCanceledCourse;

    private SurveyActivityPresenter presenter;
    private ProgressDialog progressDialog;
    private Question question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.survey_screen_title);
    }

    void initialize() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        presenter = new SurveyActivityPresenter(this, this, preferences, showSurveyForCanceledCourse);
        presenter.create();
    }

    /**
     * Builds the answer from the input of the shown question's type. A choice question sends the
     * chosen answer's id, the others their text; without an answer nothing is sent.
     */
    void btnNextClicked() {
        Answer answer = null;
        if (question.getType() == Question.TYPE_CLOSED) {
            View checked = rgAnswers.findViewById(rgAnswers.getCheckedRadioButtonId());
            if (checked != null) {
                Answer chosen = (Answer) checked.getTag();
                answer = new Answer(chosen.getId(), chosen.getAnswer(), Question.TYPE_CLOSED);
            }
        } else if (question.getType() == Question.TYPE_RATING) {
            int rating = (int) rbRating.getRating();
            if (rating > 0) {
                answer = new Answer(question.getId(), String.valueOf(rating), Question.TYPE_RATING);
            }
        } else {
            String text = etAnswer.getText().toString().trim();
            if (!text.isEmpty()) {
                answer = new Answer(question.getId(), text, Question.TYPE_OPENED);
            }
        }

        if (answer == null) {
            showToastMessage(getString(R.string.survey_no_answer));
        } else {
            presenter.nextClicked(answer);
        }
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showQuestion(Question question) {
        this.question = question;
        layoutQuestion.setVisibility(View.VISIBLE);
        tvQuestionNumber.setText(getString(R.string.survey_question_number,
                presenter.getCurrentQuestionIndex() + 1, presenter.getQuestionsCount()));
        tvQuestion.setText(question.getQuestion());

        etAnswer.setText("");
        etAnswer.setVisibility(question.getType() == Question.TYPE_OPENED ? View.VISIBLE : View.GONE);

        // Each offered answer becomes a radio button that carries the answer as its tag.
        rgAnswers.clearCheck();
        rgAnswers.removeAllViews();
        if (question.getType() == Question.TYPE_CLOSED) {
            for (Answer offered : question.getAnswers()) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setText(offered.getAnswer());
                radioButton.setTag(offered);
                rgAnswers.addView(radioButton);
            }
        }
        rgAnswers.setVisibility(question.getType() == Question.TYPE_CLOSED ? View.VISIBLE : View.GONE);

        rbRating.setRating(0);
        rbRating.setVisibility(question.getType() == Question.TYPE_RATING ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_survey;
    }
}
