/*
 * Shows the stored analyses and opens the add screen for a result. Views are bound before
 * initialize runs; it applies the light Roboto typeface and creates AnalysisListActivityPresenter,
 * which then drives the screen through the View callbacks. Tapping a row is passed to the
 * presenter. showAnalysisDetails stacks a details fragment and changes the toolbar title, and back
 * or up pops it and restores the list title. A successful add result makes the presenter refresh
 * the list.
 */
package com.app.aknekutan.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.AnalysisListActivityPresenter;
import com.app.aknekutan.adapters.AnalysisListAdapter;
import com.app.aknekutan.fragments.AnalysisDetailsFragment;
import com.app.aknekutan.fragments.AnalysisDetailsFragment_;
import com.app.aknekutan.models.Analysis;
import com.app.aknekutan.utils.MyFont;
import com.app.aknekutan.utils.TutorialUtil;

import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AnalysisListActivity extends BaseToolbarActivity implements AnalysisListActivityPresenter.View {

    RelativeLayout layoutContent;
    ListView lvAnalysis;

    ProgressBar progressBar;

    LinearLayout layoutEmptyList;
    TextView tvAddAnalysisText;

    TextView tvAnalysisInfoText;

    LinearLayout layoutTutorial;

    Button btnAdd;

    Preferences_ preferences;

    private AnalysisListActivityPresenter presenter;

    /**
     * Must equal the literal request code checked in AnalysisListActivity_.onActivityResult.
     * Changing one without the other stops the list from refreshing after an add.
     */
    private static final int REQUEST_ADD_ANALYSIS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.analysis);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setGcmNotificationListener(new GcmNotificationListener() {
            @Override
            public void onAcceptedByDoctor() {

            }

            @Override
            public void onChatMessage(String message) {

            }
        });
    }

    void initialize() {
        Typeface roboto = MyFont.get(this, "fonts/roboto_light.ttf");
        tvAddAnalysisText.setTypeface(roboto);
        tvAnalysisInfoText.setTypeface(roboto);
        btnAdd.setTypeface(roboto);

        presenter = new AnalysisListActivityPresenter(this, this, preferences);
        presenter.create();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes up through onBackPressed, so the title reset there also applies to the up
            // button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void lvAnalysisItemClicked(Analysis analysis) {
        presenter.analysisItemClicked(analysis);
    }

    void btnAddClicked() {
        AddAnalysisActivity_
                .intent(this)
                .startForResult(REQUEST_ADD_ANALYSIS);
    }

    void layoutTutorialClicked() {
        // Persists false in isAnalysisTutorialEnabled before hiding, so the choice outlives this
        // screen.
        preferences.edit().isAnalysisTutorialEnabled().put(false).apply();
        hideTutorial();
    }

    void btnAddAnalysisWhenEmptyClicked() {
        // Starts the same add screen with the same request code as btnAddClicked, so both entry
        // points share the refresh in onAddAnalysisRequest.
        AddAnalysisActivity_
                .intent(this)
                .startForResult(REQUEST_ADD_ANALYSIS);
    }

    void onAddAnalysisRequest(int resultCode, Intent intent) {
        // Any other result leaves the list as it is, including the RESULT_CANCELED produced when
        // the add screen is left with its up button.
        if (resultCode == RESULT_OK) {
            presenter.updateList();
        }
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // INVISIBLE rather than GONE keeps the bar's space reserved, so neighbouring views do not
        // shift between loads.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showAnalysisList(List<Analysis> list) {
        // An empty list shows the empty layout and hides the content; a null list throws here.
        // Each non-empty call builds a fresh adapter rather than updating the previous one.
        if (list.size() == 0) {
            layoutEmptyList.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.INVISIBLE);
        } else {
            layoutEmptyList.setVisibility(View.INVISIBLE);
            layoutContent.setVisibility(View.VISIBLE);
            AnalysisListAdapter adapter = new AnalysisListAdapter(this, list);
            lvAnalysis.setAdapter(adapter);
        }
    }

    @Override
    public void showAnalysisDetails(Analysis analysis) {
        long date = analysis.getDate();

        // The stored millis are printed as dd.MM.yyyy and fill the analysis_list_item_text
        // placeholders, with the analysis title first and the formatted date second.
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");

        String title = getString(R.string.analysis_list_item_text, analysis.getTitle(),
                dateTimeFormatter.print(date));

        getSupportActionBar().setTitle(title);
        AnalysisDetailsFragment fragment = AnalysisDetailsFragment_.builder().analysis(analysis).build();

        // add keeps the list under the details fragment, and addToBackStack lets back pop it, at
        // which point onBackPressed restores the title.
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .add(R.id.frameLayout, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Leaving the details fragment restores the list title
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportActionBar().setTitle(R.string.analysis);
        }
        // Runs after the title reset, so the title changes as the fragment pops; with an empty
        // back stack this closes the screen.
        super.onBackPressed();
    }

    @Override
    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTutorial() {
        layoutTutorial.setVisibility(View.VISIBLE);
        TutorialUtil.loadImages(this,
                R.drawable.analysis_tutorial_top, (ImageView) layoutTutorial.findViewById(R.id.iv_tutorial_top),
                R.drawable.analysis_tutorial_footer, (ImageView) layoutTutorial.findViewById(R.id.iv_tutorial_footer));
    }

    @Override
    public void hideTutorial() {
        layoutTutorial.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_analysis_list;
    }
}
