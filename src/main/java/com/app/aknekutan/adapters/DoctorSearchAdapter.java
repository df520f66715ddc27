/*
 * Shows doctor suggestions through a CursorAdapter by copying a list of doctors into an in-memory
 * cursor. create builds that cursor with getCursorFromList and passes it to the private
 * constructor. newView inflates a suggestion row, and bindView fills its name and avatar from the
 * cursor's current row.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.network.RestClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DoctorSearchAdapter extends CursorAdapter {
    private LayoutInflater inflater;

    private DisplayImageOptions displayImageOptions;

    /**
     * The only way to build the adapter, so every instance starts from a cursor built from a list.
     */
    public static DoctorSearchAdapter create(Context context, List<Doctor> doctors) {
        Cursor cursor = getCursorFromList(doctors);
        return new DoctorSearchAdapter(context, cursor);
    }

    private DoctorSearchAdapter(Context context, Cursor c) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter observe the cursor for content changes.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        inflater = LayoutInflater.from(context);
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .build();
    }

    private static Cursor getCursorFromList(List<Doctor> docs) {
        // CursorAdapter needs an _id column. Here it holds the list index, so row ids run 0, 1, 2
        // in list order.
        String[] columns = new String[] { BaseColumns._ID, "fio", "avatarUrl" };
        MatrixCursor cursor = new MatrixCursor(columns);

        for (int i = 0; i != docs.size(); ++i) {
            Doctor doctor = docs.get(i);
            Object[] values = new Object[] {i, doctor.getFullName(), doctor.getAvatarUrl()};
            cursor.addRow(values);
        }

        return cursor;
    }

    public String getDoctorNameByPosition(int position) {
        Cursor cursor = getCursor();
        return cursor.getString(cursor.getColumnIndex("fio"));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_suggested_doctor, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(cursor.getString(cursor.getColumnIndex("fio")));

        CircleImageView ivAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
        displayAvatar(ivAvatar, cursor.getString(cursor.getColumnIndex("avatarUrl")));
    }

    private void displayAvatar(ImageView avatarImageView, String avatarUrl) {
        // The stored avatar path is appended to PORTAL_URL, and the options show the default
        // avatar while loading and on failure.
        ImageLoader.getInstance().displayImage(RestClient.PORTAL_URL + "/" + avatarUrl, avatarImageView, displayImageOptions);
    }
}
