/*
 * Robolectric tests of the analysis list, detail and add screens, run against TestBackend. Each
 * test starts from a reset backend with a signed-in user and a profile made in setUp, and the
 * token from setUp is reused by the direct requests. Analyses reach the server either through
 * PostAnalysisRequest in postAnalysis or through the add screen driven by addAnalysis. Each is
 * then checked on the server via analysesOnServer, in the DatabaseHelper table and in the first
 * list row via rowText. openList turns the tutorial preference off before building the list and
 * returns only after the progress bar stops being visible.
 */
package com.app.aknekutan.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.TestBackend;
import com.app.aknekutan.activities.AddAnalysisActivity_;
import com.app.aknekutan.activities.AnalysisListActivity_;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.database.DatabaseHelper;
import com.app.aknekutan.models.Analysis;
import com.app.aknekutan.network.requests.PostAnalysisRequest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    /**
     * Expected text of the first list row; postAnalysis and addAnalysis both use the title and the
     * 15 January 2024 date it contains, so all three tests compare against it.
     */
    private static final String ROW = "Печень от 15.01.2024";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Session token from setUp, sent with every direct server call in this class.
     */
    private String token;

    @Before
    public void setUp() {
        // Reset comes first so analyses left by an earlier test cannot break the counts of 1
        // asserted below.
        TestBackend.reset();
        token = TestBackend.signIn(context, "anna@example.com", "secret1");
        TestBackend.createProfile(context, token, "firstname", "Анна", "weight", "60", "gender_id", "2", "age", "20");
    }

    @Test
    public void listsTheServersAnalysesAndOpensOne() throws Exception {
        // Posted before MainActivity is built so the list request made later already finds it on
        // the server.
        postAnalysis();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layoutAnalysis).performClick();
        // The list is built from the intent the main screen actually started, so whatever that
        // intent carries reaches AnalysisListActivity.
        AnalysisListActivity_ list = Robolectric.buildActivity(AnalysisListActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView lvAnalysis = list.findViewById(R.id.lvAnalysis);
        // The list fills only after the server answers; a count of 1 matches the single posted
        // analysis.
        TestBackend.idleUntil(() -> lvAnalysis.getCount() == 1);
        View tutorial = list.findViewById(R.id.layoutTutorial);
        assertTrue(tutorial.isShown());
        tutorial.performClick();
        // Both the view and the stored preference must be off, so dismissing the tutorial is
        // expected to persist and not just hide it.
        assertFalse(tutorial.isShown() || new Preferences_(context).isAnalysisTutorialEnabled().get());
        assertEquals(ROW, rowText(list));

        lvAnalysis.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the row opens the detail view, which is seen through the action bar title
        // switching to the row text.
        assertEquals(ROW, list.getSupportActionBar().getTitle());
        String[] shown = new String[6];
        int[] ids = {R.id.tvALT, R.id.tvAST, R.id.tvTriglicerides, R.id.tvBilirubin, R.id.tvPhosphatase, R.id.tvDate};
        for (int i = 0; i < ids.length; i++) {
            shown[i] = ((TextView) list.findViewById(ids[i])).getText().toString();
        }
        // Six fields are read in the order of ids and compared as one Arrays.toString string, so a
        // single assertion shows every mismatch; 1.2 must come back exactly as posted.
        assertEquals("[31, 28, 1.2, 14, 90, 15.01.2024]", java.util.Arrays.toString(shown));
        assertEquals("Глюкоза", ((TextView) list.findViewById(R.id.tvParameterName)).getText().toString());
        // The photo card and the extra parameter value are visible because postAnalysis sent a
        // picture and a parameter value.
        assertTrue(list.findViewById(R.id.cardImage).isShown() && list.findViewById(R.id.tvParameterValue).isShown());
        list.findViewById(R.id.ivPhoto).performClick();
        String imageUrl = analysesOnServer().get("imageUrl").getAsString();
        // The preview intent must carry the exact URL the server assigned, read back from the
        // first analysis.
        assertEquals(imageUrl, shadowOf(list).getNextStartedActivity().getStringExtra("imageUrl"));

        list.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from the detail view is expected to bring back the R.string.analysis title.
        assertEquals(context.getString(R.string.analysis), list.getSupportActionBar().getTitle());
    }

    @Test
    public void addsAnAnalysisWithItsValuesDateAndPhoto() throws Exception {
        AnalysisListActivity_ list = openList();
        // A fresh backend has no analyses, so the empty-list layout and its add button are
        // showing.
        assertTrue(list.findViewById(R.id.layoutEmptyList).isShown());
        addAnalysis(list, true);

        JsonObject onServer = analysesOnServer();
        assertEquals("Печень|31|28|1.2|14|90|Глюкоза|5.1", String.join("|", onServer.get("title").getAsString(),
                onServer.get("alt").getAsString(), onServer.get("ast").getAsString(),
                onServer.get("triglycerides").getAsString(), onServer.get("bilirubin").getAsString(),
                onServer.get("phosphatase").getAsString(), onServer.get("param_name").getAsString(),
                onServer.get("param_value").getAsString()));
        // Server dates are in seconds, hence the multiplication by 1000 before day() formats them;
        // the expected day is the one pickDate chose.
        assertEquals("15.01.2024", GalleryTest.day(onServer.get("date").getAsLong() * 1000));
        String imageUrl = onServer.get("imageUrl").getAsString();
        assertFalse(imageUrl.isEmpty());
        List<Analysis> stored = DatabaseHelper.getInstance(context).getAnalysisDao().queryForAll();
        // Exactly one local row with the same imageUrl shows the saved server response was also
        // written to the database.
        assertEquals(1, stored.size());
        assertEquals(imageUrl, stored.get(0).getImageUrl());
        assertEquals(ROW, rowText(list));
    }

    @Test
    public void offlineTheStoredAnalysesAreListedWithTheirDates() throws Exception {
        // Added while online and without a photo, so the local store holds the analysis before the
        // server goes offline.
        addAnalysis(openList(), false);

        TestBackend.server().setOffline(true);
        AnalysisListActivity_ offline = openList();
        // With the server offline the row can only come from the local store, yet it must still
        // show the date.
        assertEquals(ROW, rowText(offline));
    }

    private AnalysisListActivity_ openList() {
        // Written before the activity is built, so the tutorial never covers the list in these
        // tests.
        new Preferences_(context).edit().isAnalysisTutorialEnabled().put(false).apply();
        AnalysisListActivity_ list = Robolectric.buildActivity(AnalysisListActivity_.class,
                AnalysisListActivity_.intent(context).get()).setup().get();
        View progressBar = list.findViewById(R.id.progressBar);
        // Waits on the progress bar rather than the row count, so an empty or failed load also
        // ends the wait.
        TestBackend.idleUntil(() -> progressBar.getVisibility() != View.VISIBLE);
        return list;
    }

    /** Fills the add screen opened from the empty list and hands its result back to the list. */
    private void addAnalysis(AnalysisListActivity_ list, boolean withPhoto) throws Exception {
        list.findViewById(R.id.btnAddAnalysisWhenEmpty).performClick();
        // The add screen is started for result; the same intent is kept so the result fed back at
        // the end matches this request.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddAnalysisActivity_ add = Robolectric.buildActivity(AddAnalysisActivity_.class, intent).setup().get();
        int[] ids = {R.id.etTitle, R.id.etALT, R.id.etAST, R.id.etTriglicerides, R.id.etBilirubin, R.id.etPhosphataza,
                R.id.etParameterTitle, R.id.etParameterValue};
        String[] values = {"Печень", "31", "28", "1.2", "14", "90", "Глюкоза", "5.1"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) add.findViewById(ids[i])).setText(values[i]);
        }
        GalleryTest.pickDate(add, R.id.etDate);
        // The field shows dd.MM.yyyy, so pickDate's 15 January 2024 reads 15.01.2024.
        assertEquals("15.01.2024", ((EditText) add.findViewById(R.id.etDate)).getText().toString());
        if (withPhoto) {
            add.findViewById(R.id.tvBrowse).performClick();
            // Item 1 of the source dialog starts a chooser for result, answered here with a file
            // URI to the 40 by 30 test picture.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
            shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(GalleryTest.picture())));
            assertTrue(add.findViewById(R.id.ivPhoto).isShown());
            // Browsing again and cancelling keeps the picked photo.
            add.findViewById(R.id.tvBrowse).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        }
        add.findViewById(R.id.btnAddAnalysis).performClick();
        // Saving sends a request, and the screen finishes only after that, so the result code
        // below is read once it is final.
        TestBackend.idleUntil(add::isFinishing);
        // The add screen's result is handed to the list by hand, using the kept intent and the
        // result code add set.
        shadowOf(list).receiveResult(intent, shadowOf(add).getResultCode(), null);
        ListView lvAnalysis = list.findViewById(R.id.lvAnalysis);
        // Waits for the one row and for the content layout, which takes the place of the
        // empty-list layout seen before adding.
        TestBackend.idleUntil(() -> lvAnalysis.getCount() == 1 && list.findViewById(R.id.layoutContent).isShown());
    }

    private void postAnalysis() throws Exception {
        Analysis analysis = new Analysis();
        analysis.setTitle("Печень");
        // Noon on 15 January 2024 in the default time zone; ROW and the detail date expect that
        // day.
        analysis.setDate(new org.joda.time.DateTime(2024, 1, 15, 12, 0).getMillis());
        analysis.setAlt("31");
        analysis.setAst("28");
        analysis.setTriglycerides("1.2");
        analysis.setBilirubin("14");
        analysis.setPhosphatase("90");
        analysis.setParamName("Глюкоза");
        analysis.setParamValue("5.1");
        // A one-element array lets the callback set a flag that the wait condition polls; a failed
        // request leaves it false.
        boolean[] done = {false};
        new PostAnalysisRequest(context, token, analysis, GalleryTest.picture(), GalleryTest.succeeded(done)).execute();
        TestBackend.idleUntil(() -> done[0]);
    }

    private JsonObject analysesOnServer() {
        // Only element 0 is read, since each test creates at most one analysis.
        return TestBackend.call("GET", "/api/analysis", token).getAsJsonArray().get(0).getAsJsonObject();
    }

    private static String rowText(AnalysisListActivity_ list) {
        ListView lvAnalysis = list.findViewById(R.id.lvAnalysis);
        // Builds the first row straight from the adapter, which needs no laid-out children; the
        // row is expected to be a single TextView.
        return ((TextView) lvAnalysis.getAdapter().getView(0, null, lvAnalysis)).getText().toString();
    }
}
