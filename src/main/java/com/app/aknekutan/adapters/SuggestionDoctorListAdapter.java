/*
 * Feeds a list of doctors into a list view, one row per doctor showing the full name and a round
 * avatar. The list starts empty and is replaced as a whole by setDoctors. getCount, getItem and
 * getView all read that same list, so a position is an index into it. Rows are recycled through a
 * ViewHolder kept in the row's tag, and avatars load through the shared ImageLoader with options
 * built once in the constructor.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.network.RestClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Doctors found by the search on the doctor picker. getItem returns the Doctor itself.
 */
public class SuggestionDoctorListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Doctor> doctors;
    private DisplayImageOptions displayImageOptions;

    public SuggestionDoctorListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        doctors = new ArrayList<>();
        // Built once and reused for every row: images are cached on disk, and the default avatar
        // stands in while loading, on failure and for an empty URI.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .build();
    }

    /**
     * Stores the given list reference as is, not a copy; getCount, getItem and getView read it
     * directly.
     */
    public void setDoctors(List<Doctor> doctors) {
        this.doctors = doctors;
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public Doctor getItem(int position) {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot rather than a particular
        // doctor.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is recycled; its looked-up views go into the tag so a
        // recycled row skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_suggested_doctor, parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.ivAvatar = convertView.findViewById(R.id.ivAvatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Doctor doctor = doctors.get(position);
        holder.tvName.setText(doctor.getFullName());

        // An empty URL shows the default avatar without calling the loader.
        if (TextUtils.isEmpty(doctor.getAvatarUrl())) {
            holder.ivAvatar.setImageResource(R.drawable.default_avatar);
        } else {
            // The avatar path is relative and is joined to RestClient.PORTAL_URL with a slash,
            // e.g. avatars/7.jpg becomes PORTAL_URL/avatars/7.jpg.
            ImageLoader.getInstance().displayImage(RestClient.PORTAL_URL + "/" + doctor.getAvatarUrl(), holder.ivAvatar, displayImageOptions);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView tvName;
        CircleImageView ivAvatar;
    }
}
