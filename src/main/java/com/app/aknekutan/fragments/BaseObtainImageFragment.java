/*
 * Routes camera and gallery activity results to a presenter. Subclasses must assign the presenter
 * before any result arrives.
 */
package com.app.aknekutan.fragments;

import android.app.Activity;
import android.content.Intent;

import com.app.aknekutan.models.presenters.BaseObtainImagePresenter;

import timber.log.Timber;

public abstract class BaseObtainImageFragment extends BaseBlockScreenFragment {

    protected BaseObtainImagePresenter presenter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are ignored, and results other than RESULT_OK are dropped for both
        // cases.
        switch (requestCode) {
            case BaseObtainImagePresenter.REQUEST_CAPTURE_IMAGE_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // Any failure while handling a captured photo is logged instead of
                    // propagating. The gallery branch has no such guard.
                    try {
                        presenter.handleCapturedPhoto(resultCode, data);
                    }
                    catch (Exception e) {
                        Timber.e(e);
                    }
                }
                break;

            case BaseObtainImagePresenter.REQUEST_PICK_IMAGE_FROM_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.handlePickImage(resultCode, data);
                }
                break;
        }
    }
}
