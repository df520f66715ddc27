/*
 * Feeds a ListView with timeline rows, turning each TimelineItem into one of two row layouts
 * chosen by its string type. Items arrive through addItems, which keeps only those whose entity
 * exists, or through setItems, which swaps in a list as it is. getItemViewType and getView both
 * branch on the same type strings, and the view tag ties each row to the holder type of its
 * layout. Photo and analysis rows load their picture through displayAvatar, which keeps the image
 * view hidden until Universal Image Loader delivers the bitmap, and all dates are printed with two
 * Joda-Time formatters built once in the constructor.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Analysis;
import com.app.aknekutan.models.TimelineItem;
import com.app.aknekutan.models.TimelineItemCourseStart;
import com.app.aknekutan.models.TimelineItemPhoto;
import com.app.aknekutan.network.RestClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class TimelineAdapter extends BaseAdapter {

    /**
     * Used to format strings with arguments and to create the bare view returned for unknown item
     * types.
     */
    private Context context;
    /**
     * Backing list for every position-based method; getView and getItemViewType index it directly,
     * so positions must lie in 0 to size minus one.
     */
    private List<TimelineItem> items;
    /**
     * Joda pattern HH:mm gives 24-hour time and is shared by every row that shows a time.
     */
    private DateTimeFormatter timeFormatter;
    /**
     * Joda pattern dd.MM.yy prints day, month and two-digit year separated by dots.
     */
    private DateTimeFormatter dateFormatter;
    private LayoutInflater inflater;
    /**
     * Built once so every image request shares disk caching and shows no placeholder drawable for
     * an empty uri, while loading, or on failure.
     */
    private DisplayImageOptions displayImageOptions;

    /**
     * View type ids must lie in 0 to getViewTypeCount minus one, and these two fill that range
     * exactly.
     */
    private static final int ITEM_TYPE_SIMPLE = 0;
    private static final int ITEM_TYPE_PHOTO = 1;

    /**
     * Starts with an empty list so getCount returns 0 before any data arrives.
     */
    public TimelineAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();

        dateFormatter = DateTimeFormat.forPattern("dd.MM.yy");
        timeFormatter = DateTimeFormat.forPattern("HH:mm");

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageForEmptyUri(null)
                .showImageOnLoading(null)
                .showImageOnFail(null);
        displayImageOptions = builder.build();
    }

    /**
     * Appends rather than replaces, and does not notify observers itself, so the list redraws only
     * after the caller calls notifyDataSetChanged.
     */
    public void addItems(List<TimelineItem> items) {
        getValidItems(items);
    }

    /**
     * Stores the caller's list object itself, skipping the entity-exists filter, so later addItems
     * calls append into that same list.
     */
    public void setItems(List<TimelineItem> items) {
        this.items = items;
    }

    // Appends only the items whose referenced entity exists
    private void getValidItems(List<TimelineItem> timelineItems) {
        // A null list is ignored, leaving the current items unchanged.
        if (timelineItems != null) {
            for (TimelineItem item : timelineItems) {
                if (item.isEntityExist()) {
                    items.add(item);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts: the icon-title-date row and the one with an extra image; this must stay
        // equal to the number of type constants.
        return 2;
    }

    /**
     * Must agree with getView. "photo" and "analysis" inflate the image layout, and the other
     * known types the simple one. Otherwise a recycled row's tag is cast to the wrong holder type.
     * An unknown type gets an empty view, which the list never recycles.
     */
    @Override
    public int getItemViewType(int position) {
        switch (items.get(position).getType()) {
            case "photo":
            case "analysis":
                return ITEM_TYPE_PHOTO;
            case "course_start":
            case "drug_missed":
            case "pack_buy":
                return ITEM_TYPE_SIMPLE;
            default:
                return IGNORE_ITEM_VIEW_TYPE;
        }
    }

    @Override
    public TimelineItem getItem(int position) {
        // An out-of-range position is logged through Timber and yields null instead of throwing,
        // so callers of getItem must handle null.
        try {
            return items.get(position);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimelineItem item = items.get(position);
        View view;
        // On a fresh row each branch inflates its layout and caches the looked-up views in a
        // holder stored as the tag; on a recycled row it reads that holder back instead of calling
        // findViewById again.
        if ("course_start".equals(item.getType())) {
            IconTitleDateHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_timeline_icon_title_date, parent, false);
                holder = new IconTitleDateHolder();
                holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (IconTitleDateHolder) view.getTag();
            }

            TimelineItemCourseStart start = item.getCourseStartEvent();
            if (start != null) {
                holder.ivIcon.setImageResource(R.drawable.ic_rocket);
                holder.tvTitle.setText(R.string.course_beginning);
                // The course row prints getDateStartManual through the date formatter only, so it
                // shows a day with no time.
                holder.tvDate.setText(dateFormatter.print(start.getDateStartManual()));
            }
        } else if ("photo".equals(item.getType())) {
            IconTitleDateImageHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_timeline_icon_title_date_image, parent, false);
                holder = new IconTitleDateImageHolder();
                holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (IconTitleDateImageHolder) view.getTag();
            }

            TimelineItemPhoto photo = item.getTimelineItemPhoto();
            if (photo != null) {
                holder.ivIcon.setImageResource(R.drawable.ic_photo);
                holder.tvTitle.setText(photo.getDescription());

                // A nonzero getDate picks the three-argument string: creation date, creation time,
                // then the date from getDate; zero falls back to the two-argument string with
                // creation date and time only.
                if (photo.getDate() != 0) {
                    holder.tvDate.setText(context.getString(R.string.event_date_time1,
                            dateFormatter.print(photo.getDateCreated()),
                            timeFormatter.print(photo.getDateCreated()),
                            dateFormatter.print(photo.getDate())));
                } else {
                    holder.tvDate.setText(context.getString(R.string.event_date_time2,
                            dateFormatter.print(photo.getDateCreated()),
                            timeFormatter.print(photo.getDateCreated())));
                }

                // displayAvatar sets the view INVISIBLE and then VISIBLE once loaded, which also
                // undoes a GONE left on a recycled analysis row.
                displayAvatar(holder.ivImage, photo.getImageUrl());
            }
        } else if ("analysis".equals(item.getType())) {
            IconTitleDateImageHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_timeline_icon_title_date_image, parent, false);
                holder = new IconTitleDateImageHolder();
                holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (IconTitleDateImageHolder) view.getTag();
            }

            Analysis analysis = item.getAnalysis();
            if (analysis != null) {
                holder.ivIcon.setImageResource(R.drawable.ic_analysis_timeline);
                holder.tvTitle.setText(R.string.analysis_inputed);
                holder.tvDate.setText(context.getString(R.string.event_date_time2,
                        dateFormatter.print(analysis.getDateCreated()),
                        timeFormatter.print(analysis.getDateCreated())));

                // Without an image url the image view is set GONE so the row collapses; with one
                // it is made visible, then displayAvatar hides it again until the bitmap arrives.
                if (analysis.getImageUrl() != null && !analysis.getImageUrl().isEmpty()) {
                    holder.ivImage.setVisibility(View.VISIBLE);
                    displayAvatar(holder.ivImage, analysis.getImageUrl());
                } else {
                    holder.ivImage.setVisibility(View.GONE);
                }
            }
        } else if ("drug_missed".equals(item.getType())) {
            IconTitleDateHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_timeline_icon_title_date, parent, false);
                holder = new IconTitleDateHolder();
                holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (IconTitleDateHolder) view.getTag();
            }

            holder.ivIcon.setImageResource(R.drawable.ic_timeline_pill);
            holder.tvTitle.setText(R.string.drug_missed);
            // Drug-missed and pack-buy rows print the item's own creation date, with no time.
            holder.tvDate.setText(context.getString(R.string.event_date, dateFormatter.print(item.getDateCreated())));
        } else if ("pack_buy".equals(item.getType())) {
            IconTitleDateHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_timeline_icon_title_date, parent, false);
                holder = new IconTitleDateHolder();
                holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (IconTitleDateHolder) view.getTag();
            }

            holder.ivIcon.setImageResource(R.drawable.timeline_icon_purchase);
            holder.tvTitle.setText(R.string.notification_buy_drug);
            holder.tvDate.setText(context.getString(R.string.event_date, dateFormatter.print(item.getDateCreated())));
        } else {
            // Unknown types get a bare View with no holder; because their view type is ignored, it
            // is never handed back as convertView.
            view = new View(context);
        }

        return view;
    }

    // The image is hidden until loading completes; the url is relative to the server root
    private void displayAvatar(final ImageView imageView, String url) {
        // Clearing the bitmap first stops a recycled row from showing its previous picture while
        // the new one loads.
        imageView.setImageBitmap(null);
        imageView.setVisibility(View.INVISIBLE);
        // The address is BASE_URL, a slash, then the relative url, so img.jpg becomes BASE_URL +
        // "/img.jpg". Only onLoadingComplete acts, so after a failure or cancel the view stays
        // INVISIBLE. This relies on the shared ImageLoader being configured before the first row
        // binds.
        ImageLoader.getInstance().displayImage(RestClient.BASE_URL + "/" + url, imageView, displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    private static class IconTitleDateHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvDate;
    }

    /**
     * Extends the base holder, so the image row shares the icon, title and date fields and adds
     * only the image view.
     */
    private static class IconTitleDateImageHolder extends IconTitleDateHolder {
        ImageView ivImage;
    }
}
