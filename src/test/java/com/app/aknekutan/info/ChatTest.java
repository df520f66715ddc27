/*
 * Drives the chat screen under Robolectric against the test backend. Each test signs in through
 * InfoTest's helpers, has the server write doctor messages and opens the chat from drawer row 4.
 * It then reads the list rows or the server's own message history. openChat must run first,
 * because it stores the intent that later steps reuse to rebuild the chat screen after approval,
 * after a push or with the server offline. Asynchronous steps are awaited by polling a condition
 * with TestBackend.idleUntil.
 */
package com.app.aknekutan.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.TestBackend;
import com.app.aknekutan.activities.ChatActivity_;
import com.app.aknekutan.activities.MainActivity_;
import com.app.aknekutan.services.AknekutanFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.stream.IntStream;

import server.BackendServer;

import static com.app.aknekutan.info.InfoTest.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat with the doctor, opened from the drawer's chat row.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * setUp resets the backend before each test, so each test starts only from the data it writes
     * itself.
     */
    private final BackendServer server = TestBackend.server();
    /**
     * The intent the drawer's chat row started. openChat fills it, and the tests reuse it to build
     * fresh chat screens the same way the system would.
     */
    private Intent chatIntent;

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    /**
     * Signs in, lets the doctor write the given messages, taps the drawer's chat row and starts
     * the chat screen it asks for.
     */
    private ChatActivity_ openChat(boolean approved, String... doctorMessages) {
        // Any approval happens inside this call, before the main screen starts, so the chat sees
        // the patient's state on its first load.
        ActivityController<MainActivity_> main = InfoTest.signInAndStartMain(approved);
        // The messages are written before the drawer is opened, so they are on the server when the
        // chat asks for its first page.
        for (String message : doctorMessages) {
            server.writeMessage(EMAIL, message);
        }
        // Row 4 is the chat row while the profile has a doctor (doctor_id 1 here). It starts an
        // activity rather than swapping a fragment.
        InfoTest.openDrawerRow(main.get(), 4);
        chatIntent = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused as it would be when the chat comes to the front.
        main.pause();
        ChatActivity_ chat = Robolectric.buildActivity(ChatActivity_.class, chatIntent).setup().get();
        // Unapproved chats are not waited on here. The blocked test waits for the loading dialog
        // to close instead.
        if (approved) {
            // the first page is in (and cached) before the test acts on the chat
            TestBackend.idleUntil(() -> !new Preferences_(chat).cachedChatJson().get().isEmpty());
        }
        return chat;
    }

    private static ListView list(Activity chat) {
        return chat.findViewById(R.id.lvMessages);
    }

    private static void waitForRows(Activity chat, int count) {
        TestBackend.idleUntil(() -> list(chat).getCount() == count);
    }

    /**
     * getView with a null convertView inflates a fresh row for any position, even one scrolled off
     * screen, so the checks don't depend on layout.
     */
    private static View row(Activity chat, int position) {
        ListView list = list(chat);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A separate login with an empty device token yields its own access token. GET /api/message
     * then returns the history as a JSON array, read from index 0.
     */
    private JsonArray serverHistory() {
        String token = TestBackend.call("POST", "/api/login", null, "email", EMAIL, "password", "secret1",
                "device_platform", "android", "device_token", "").getAsJsonObject().get("access_token").getAsString();
        return TestBackend.call("GET", "/api/message", token).getAsJsonArray();
    }

    @Test
    public void blockedUntilTheDoctorApprovesThenHistoryShows() {
        // A doctor message is already on the server, but the patient is not approved yet.
        ChatActivity_ chat = openChat(false, "Здравствуйте!");
        // The block layout and the empty list are checked only once the chat's dialog has closed.
        TestBackend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(chat.findViewById(R.id.layoutBlock).isShown());
        assertEquals(0, list(chat).getCount());

        // The open screen is not refreshed by approval; a new chat screen is built from the same
        // intent and loads the single message.
        server.approvePatient(EMAIL);
        chat = Robolectric.buildActivity(ChatActivity_.class, chatIntent).setup().get();
        waitForRows(chat, 1);
        assertFalse(chat.findViewById(R.id.layoutBlock).isShown());
        assertEquals("Здравствуйте!", text(row(chat, 0), R.id.tvDoctorMessage));
    }

    @Test
    public void sendTextMessage() {
        ChatActivity_ chat = openChat(true);
        EditText input = chat.findViewById(R.id.etMessage);
        input.setText("Добрый день :-)");
        chat.findViewById(R.id.btnSend).performClick();
        waitForRows(chat, 1);

        // The typed ":-)" comes back replaced by the character written here as an escaped
        // surrogate pair. Because the server history matches too, the replacement happens before
        // the message is sent.
        assertEquals("Добрый день \ud83d\ude00", text(row(chat, 0), R.id.tvUserMessage));
        // The input is cleared once the message is sent.
        assertEquals("", input.getText().toString());
        assertEquals("Добрый день \ud83d\ude00", serverHistory().get(0).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void sendPhotoFromTheGallery() throws Exception {
        ChatActivity_ chat = openChat(true);
        // Attach opens a choice dialog. Its item at position 1 leads to the picker request checked
        // below.
        chat.findViewById(R.id.btnAttach).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // receiveResult below answers this same intent, so the result arrives with this request
        // code.
        assertEquals(103, pick.requestCode);

        // A real 60×40 JPEG is written into the cache dir and handed back as a file URI, so the
        // chat has a decodable image to upload.
        File photo = new File(chat.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitForRows(chat, 1);

        JsonObject sent = serverHistory().get(0).getAsJsonObject();
        // The server stores the uploaded image under a path starting with "uploads/".
        assertTrue(sent.get("image").getAsString().startsWith("uploads/"));
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.ivUserPhotoFile).getVisibility());
    }

    @Test
    public void replyOnPushOlderPagesOnScrollAndCachedPageOffline() {
        // The first page holds 20 of the 25 messages, 6 through 25, oldest on top, so message 25
        // sits at row 19.
        ChatActivity_ chat = openChat(true, IntStream.rangeClosed(1, 25).mapToObj(i -> "Сообщение " + i).toArray(String[]::new));
        waitForRows(chat, 20);
        assertEquals("Сообщение 25", text(row(chat, 19), R.id.tvDoctorMessage));

        ListView list = list(chat);
        // Robolectric does not scroll by itself. The test selects the top row, drains the looper,
        // then fires the idle scroll state by hand, and the listener loads messages 1 to 5 for 25
        // rows.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(chat, 25);
        assertEquals("Сообщение 1", text(row(chat, 0), R.id.tvDoctorMessage));

        server.writeMessage(EMAIL, "Ответ врача");
        // A push with customProperty "messages" goes through the messaging service. The chat then
        // reloads its first page, so the list drops back to 20 rows ending with the reply.
        Robolectric.buildService(AknekutanFirebaseMessagingService.class).create().get()
                .onMessageReceived(RemoteMessage.of(Map.of("customProperty", "messages"), "Новое сообщение", "Ответ врача"));
        TestBackend.idleUntil(() -> list.getCount() == 20 && "Ответ врача".equals(text(row(chat, 19), R.id.tvDoctorMessage)));

        // Offline, a new chat screen can only show the cached first page, which must already hold
        // the reply.
        server.setOffline(true);
        ChatActivity_ offline = Robolectric.buildActivity(ChatActivity_.class, chatIntent).setup().get();
        waitForRows(offline, 20);
        assertEquals("Ответ врача", text(row(offline, 19), R.id.tvDoctorMessage));
    }
}
