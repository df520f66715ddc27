/*
 * Robolectric tests of the photo gallery reached through MainActivity's drawer, run against
 * TestBackend. setUp signs in, creates a profile, caches a course created on the server and turns
 * the gallery tutorial off. Tests then upload photos with PostPhotoRequest, open the gallery with
 * openGallery and drive the add, camera, edit, delete, preview and recreate flows. Results are
 * checked on the server via photosOnServer, in the DatabaseHelper photo table and in row views
 * built by row. The static helpers pickDate, day, succeeded and picture are shared with
 * AnalysisTest.
 */
package com.app.aknekutan.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.TestBackend;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.activities.PhotoPreviewActivity_;
import com.app.aknekutan.database.DatabaseHelper;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Photo;
import com.app.aknekutan.models.TimelineItem;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.PostPhotoRequest;
import com.app.aknekutan.utils.Cache;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Application context from Robolectric, used for preferences, the database, requests and
     * resource strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private String token;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        token = TestBackend.signIn(context, "anna@example.com", "secret1");
        TestBackend.createProfile(context, token, "firstname", "Анна", "weight", "60", "gender_id", "2", "age", "20");
        // The course returned by the server is parsed into Course and saved through Cache; the
        // generated description checked later begins with a course day.
        new Cache(new Preferences_(context)).saveCourse(new Gson().fromJson(TestBackend.call("POST", "/api/course", token,
                "count_8mg", "1", "accumulated_manual", "1200"), Course.class));
        // The tutorial is off by default here; only the tutorial test switches it back on.
        new Preferences_(context).edit().isGalleryTutorialEnabled().put(false).apply();
    }

    @Test
    public void addsAPhotoPickedFromTheGallery() throws Exception {
        MainActivity_ activity = openGallery();
        // A fresh backend has no photos, so the empty-photos layout is what shows first.
        assertTrue(activity.findViewById(R.id.layoutEmptyPhotos).isShown());

        // Camera and storage refused: a message and nothing else.
        activity.findViewById(R.id.btnAddPhoto).performClick();
        // No permission has been granted yet, so item 0 must end in the permissions_not_granted
        // toast and start no activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.permissions_not_granted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Only the two storage permissions are granted; they are enough for item 1 of the strip
        // button's dialog to start a chooser for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnAddPhotoStrip).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser is answered with a file URI to the test picture, as a gallery app would
        // answer.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((ImageView) activity.findViewById(R.id.ivPhoto)).getDrawable() != null);
        String description = ((EditText) activity.findViewById(R.id.etDescription)).getText().toString();
        // Only the prefix and suffix are fixed, since the middle depends on the profile and the
        // cached course; the full text is compared with the server below.
        assertTrue(description, description.startsWith("День курса 1, 20") && description.endsWith(" мг/кг"));
        pickDate(activity, R.id.etDateCreated);
        assertEquals("15.01.2024", ((EditText) activity.findViewById(R.id.etDateCreated)).getText().toString());

        save(activity);
        ListView lvPhotos = activity.findViewById(R.id.lvPhotos);
        // Saving closes the details view, so etDescription is no longer found, and the list then
        // holds one row.
        TestBackend.idleUntil(() -> activity.findViewById(R.id.etDescription) == null && lvPhotos.getCount() == 1);
        JsonObject onServer = photosOnServer().get(0).getAsJsonObject();
        assertEquals(description, onServer.get("description").getAsString());
        // Server dates are in seconds, so they are multiplied by 1000 before day() formats them.
        assertEquals("15.01.2024", day(onServer.get("date").getAsLong() * 1000));
        List<Photo> stored = DatabaseHelper.getInstance(context).getPhotoDao().queryForAll();
        assertEquals(1, stored.size());
        // The local row carries the server's id, so the stored photo mirrors the server response.
        assertEquals(onServer.get("id").getAsInt(), stored.get(0).getId());
        assertTrue(activity.findViewById(R.id.layoutContent).isShown());
    }

    @Test
    public void takesAPhotoWithTheCameraIntoTheFileProvidersFile() throws Exception {
        // Camera is granted too, so item 0 of the dialog starts a capture intent instead of
        // showing the toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity_ activity = openGallery();
        activity.findViewById(R.id.btnAddPhoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI belongs to the app's FileProvider, so the picture lands in a file the app
        // can read back.
        assertEquals("com.app.aknekutan.fileprovider", output.getAuthority());
        // The camera app writes the picture where the provider's "images" path points.
        Files.copy(picture().toPath(), new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM),
                output.getLastPathSegment()).toPath());
        // The capture result has no data, so the activity must load the picture from the output
        // file written above.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ImageView) activity.findViewById(R.id.ivPhoto)).getDrawable() != null);
    }

    @Test
    public void rowShowsThePictureTheServerHolds() throws Exception {
        uploadPhoto("Снимок");
        ImageView ivPhoto = row(openGallery()).findViewById(R.id.ivPhoto);
        TestBackend.idleUntil(() -> ivPhoto.getDrawable() != null);
        // 40 is the width of the bitmap that picture() creates, so the row shows the uploaded
        // image itself.
        assertEquals(40, ivPhoto.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void editsAPhotoFromItsRow() throws Exception {
        uploadPhoto("Первая неделя");
        MainActivity_ activity = openGallery();
        row(activity).findViewById(R.id.tvEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText etDescription = activity.findViewById(R.id.etDescription);
        assertEquals("Первая неделя", etDescription.getText().toString());
        // When an existing photo is edited, btnMakePhoto is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnMakePhoto).getVisibility());

        etDescription.setText("Вторая неделя");
        pickDate(activity, R.id.etDateCreated);
        save(activity);
        // The details view closing is the signal that the save request has ended.
        TestBackend.idleUntil(() -> activity.findViewById(R.id.etDescription) == null);

        JsonObject onServer = photosOnServer().get(0).getAsJsonObject();
        assertEquals("Вторая неделя", onServer.get("description").getAsString());
        assertEquals("15.01.2024", day(onServer.get("date").getAsLong() * 1000));
        Photo stored = DatabaseHelper.getInstance(context).getPhotoDao().queryForAll().get(0);
        assertEquals("Вторая неделя", stored.getDescription());
        // The stored date is already in milliseconds, so it goes to day() without scaling.
        assertEquals("15.01.2024", day(stored.getDate()));
        // The row refreshes after the save completes, so its description is polled instead of read
        // once.
        TestBackend.idleUntil(() -> ((TextView) row(activity).findViewById(R.id.tvDescription)).getText().toString().equals("Вторая неделя"));
    }

    @Test
    public void screenRecreatedWhileAPhotoIsEdited() throws Exception {
        uploadPhoto("Первая неделя");
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        openGallery(controller.get());
        row(controller.get()).findViewById(R.id.tvEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Recreating while the details view is open must not leave the new activity finishing.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void deletesAPhotoOnlyAfterConfirming() throws Exception {
        uploadPhoto("Удаляемое");
        MainActivity_ activity = openGallery();

        row(activity).findViewById(R.id.tvDelete).performClick();
        // Cancelling the confirmation must leave the server copy in place, checked just below as a
        // count of 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, photosOnServer().size());

        row(activity).findViewById(R.id.tvDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming removes the photo, and the empty layout returns once the list is reloaded.
        TestBackend.idleUntil(() -> activity.findViewById(R.id.layoutEmptyPhotos).isShown());
        assertEquals(0, photosOnServer().size());
        assertTrue(DatabaseHelper.getInstance(context).getPhotoDao().queryForAll().isEmpty());
        assertFalse(activity.findViewById(R.id.layoutContent).isShown());
    }

    @Test
    public void opensAPhotoFullScreenFromTheTimelineAndTheGallery() throws Exception {
        uploadPhoto("Снимок");
        String imageUrl = photosOnServer().get(0).getAsJsonObject().get("imageUrl").getAsString();
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView lvTimeline = activity.findViewById(R.id.lvTimeline);
        TestBackend.idleUntil(() -> lvTimeline.getCount() > 0);
        for (int i = 0; i < lvTimeline.getCount(); i++) {
            // Only timeline items of type photo are tapped, and the preview they start must carry
            // the server's imageUrl.
            if ("photo".equals(((TimelineItem) lvTimeline.getItemAtPosition(i)).getType())) {
                lvTimeline.performItemClick(null, i, i);
            }
        }
        assertPreviewShows(shadowOf(activity).getNextStartedActivity(), imageUrl);

        // Position 0 of lvPhotos is the single uploaded photo, which opens the same preview.
        openGallery(activity).performItemClick(null, 0, 0);
        assertPreviewShows(shadowOf(activity).getNextStartedActivity(), imageUrl);
    }

    @Test
    public void tutorialShowsUntilDismissedAndOfflineTheLocalPhotosAreListed() throws Exception {
        // Re-enabled for this test alone, overriding setUp.
        new Preferences_(context).edit().isGalleryTutorialEnabled().put(true).apply();
        uploadPhoto("Сохранённое");
        MainActivity_ activity = openGallery();
        View tutorial = activity.findViewById(R.id.layoutTutorial);
        assertTrue(tutorial.isShown());
        tutorial.performClick();
        // Tapping the tutorial hides it at once.
        assertFalse(tutorial.isShown());

        TestBackend.server().setOffline(true);
        MainActivity_ again = openGallery();
        // The tutorial stays hidden on a new activity, so the dismissal was stored.
        assertFalse(again.findViewById(R.id.layoutTutorial).isShown());
        // With the server offline, the row text can only come from the local photo table.
        assertEquals("Сохранённое", ((TextView) row(again).findViewById(R.id.tvDescription)).getText().toString());
    }

    private MainActivity_ openGallery() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        openGallery(activity);
        return activity;
    }

    /** Taps the gallery row of the drawer and waits for the photo list request to end. */
    private ListView openGallery(MainActivity_ activity) {
        ((ListView) activity.findViewById(R.id.drawerList)).performItemClick(null, 3, 3);
        // Drains the looper so the gallery view is attached before progressBar is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View progressBar = activity.findViewById(R.id.progressBar);
        // The progress bar leaving the visible state marks the end of the load, whether it
        // succeeded or not.
        TestBackend.idleUntil(() -> progressBar.getVisibility() != View.VISIBLE);
        return activity.findViewById(R.id.lvPhotos);
    }

    /** Taps the save item the details screen puts in the toolbar. */
    private static void save(MainActivity_ activity) {
        // Drains the looper first so the save item is already in the toolbar menu when it is
        // triggered.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
    }

    private void assertPreviewShows(Intent intent, String imageUrl) {
        assertEquals(imageUrl, intent.getStringExtra("imageUrl"));
        // Building the preview from the intent and waiting for a drawable shows that the URL
        // actually loads an image.
        ImageView ivPhoto = Robolectric.buildActivity(PhotoPreviewActivity_.class, intent).setup().get().findViewById(R.id.ivPhoto);
        TestBackend.idleUntil(() -> ivPhoto.getDrawable() != null);
    }

    private View row(MainActivity_ activity) {
        ListView lvPhotos = activity.findViewById(R.id.lvPhotos);
        // Builds the first row from the adapter; it needs at least one photo in the list.
        return lvPhotos.getAdapter().getView(0, null, lvPhotos);
    }

    /** Opens the date picker of the field and picks 15.01.2024. */
    static void pickDate(Activity activity, int field) {
        // Midnight on 15 January 2024, which day() and the date fields print as 15.01.2024.
        TestBackend.pickDate(activity, field, new DateTime(2024, 1, 15, 0, 0));
    }

    private JsonArray photosOnServer() {
        return TestBackend.call("GET", "/api/photo", token).getAsJsonArray();
    }

    static String day(long millis) {
        // Formats in the default time zone as dd.MM.yyyy; for example noon on 15 January 2024
        // prints 15.01.2024.
        return org.joda.time.format.DateTimeFormat.forPattern("dd.MM.yyyy").print(millis);
    }

    private void uploadPhoto(String description) throws Exception {
        boolean[] done = {false};
        new PostPhotoRequest(context, token, picture(), description, 0, succeeded(done)).execute();
        // Blocks the test until the upload's success callback has set the flag.
        TestBackend.idleUntil(() -> done[0]);
    }

    /** A callback for set-up requests: it notes the success in done[0]. */
    static <T> ResponseCallback<T> succeeded(boolean[] done) {
        // Only onSuccess sets the flag; both onFailure variants do nothing, so a failed request
        // never sets done[0].
        return new ResponseCallback<T>() {
            @Override
            public void onSuccess(T response) {
                done[0] = true;
            }

            @Override
            public void onFailure(int statusCode, String message) {
            }

            @Override
            public void onFailure(int statusCode) {
            }
        };
    }

    static File picture() throws Exception {
        // Every call rewrites the same picked.jpg in the cache directory, so all callers share one
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 30 ARGB bitmap compressed as JPEG at quality 90;
            // rowShowsThePictureTheServerHolds checks the width of 40.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
