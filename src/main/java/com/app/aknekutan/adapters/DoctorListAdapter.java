/*
 * Backs a selectable list of doctors that can be narrowed by city, by workplace or to a single
 * doctor. setDoctors keeps a master copy in allDoctors and a displayed list in filteredDoctors.
 * Each filter method rebuilds filteredDoctors from allDoctors, while the adapter methods and
 * getView read only filteredDoctors. Both filter values are remembered, so setCityFilter also
 * applies the current workplace and setWorkplaceFilter also applies the current city. The
 * selection is a position in filteredDoctors, which getView marks with a blue check, and no method
 * here calls notifyDataSetChanged.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.aknekutan.R;
import com.app.aknekutan.models.City;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.models.Workplace;
import com.app.aknekutan.network.RestClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DoctorListAdapter extends BaseAdapter {
    /**
     * The list shown to the user; getCount, getItem, getView and the selection all index into it.
     */
    private List<Doctor> filteredDoctors;
    /**
     * Master list that every filter pass starts from.
     */
    private List<Doctor> allDoctors;

    private LayoutInflater inflater;
    /**
     * Index into filteredDoctors, or -1 when nothing is selected.
     */
    private int selectedPosition;

    /**
     * Shared by all rows: avatars are cached on disk, and the default avatar is shown while
     * loading, on failure and for an empty URI.
     */
    private DisplayImageOptions displayImageOptions;

    private City cityFilter;
    private Workplace workplaceFilter;

    public DoctorListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        filteredDoctors = new ArrayList<>();
        allDoctors = new ArrayList<>();
        selectedPosition = -1;
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .build();
    }

    /**
     * Matches case-insensitively anywhere in the full name, over all doctors regardless of
     * filters, and leaves the adapter unchanged. An empty query matches every doctor, because any
     * string contains the empty string.
     */
    public List<Doctor> searchDoctors(String query) {
        List<Doctor> doctors = new ArrayList<>();
        for (Doctor doctor : allDoctors) {
            String fio = doctor.getFullName();
            String lowerCaseFio = fio.toLowerCase();
            String lowerCaseQuery = query.toLowerCase();

            if (lowerCaseFio.contains(lowerCaseQuery)) {
                doctors.add(doctor);
            }
        }

        return doctors;
    }

    public void setDoctors(List<Doctor> doctors) {
        filteredDoctors = doctors;
        // allDoctors gets its own copy, so a later filter pass that replaces filteredDoctors
        // leaves the master list intact.
        allDoctors = new ArrayList<>(doctors);
    }

    public void addDoctor(Doctor doctor) {
        // Inserted at index 0 of both lists, so the new doctor appears first whatever filter is in
        // effect.
        filteredDoctors.add(0, doctor);
        allDoctors.add(0, doctor);
    }

    public Doctor getSelectedDoctor() {
        Doctor selectedDoctor = null;

        // With -1 the method returns null instead of indexing the list.
        if (selectedPosition >= 0) {
            selectedDoctor = filteredDoctors.get(selectedPosition);
        }

        return selectedDoctor;
    }

    /**
     * Narrows the displayed list to the doctor in allDoctors with the same id; if none matches,
     * filteredDoctors stays as it was.
     */
    public void selectDoctor(Doctor doctor) {
        List<Doctor> selectedDocs = new ArrayList<>();
        for (Doctor doc : allDoctors) {
            if (doctor.getId() == doc.getId()) {
                selectedDocs.add(doc);
                filteredDoctors = selectedDocs;
                break;
            }
        }
    }

    public void setCityFilter(City city) {
        cityFilter = city;

        // Clearing the city shows all doctors again, without applying the workplace filter.
        if (city == null) {
            filteredDoctors = new ArrayList<>(allDoctors);
            return;
        }

        List<Doctor> filteredDocs = new ArrayList<>();
        for (Doctor doc : allDoctors) {
            City docCity = doc.getCity();

            // City titles must match exactly, including case, and doctors without a city never
            // pass. For example, with a city filter titled A and a workplace filter titled b, a
            // doctor in city A who works at B passes, while a doctor in city a does not.
            boolean isDocCityValid = docCity != null && cityFilter.getTitle().equals(docCity.getTitle());
            if (workplaceFilter != null) {
                List<Workplace> docWorkplaces = doc.getWorkplaces();
                boolean isDocWorkplaceValid = isWorkplaceEquals(docWorkplaces);
                if (isDocCityValid && isDocWorkplaceValid) {
                    filteredDocs.add(doc);
                }
            } else if (isDocCityValid) {
                filteredDocs.add(doc);
            }
        }

        filteredDoctors = filteredDocs;
    }

    public void setWorkplaceFilter(Workplace workplace) {
        workplaceFilter = workplace;

        List<Doctor> filteredDocs = new ArrayList<>();
        for (Doctor doc : allDoctors) {
            City docCity = doc.getCity();

            // A doctor needs a city equal to the remembered city filter, so while cityFilter is
            // null no doctor passes here, with or without a workplace.
            boolean isDocCityValid = docCity != null && cityFilter != null && docCity.getTitle().equals(cityFilter.getTitle());
            // With the workplace cleared, only the city test decides.
            if (workplaceFilter == null && isDocCityValid) {
                filteredDocs.add(doc);
            } else if (workplaceFilter != null) {
                List<Workplace> docWorkplaces = doc.getWorkplaces();
                boolean isDocWorkplaceValid = isWorkplaceEquals(docWorkplaces);
                if (isDocCityValid && isDocWorkplaceValid) {
                    filteredDocs.add(doc);
                }
            }
        }

        filteredDoctors = filteredDocs;
    }

    /**
     * Compares titles ignoring case, and an empty workplace list gives false. It reads
     * workplaceFilter, so callers run it only while that field is set.
     */
    private boolean isWorkplaceEquals(List<Workplace> docWorkplaces) {
        boolean isEqual = false;

        for (Workplace wp : docWorkplaces) {
            String docWp = wp.getTitle().toLowerCase();
            String wpFilter = workplaceFilter.getTitle().toLowerCase();

            if (docWp.equals(wpFilter)) {
                isEqual = true;
                break;
            }
        }

        return isEqual;
    }

    /**
     * With force the position is set as given. Otherwise, choosing the selected position again
     * clears the selection to -1, and any other position becomes selected.
     */
    public void setSelectedItem(int position, boolean force) {
        if (force) {
            selectedPosition = position;
            return;
        }

        if (selectedPosition != position) {
            selectedPosition = position;
        } else {
            selectedPosition = -1;
        }
    }

    public int getSelectedItem() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return filteredDoctors.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredDoctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever a filter rebuilds the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;

        // A fresh row caches its views in a ViewHolder tag, and a recycled row reads them back.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_doctor, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.ivAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            viewHolder.tvWorkplace = (TextView) view.findViewById(R.id.tvWorkplace);
            viewHolder.ivSelection = (ImageView) view.findViewById(R.id.ivSelection);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Doctor doctor = filteredDoctors.get(position);
        Timber.d("DOCTOR: %s", doctor.toString());

        // имя
        viewHolder.tvName.setText(doctor.getFullName());

        // место работы
        displayWorkplace(viewHolder.tvWorkplace, doctor.getWorkplaces(), doctor.getCity());

        // аватар
        displayAvatar(viewHolder.ivAvatar, doctor.getAvatarUrl());

        // галочка
        if (selectedPosition == position) {
            // Both branches set the image, so a recycled row never keeps the previous row's check.
            viewHolder.ivSelection.setImageResource(R.drawable.check_blue);
        } else {
            viewHolder.ivSelection.setImageResource(R.drawable.check_default);
        }

        return view;
    }

    /**
     * Builds one line per workplace, each prefixed with the city title. For city X with workplaces
     * A and B the text is "X, A", then "X, B" on the next line. With no workplaces it is just X,
     * and with neither a city nor workplaces it is empty.
     */
    private void displayWorkplace(TextView workplaceTextView, List<Workplace> workplaces, City city) {
        String cityPrefix = "";
        if (city != null) {
            cityPrefix = city.getTitle() + ", ";
        }

        StringBuilder stringBuilder = new StringBuilder();
        if (workplaces.size() == 0) {
            if (city != null) {
                stringBuilder.append(city.getTitle());
            }
        } else if (workplaces.size() == 1) {
            stringBuilder.append(cityPrefix + workplaces.get(0).getTitle());
        } else {
            for (int i = 0; i != workplaces.size(); ++i) {
                Workplace workplace = workplaces.get(i);

                // The last line gets no trailing newline.
                if (i == workplaces.size() - 1) {
                    stringBuilder.append(cityPrefix + workplace.getTitle());
                } else {
                    stringBuilder.append(cityPrefix + workplace.getTitle());
                    stringBuilder.append("\n");
                }
            }
        }

        workplaceTextView.setText(stringBuilder.toString());
    }

    private void displayAvatar(ImageView avatarImageView, String avatarUrl) {
        // An empty or null URL shows the default avatar directly. Otherwise the path is appended
        // to RestClient.PORTAL_URL and loaded by the image loader.
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarImageView.setImageResource(R.drawable.default_avatar);
            return;
        }

        ImageLoader.getInstance().displayImage(RestClient.PORTAL_URL + "/" + avatarUrl, avatarImageView, displayImageOptions);
    }

    private static class ViewHolder {
        CircleImageView ivAvatar;
        TextView tvName;
        TextView tvWorkplace;
        ImageView ivSelection;
    }
}
