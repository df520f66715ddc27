/*
 * Routes camera and gallery results to the presenter field, which subclasses must assign before
 * any result arrives. Exceptions from camera handling are logged through Timber and swallowed,
 * while gallery handling runs unguarded. Request codes other than these two pass through
 * untouched.
 */
package com.app.aknekutan.activities;

import android.content.Intent;

import com.app.aknekutan.models.presenters.BaseObtainImagePresenter;

import timber.log.Timber;

public abstract class BaseObtainImageActivity extends BaseToolbarActivity {

    protected BaseObtainImagePresenter presenter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // photo taken with the camera
            case BaseObtainImagePresenter.REQUEST_CAPTURE_IMAGE_FROM_CAMERA:
                try {
                    presenter.handleCapturedPhoto(resultCode, data);
                } catch (Exception e) {
                    Timber.e(e);
                }
                break;

            // image picked from the gallery
            case BaseObtainImagePresenter.REQUEST_PICK_IMAGE_FROM_GALLERY:
                presenter.handlePickImage(resultCode, data);
                break;
        }
    }
}
