/*
 * Shows a list of photo cards. Each row loads its photo from the portal address plus the photo's
 * stored path, prints a date line and an optional description, and passes edit and delete taps for
 * that photo to a registered listener. setPhotos swaps in a new list by reference and does not
 * redraw anything, so the shown rows change only when the list view next binds them. The listener
 * only receives the photo; this adapter never changes its own list in response.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Photo;
import com.app.aknekutan.network.RestClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GalleryAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;

    private List<Photo> photos;

    private DisplayImageOptions displayImageOptions;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;

    private GalleryAdapterListener listener;


    public GalleryAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        photos = new ArrayList<>();

        // Images are cached on disk. The placeholder, empty-URI and failure images are all null,
        // so the view simply stays blank while loading, for an empty URI, or after a failed load.
        displayImageOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .showImageForEmptyUri(null)
            .showImageOnLoading(null)
            .showImageOnFail(null)
            .build();

        dateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
        timeFormatter = DateTimeFormat.forPattern("HH:mm");
    }


    public void setPhotos(List<Photo> photos)
    {
        this.photos = photos;
    }


    public void setGalleryAdapterListener(GalleryAdapterListener listener)
    {
        this.listener = listener;
    }


    @Override
    public int getCount()
    {
        return photos.size();
    }


    @Override
    public Object getItem(int position)
    {
        return photos.get(position);
    }


    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_item_photo_card, parent, false);
            holder = new ViewHolder();
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            holder.tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
            holder.tvEdit = (TextView) convertView.findViewById(R.id.tvEdit);
            holder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        Photo photo = photos.get(position);

        // Clearing the image first stops a recycled card from showing the previous photo while the
        // new one loads.
        holder.ivPhoto.setImageDrawable(null);

        displayPhoto(holder.ivPhoto, photo.getImageUrl());
        displayDate(holder.tvDateTime, photo.getDateCreated(), photo.getDate());

        // The description must be non-null. An empty one is hidden with GONE, so the card reserves
        // no space for it.
        if (!photo.getDescription().isEmpty())
        {
            holder.tvDescription.setText(photo.getDescription());
            holder.tvDescription.setVisibility(View.VISIBLE);
        }
        else
            holder.tvDescription.setVisibility(View.GONE);

        // The listeners are set again on every bind, so each lambda captures this row's photo
        // rather than the photo the recycled view showed before. Taps do nothing while no listener
        // is set.
        holder.tvEdit.setOnClickListener(v ->
        {
            if (listener != null)
                listener.onEditClicked(photo);
        });

        holder.tvDelete.setOnClickListener(v ->
        {
            if (listener != null)
                listener.onRemoveClicked(photo);
        });

        return convertView;
    }


    private void displayPhoto(ImageView imageView, String url)
    {
        // The stored URL is treated as a path appended to the portal's base address.
        String imageFullUrl = RestClient.PORTAL_URL + "/" + url;
        ImageLoader.getInstance().displayImage(imageFullUrl, imageView, displayImageOptions);
    }


    /**
     * dateTime, the creation time, always supplies the first two parts, giving text of the form
     * "dd.MM.yyyy | HH:mm". A date of 0 means the photo has no separate date. Any other value adds
     * a third part built from the date_created_value string, with that date formatted as
     * dd.MM.yyyy.
     */
    private void displayDate(TextView textView, long dateTime, long date)
    {
        if (date != 0)
        {
            String dateValueText = dateFormatter.print(dateTime) + " | " + timeFormatter.print(dateTime) +
                " | " + context.getString(R.string.date_created_value, dateFormatter.print(date));

            textView.setText(dateValueText);
        }
        else
        {
            String dateValueText = dateFormatter.print(dateTime) + " | " + timeFormatter.print(dateTime);
            textView.setText(dateValueText);
        }
    }


    /**
     * Receives the photo of the card whose edit or delete label was tapped.
     */
    public interface GalleryAdapterListener
    {
        void onEditClicked(Photo photo);

        void onRemoveClicked(Photo photo);
    }


    private static class ViewHolder
    {
        ImageView ivPhoto;
        TextView tvDescription;
        TextView tvDateTime;
        TextView tvEdit;
        TextView tvDelete;
    }
}
