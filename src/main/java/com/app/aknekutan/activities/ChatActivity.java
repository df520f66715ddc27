/*
 * Renders the chat for ChatActivityPresenter, which does the loading, paging, sending and caching.
 * The presenter calls back through the View methods here, which replace, append or clear the
 * adapter's rows, scroll the list, and toggle the progress dialog, refresh item and block overlay.
 * ChatActivity_ injects preferences and the views before initialize() builds the adapter and then
 * creates the presenter. The presenter is stored in the inherited presenter field, and
 * chatPresenter() casts it back for the chat-only calls. Image picking goes through the base
 * class's presenter methods.
 */
package com.app.aknekutan.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.ChatActivityPresenter;
import com.app.aknekutan.adapters.ChatListAdapter;
import com.app.aknekutan.models.Message;
import com.app.aknekutan.utils.Cache;
import com.app.aknekutan.utils.SmilesTextWatcher;

import java.util.List;

/**
 * Chat with the user's doctor. The list shows the history oldest to newest; older pages load when
 * the list is scrolled to its top. Until the doctor approves the patient, layoutBlock covers the
 * screen.
 */
public class ChatActivity extends BaseObtainImageActivity implements ChatActivityPresenter.View {

    /**
     * Set by ChatActivity_ before the views are bound; initialize reads the cached user from it
     * and passes it on to the presenter.
     */
    Preferences_ preferences;

    ListView lvMessages;
    EditText etMessage;
    RelativeLayout layoutBlock;

    /**
     * Every view callback changes these rows and then calls notifyDataSetChanged so the list
     * redraws.
     */
    private ChatListAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Read only by onCreateOptionsMenu. showRefresh and hideRefresh flip it and invalidate the
     * menu, so the menu is rebuilt with the new visibility.
     */
    private boolean refreshVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.chat_screen_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Replaces the base listener: in the chat a new message reloads the list instead of
        // counting it as unread.
        setGcmNotificationListener(new GcmNotificationListener() {
            @Override
            public void onChatMessage(String title) {
                chatPresenter().refreshChatList();
            }

            @Override
            public void onAcceptedByDoctor() {
                // The approved profile is already cached, so create() unblocks and loads the chat.
                chatPresenter().onDoctorChanged();
                chatPresenter().create();
            }
        });
    }

    /**
     * Called from onViewChanged once the views are bound.
     */
    void initialize() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        adapter = new ChatListAdapter(this, new Cache(preferences).getUser());
        lvMessages.setAdapter(adapter);
        lvMessages.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once when scrolling stops with the first row showing, not on every scroll
                // frame, so a fling to the top asks for one older page.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
                    chatPresenter().loadMoreMessages();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        etMessage.addTextChangedListener(new SmilesTextWatcher());

        // The View callbacks use adapter and progressDialog, so both exist before the presenter is
        // created and create() runs.
        presenter = new ChatActivityPresenter(this, this, preferences);
        presenter.create();
    }

    private ChatActivityPresenter chatPresenter() {
        // Valid because initialize stores a ChatActivityPresenter in the field.
        return (ChatActivityPresenter) presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        menu.findItem(R.id.action_refresh).setVisible(refreshVisible);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_refresh) {
            chatPresenter().refreshChatList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void btnSendClicked() {
        // Leading and trailing spaces are dropped; a blank field passes the empty string on to the
        // presenter.
        chatPresenter().sendClicked(etMessage.getText().toString().trim());
    }

    void btnAttachClicked() {
        new AlertDialog.Builder(this)
                .setItems(R.array.pick_image_dialog, (dialog, which) -> {
                    // Item 0 of pick_image_dialog is the camera, any other item the gallery.
                    if (which == 0) {
                        presenter.captureImageFromCameraClicked(ChatActivity.this);
                    } else {
                        presenter.pickImageFormGalleryClicked(ChatActivity.this);
                    }
                }).show();
    }

    @Override
    public void showMessage(Message message) {
        adapter.addMessage(message);
        adapter.notifyDataSetChanged();
        // Scrolls to the new last row: with 20 rows the selection is 19.
        lvMessages.setSelection(adapter.getCount() - 1);
        // The input is cleared only here, after a message is shown.
        etMessage.setText("");
    }

    @Override
    public void showMessages(List<Message> messages, int currentPage, boolean scrollAfterSetAdapter) {
        adapter.setMessages(messages);
        adapter.notifyDataSetChanged();
        // With false the list keeps its current scroll position.
        if (scrollAfterSetAdapter) {
            lvMessages.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void appendMessages(List<Message> messages) {
        adapter.addMessages(messages);
        adapter.notifyDataSetChanged();
        // The older messages go above, so the row that was on top stays in place.
        lvMessages.setSelection(messages.size());
    }

    @Override
    public void clearMessages() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Dismisses only a dialog that is showing, so hideLoading can be called even when
        // showLoading was not.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showNoInternetDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.no_internet)
                .setPositiveButton(R.string.retry, (dialog, which) -> btnSendClicked())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void showRefresh() {
        refreshVisible = true;
        invalidateOptionsMenu();
    }

    @Override
    public void hideRefresh() {
        refreshVisible = false;
        invalidateOptionsMenu();
    }

    @Override
    public void showCachedMessages(List<Message> cachedMessages) {
        adapter.setMessages(cachedMessages);
        adapter.notifyDataSetChanged();
        lvMessages.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showBlockScreen() {
        // Shows the overlay over the chat; hideBlockScreen uses GONE, so the overlay takes no
        // layout space while hidden.
        layoutBlock.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBlockScreen() {
        layoutBlock.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_chat;
    }
}
