/*
 * Lists the user's photos and is the entry point for adding, editing, previewing and removing
 * them. initialize connects a GalleryAdapter to the list and then creates the presenter, which
 * responds through the View methods: showPhotos, the empty and tutorial screens, and loading.
 * Adding a photo asks for camera or gallery, requests the needed runtime permissions and then
 * hands off to the presenter. Editing or a new capture opens PhotoDetailsFragment on top of the
 * gallery in frameContent with a back-stack entry. The shared photoDetailsListener closes that
 * screen after a save and passes the saved photo to the presenter.
 */
package com.app.aknekutan.fragments;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.PhotoPreviewActivity_;
import com.app.aknekutan.adapters.GalleryAdapter;
import com.app.aknekutan.fragments.presenters.PhotoGalleryFragmentPresenter;
import com.app.aknekutan.models.Photo;
import com.app.aknekutan.utils.MyFont;
import com.app.aknekutan.utils.TutorialUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.List;

public class PhotoGalleryFragment extends BaseObtainImageFragment implements PhotoGalleryFragmentPresenter.View {

    /**
     * This is boxed, but comparing it with the int which unboxes it, so the check is numeric:
     * index 0 of pick_image_dialog is the camera.
     */
    private static final Integer DIALOG_CAMERA = 0;

    @ViewById(R.id.lvPhotos)
    ListView lvPhotos;
    @ViewById(R.id.progressBar)
    ProgressBar progressBar;
    @ViewById(R.id.layoutEmptyPhotos)
    LinearLayout layoutEmptyPhotos;
    @ViewById(R.id.layoutContent)
    RelativeLayout layoutContent;
    @ViewById(R.id.tvPhotosInfoText)
    TextView tvPhotosInfoText;
    @ViewById(R.id.tvBeginPhotosText)
    TextView tvBeginPhotosText;
    @ViewById(R.id.layoutTutorial)
    LinearLayout layoutTutorial;
    @Pref
    Preferences_ preferences;

    private GalleryAdapter galleryAdapter;
    /**
     * Edit goes straight to the presenter. Remove asks for confirmation first, and only the
     * positive button forwards the photo.
     */
    private GalleryAdapter.GalleryAdapterListener galleryAdapterListener = new GalleryAdapter.GalleryAdapterListener() {
        @Override
        public void onEditClicked(Photo photo) {
            ((PhotoGalleryFragmentPresenter) presenter).editPhotoClicked(photo);
        }

        @Override
        public void onRemoveClicked(Photo photo) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.dialog_remove_photo)
                    .setPositiveButton(R.string.yes, (dialog, which) -> ((PhotoGalleryFragmentPresenter) presenter).removePhotoClicked(photo))
                    .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                    .show();
        }
    };
    /**
     * Called after the details screen saves. The back stack is popped only while state is not
     * saved, because popBackStack throws after that point. In both cases the empty screen is
     * hidden and the presenter receives the photo.
     */
    private PhotoDetailsFragment.PhotoDetailsFragmentListener photoDetailsListener = photo -> {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        if (!fragmentManager.isStateSaved()) {
            fragmentManager.popBackStack();
        }
        hideEmptyListScreen();
        ((PhotoGalleryFragmentPresenter) presenter).updatePhotos(photo);
    };

    @AfterViews
    void initialize() {
        // The adapter is set before the presenter is created, because showPhotos writes to
        // galleryAdapter.
        galleryAdapter = new GalleryAdapter(getActivity());
        galleryAdapter.setGalleryAdapterListener(galleryAdapterListener);

        lvPhotos.setAdapter(galleryAdapter);

        Typeface typeface = MyFont.get(getActivity(), "fonts/roboto_light.ttf");
        tvBeginPhotosText.setTypeface(typeface);
        tvPhotosInfoText.setTypeface(typeface);

        presenter = new PhotoGalleryFragmentPresenter(getActivity(), this, preferences);
        presenter.create();
    }

    @ItemClick(R.id.lvPhotos)
    void lvPhotosItemClicked(Photo photo) {
        // Tapping a row opens the full-screen preview with that photo's image URL.
        PhotoPreviewActivity_.intent(getActivity())
                .imageUrl(photo.getImageUrl())
                .start();
    }

    @Click(R.id.btnAddPhoto)
    void btnAddPhotoClicked() {
        showTakePhotoDialog();
    }

    @Click(R.id.btnAddPhotoStrip)
    void btnAddPhotoStripClicked() {
        showTakePhotoDialog();
    }

    public void showTakePhotoDialog() {
        new AlertDialog.Builder(getActivity())
                .setItems(R.array.pick_image_dialog, (dialog, which) -> {
                    if (which == DIALOG_CAMERA) {
                        checkCameraPermissions();
                    } else {
                        checkGalleryPermissions();
                    }
                })
                .show();
    }

    private void checkCameraPermissions() {
        // The camera path asks for storage and camera access together. RxPermissions emits one
        // combined result, which is true only when every permission is granted.
        String[] permissionsList = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(permissionsList)
                .subscribe(granted -> {
                    if (granted) {
                        presenter.captureImageFromCameraClicked(this);
                    } else {
                        showErrorMessage(getString(R.string.permissions_not_granted));
                    }
                });
    }

    private void checkGalleryPermissions() {
        // The gallery path asks only for storage access. A refusal shows the same error message as
        // the camera path.
        String[] permissionsList = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(permissionsList)
                .subscribe(granted -> {
                    if (granted) {
                        presenter.pickImageFormGalleryClicked(this);
                    } else {
                        showErrorMessage(getString(R.string.permissions_not_granted));
                    }
                });
    }

    @Click(R.id.layoutTutorial)
    void layoutTutorialClicked() {
        // Persists isGalleryTutorialEnabled as false and then hides the overlay right away.
        preferences.edit().isGalleryTutorialEnabled().put(false).apply();
        hideTutorial();
    }

    @Override
    public void showLoading() {
        // The progress bar may be null when no view is bound, so nothing is done in that case.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showPhotos(List<Photo> photos) {
        // If no view is bound, the update is dropped.
        if (layoutEmptyPhotos == null || layoutContent == null) {
            return;
        }

        // An empty list only swaps which layout is visible. The adapter is not updated, so the
        // hidden list keeps its previous rows.
        if (photos.isEmpty()) {
            layoutEmptyPhotos.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.INVISIBLE);
        } else {
            layoutEmptyPhotos.setVisibility(View.INVISIBLE);
            layoutContent.setVisibility(View.VISIBLE);
            galleryAdapter.setPhotos(photos);
            galleryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPhotoDetailsScreen(String imagePath) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        PhotoDetailsFragment fragment = PhotoDetailsFragment_.builder()
                .imagePath(imagePath)
                .build();
        fragment.setPhotoDetailsFragmentListener(photoDetailsListener);
        fm.beginTransaction()
                .addToBackStack(null)
                .add(R.id.frameContent, fragment, PhotoDetailsFragment.TAG)
                .commit();
    }

    @Override
    public void showErrorMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showPhotoDetails(Photo photo) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        PhotoDetailsFragment fragment = PhotoDetailsFragment_.builder()
                .photo(photo)
                .build();
        fragment.setPhotoDetailsFragmentListener(photoDetailsListener);
        fm.beginTransaction()
                .addToBackStack(null)
                .add(R.id.frameContent, fragment, PhotoDetailsFragment.TAG)
                .commit();
    }

    @Override
    public void showEmptyListScreen() {
        layoutEmptyPhotos.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyListScreen() {
        layoutEmptyPhotos.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showTutorial() {
        if (layoutTutorial != null) {
            layoutTutorial.setVisibility(View.VISIBLE);
            // The two tutorial images are loaded into the overlay's top and footer image views
            // each time it is shown.
            TutorialUtil.loadImages(getContext(),
                    R.drawable.gallery_tutorial_top, (ImageView) layoutTutorial.findViewById(R.id.iv_tutorial_top),
                    R.drawable.gallery_tutorial_footer, (ImageView) layoutTutorial.findViewById(R.id.iv_tutorial_footer));
        }
    }

    @Override
    public void hideTutorial() {
        if (layoutTutorial != null) {
            layoutTutorial.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the gallery is destroyed with back-stack entries left, one entry is popped, such as
        // a details screen still open above it. As in the listener above, not once the state is
        // saved, since popping then throws IllegalStateException.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0
                && !getActivity().getSupportFragmentManager().isStateSaved()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void unblock() {

    }
}
