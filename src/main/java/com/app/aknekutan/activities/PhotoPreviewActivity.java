package com.app.aknekutan.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.app.aknekutan.R;
import com.app.aknekutan.network.RestClient;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one picture full screen. imageUrl is the relative path the server gave, as the gallery,
 * the timeline and the analysis details hand it over.
 */
public class PhotoPreviewActivity extends BaseToolbarActivity {

    ImageView ivPhoto;

    String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called after view binding; the picture is loaded from the REST host, as the analysis
     * details and the timeline do.
     */
    void initialize() {
        ImageLoader.getInstance().displayImage(RestClient.BASE_URL + "/" + imageUrl, ivPhoto);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_photo_preview;
    }
}
