/*
 * Shows one Analysis record: five lab values as text, an optional named extra parameter, and a
 * photo loaded from the server together with its date. The analysis field and all views must be
 * set before initialize runs. After that, tapping the photo opens a preview activity with the
 * image's stored URL.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.app.aknekutan.R;
import com.app.aknekutan.activities.PhotoPreviewActivity_;
import com.app.aknekutan.models.Analysis;
import com.app.aknekutan.network.RestClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AnalysisDetailsFragment extends Fragment {
    private DisplayImageOptions displayImageOptions;

    TextView tvALT;
    TextView tvAST;
    TextView tvTriglicerides;
    TextView tvBilirubin;
    TextView tvPhosphatase;
    RelativeLayout layoutAdditionalParameter;
    TextView tvParameterName;
    TextView tvParameterValue;
    ImageView ivPhoto;
    TextView tvDate;
    CardView cardImage;

    Analysis analysis;

    void initialize() {
        // Each getter's result is shown through String.valueOf, with no formatting or units added.
        tvALT.setText(String.valueOf(analysis.getAlt()));
        tvAST.setText(String.valueOf(analysis.getAst()));
        tvTriglicerides.setText(String.valueOf(analysis.getTriglycerides()));
        tvBilirubin.setText(String.valueOf(analysis.getBilirubin()));
        tvPhosphatase.setText(String.valueOf(analysis.getPhosphatase()));

        String paramName = analysis.getParamName();
        String paramValue = analysis.getParamValue();
        // The extra row is made visible only when both name and value are non-null and non-empty.
        // Otherwise its visibility stays as the layout defines it.
        if (paramName != null && !paramName.isEmpty() &&  paramValue != null && !paramValue.isEmpty()) {
            layoutAdditionalParameter.setVisibility(View.VISIBLE);
            tvParameterName.setText(paramName);
            tvParameterValue.setText(paramValue);
        }

        // Built before displayImage is called, because displayImage reads this field.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();

        if (analysis.getImageUrl() != null && !analysis.getImageUrl().isEmpty()) {
            displayImage(ivPhoto, analysis.getImageUrl());

            // The date is read as milliseconds since the epoch and printed in the default time
            // zone, so 0 prints 01.01.1970 where that zone is UTC. The date is filled in only when
            // there is an image.
            long date = analysis.getDate();
            DateTimeFormatter dtf = DateTimeFormat.forPattern("dd.MM.yyyy");
            tvDate.setText(dtf.print(date));
        }
        else {
            // INVISIBLE hides the card but keeps its space in the layout.
            cardImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analysis_details, container, false);
        // Returning true consumes every touch that reaches the root, so touches do not pass
        // through to views beneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return view;
    }

    private void displayImage(ImageView imageView, String imageUrl) {
        // Stored URLs are relative. For example, "photos/1.jpg" becomes BASE_URL +
        // "/photos/1.jpg".
        imageUrl = RestClient.BASE_URL + "/" + imageUrl;
        ImageLoader.getInstance().displayImage(imageUrl, imageView, displayImageOptions);
    }

    void ivPhotoClicked() {
        if (analysis != null && !analysis.getImageUrl().isEmpty()) {
            // Passes the URL as stored, not the prefixed one built in displayImage.
            PhotoPreviewActivity_.intent(getActivity()).imageUrl(analysis.getImageUrl()).start();
        }
    }
}
