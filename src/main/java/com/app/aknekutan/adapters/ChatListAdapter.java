/*
 * Shows a chat between the user and medical staff as a list with two row layouts. A message whose
 * recipient is the current user is shown in the doctor layout with the sender's name, and every
 * other message in the user layout. The adapter owns its message list: setMessages and addMessages
 * insert each given message at the front, reversing the order they came in, while addMessage
 * appends at the end. Each row shows a day header when its local date differs from the row above,
 * its text and time, and an optional image loaded from the portal that is resized once it arrives.
 * The doctor and user paths repeat the same steps on their own holders.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Message;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.User;
import com.app.aknekutan.network.RestClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Адаптер для диалогов с медицинским персоналом
 */

public class ChatListAdapter extends BaseAdapter {

    /**
     * View type ids must lie in 0 to getViewTypeCount() - 1, which is why they are 0 and 1.
     */
    private static final int ITEM_TYPE_DOCTOR_MESSAGE = 1;
    private static final int ITEM_TYPE_USER_MESSAGE = 0;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Its id decides which side each message is drawn on.
     */
    private User user;
    private List<Message> messages;
    /**
     * Prints hours and minutes on a 24-hour clock, for example 14:05, in the default time zone.
     */
    private DateTimeFormatter timeFormatter;
    /**
     * Prints the day without padding, the full month name in the default locale, and a four-digit
     * year.
     */
    private DateTimeFormatter dateFormatter;
    /**
     * Images are also cached on disk, so a recycled row can get its picture again without
     * refetching it.
     */
    private DisplayImageOptions displayImageOptions;

    public ChatListAdapter(Context context, User user) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.user = user;

        messages = new ArrayList<>();
        timeFormatter = DateTimeFormat.forPattern("HH:mm");
        dateFormatter = DateTimeFormat.forPattern("d MMMM yyyy");
        displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
    }

    public void setMessages(List<Message> messages) {
        // The adapter's own list is cleared and refilled, and the caller's list is not kept. Given
        // [a, b, c], the result is [c, b, a].
        this.messages.clear();

        for (Message message : messages) {
            this.messages.add(0, message);
        }
    }

    public void addMessages(List<Message> messages) {
        // Adds the batch in front of the existing rows, reversed: [x, y] plus [a, b] gives [b, a,
        // x, y].
        for (Message message : messages) {
            this.messages.add(0, message);
        }
    }

    public void addMessage(Message message) {
        // Unlike the batch methods, a single message goes to the end without any reordering.
        this.messages.add(message);
    }

    public void clear() {
        this.messages.clear();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts mean the list recycles a row only into a position of the same type, so each
        // holder cast below matches its layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        // A message addressed to the current user came from staff and uses the doctor layout;
        // every other message counts as the user's own.
        if (message.getRecipientId() == user.getId()) {
            return ITEM_TYPE_DOCTOR_MESSAGE;
        }
        return ITEM_TYPE_USER_MESSAGE;
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when older messages are inserted at the
        // front.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Message message = messages.get(position);
        int itemTypeMessage = getItemViewType(position);

        // The type chosen here also picked which recycled view the list passed in, so
        // convertView's tag holds the holder type for this case.
        switch (itemTypeMessage) {
            case ITEM_TYPE_DOCTOR_MESSAGE:
                DoctorViewHolder doctorViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_chat_message_doctor, parent, false);

                    doctorViewHolder = new ChatListAdapter.DoctorViewHolder();
                    doctorViewHolder.tvDate = convertView.findViewById(R.id.tvDate);
                    doctorViewHolder.tvDoctorName = convertView.findViewById(R.id.tvDoctorName);
                    doctorViewHolder.tvDoctorMessage = convertView.findViewById(R.id.tvDoctorMessage);
                    doctorViewHolder.tvDoctorDateTime = convertView.findViewById(R.id.tvDoctorDateTime);
                    doctorViewHolder.ivDoctorPhotoFile = convertView.findViewById(R.id.ivDoctorPhotoFile);
                    convertView.setTag(doctorViewHolder);
                } else {
                    doctorViewHolder = (DoctorViewHolder)convertView.getTag();
                }
                // Caps the doctor image at 240 by 360 dp on every bind; at density 2.0, that is
                // 480 by 720 px.
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                doctorViewHolder.ivDoctorPhotoFile.setMaxWidth((int) (240 * metrics.density));
                doctorViewHolder.ivDoctorPhotoFile.setMaxHeight((int) (360 * metrics.density));
                showDoctorMessage(position, message, doctorViewHolder);
                break;
            case ITEM_TYPE_USER_MESSAGE:
                UserViewHolder userViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_chat_message_user, parent, false);

                    userViewHolder = new ChatListAdapter.UserViewHolder();
                    userViewHolder.tvDate = convertView.findViewById(R.id.tvDate);
                    userViewHolder.tvUserMessage = convertView.findViewById(R.id.tvUserMessage);
                    userViewHolder.tvUserDateTime = convertView.findViewById(R.id.tvUserDateTime);
                    userViewHolder.ivUserPhotoFile = convertView.findViewById(R.id.ivUserPhotoFile);
                    convertView.setTag(userViewHolder);
                } else {
                    userViewHolder = (UserViewHolder)convertView.getTag();
                }
                showUserMessage(position, message, userViewHolder);
                break;
        }

        return convertView;
    }

    private void showUserMessage(int position, Message message, UserViewHolder holder) {
        // The header is decided first, against the row above this one.
        showUserDateIfNeeded(position, holder);

        // Text is hidden when it is null or empty, as for a message that is only an image.
        if (message.getMessage() != null && !message.getMessage().isEmpty()) {
            holder.tvUserMessage.setText(message.getMessage());
            holder.tvUserMessage.setVisibility(View.VISIBLE);
        } else {
            holder.tvUserMessage.setVisibility(View.GONE);
        }

        long dateCreated = message.getDateCreated();
        holder.tvUserDateTime.setText(timeFormatter.print(dateCreated));

        // Visibility is set in both branches, because a recycled row may still show the previous
        // message's image view.
        if (message.getImageUrl() != null && !message.getImageUrl().isEmpty()) {
            holder.ivUserPhotoFile.setVisibility(View.VISIBLE);
            displayAvatar(ITEM_TYPE_USER_MESSAGE, holder.ivUserPhotoFile, message.getImageUrl());
        } else {
            holder.ivUserPhotoFile.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the date header on the first row and when this message falls on a different local
     * calendar day from the row above it. Two messages a minute apart across midnight therefore
     * get a header.
     */
    private void showUserDateIfNeeded(int position, UserViewHolder holder) {

        if (position != 0) {
            Message prevMessage = messages.get(position - 1);
            Message currentMessage = messages.get(position);

            DateTime prevMessageDate = new DateTime(prevMessage.getDateCreated());
            DateTime currentMessageDate = new DateTime(currentMessage.getDateCreated());

            if (!currentMessageDate.toLocalDate().equals(prevMessageDate.toLocalDate())) {
                holder.tvDate.setVisibility(View.VISIBLE);
                holder.tvDate.setText(dateFormatter.print(currentMessageDate));
            } else {
                holder.tvDate.setVisibility(View.GONE);
            }
        } else {
            holder.tvDate.setVisibility(View.VISIBLE);
            // The first row always gets a header, since it has no row above to compare with.
            holder.tvDate.setText(dateFormatter.print(new DateTime(messages.get(0).getDateCreated())));
        }
    }

    /**
     * Follows the same steps as showUserMessage, adding the sender's name and using the doctor
     * holder's views.
     */
    private void showDoctorMessage(int position, Message message, final DoctorViewHolder holder) {
        showDoctorDateIfNeeded(position, holder);

        Profile profile = message.getUser();
        // Without a profile, the name is left blank.
        if (profile != null) {
            holder.tvDoctorName.setText(profile.getFullName());
        } else {
            holder.tvDoctorName.setText("");
        }

        if (message.getMessage() != null && !message.getMessage().isEmpty()) {
            holder.tvDoctorMessage.setText(message.getMessage());
            holder.tvDoctorMessage.setVisibility(View.VISIBLE);
        } else {
            holder.tvDoctorMessage.setVisibility(View.GONE);
        }

        long dateCreated = message.getDateCreated();
        holder.tvDoctorDateTime.setText(timeFormatter.print(dateCreated));

        if (message.getImageUrl() != null && !message.getImageUrl().isEmpty()) {
            holder.ivDoctorPhotoFile.setVisibility(View.VISIBLE);
            displayAvatar(ITEM_TYPE_DOCTOR_MESSAGE, holder.ivDoctorPhotoFile, message.getImageUrl());
        } else {
            holder.ivDoctorPhotoFile.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same header rule as showUserDateIfNeeded, to the doctor holder.
     */
    private void showDoctorDateIfNeeded(int position, DoctorViewHolder holder) {

        if (position != 0) {
            Message prevMessage = messages.get(position - 1);
            Message currentMessage = messages.get(position);

            DateTime prevMessageDate = new DateTime(prevMessage.getDateCreated());
            DateTime currentMessageDate = new DateTime(currentMessage.getDateCreated());

            if (!currentMessageDate.toLocalDate().equals(prevMessageDate.toLocalDate())) {
                holder.tvDate.setVisibility(View.VISIBLE);
                holder.tvDate.setText(dateFormatter.print(currentMessageDate));
            } else {
                holder.tvDate.setVisibility(View.GONE);
            }
        } else {
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setText(dateFormatter.print(new DateTime(messages.get(0).getDateCreated())));
        }
    }

    /**
     * The url is relative and is appended to the portal's base address. Images are cached on disk. Once
     * loaded, the view is resized by orientation: landscape becomes 240 by 160 dp, portrait
     * becomes 240 by 360 dp, each with an 8 dp top margin. At density 3.0, landscape is 720 by 480
     * px. The parent of the view is expected to be a LinearLayout because
     * LinearLayout.LayoutParams are set.
     */
    private void displayAvatar(final int type, final ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(RestClient.PORTAL_URL + "/" + url, imageView, displayImageOptions, new ImageLoadingListener() {
            // Nothing is done when loading starts.
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            // On failure the view keeps its current size and content.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Density is read when loading finishes, not when the row was bound.
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Only an image wider than it is tall counts as landscape; a square image takes
                // the portrait branch and becomes 240 by 360 dp.
                if (loadedImage.getWidth() > loadedImage.getHeight()) {
                    if (type == ITEM_TYPE_DOCTOR_MESSAGE) {

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (metrics.density * 240), (int) (metrics.density * 160));
                        params.topMargin = (int) (metrics.density * 8);
                        view.setLayoutParams(params);

                        ((ImageView) view).setImageBitmap(loadedImage);
                    } else if (type == ITEM_TYPE_USER_MESSAGE) {

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (metrics.density * 240), (int) (metrics.density * 160));
                        params.topMargin = (int) (metrics.density * 8);
                        view.setLayoutParams(params);

                        ((ImageView) view).setImageBitmap(loadedImage);
                    }
                } else {
                    if (type == ITEM_TYPE_DOCTOR_MESSAGE) {

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (metrics.density * 240), (int) (metrics.density * 360));
                        params.topMargin = (int) (metrics.density * 8);
                        view.setLayoutParams(params);

                        ((ImageView) view).setImageBitmap(loadedImage);
                    } else if (type == ITEM_TYPE_USER_MESSAGE) {

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (metrics.density * 240), (int) (metrics.density * 360));
                        params.topMargin = (int) (metrics.density * 8);
                        view.setLayoutParams(params);

                        ((ImageView) view).setImageBitmap(loadedImage);
                    }
                }
            }

            // A cancelled load leaves the view as it is.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Caches the doctor layout's views so a recycled row skips findViewById.
     */
    private static class DoctorViewHolder {
        TextView tvDate;
        TextView tvDoctorName;
        TextView tvDoctorMessage;
        TextView tvDoctorDateTime;
        ImageView ivDoctorPhotoFile;
    }

    /**
     * Caches the user layout's views; the user layout has no name field.
     */
    private static class UserViewHolder {
        TextView tvDate;
        TextView tvUserMessage;
        TextView tvUserDateTime;
        ImageView ivUserPhotoFile;
    }
}
