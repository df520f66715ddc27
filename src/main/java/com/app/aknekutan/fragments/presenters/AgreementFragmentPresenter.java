package com.app.aknekutan.fragments.presenters;

import com.app.aknekutan.fragments.AgreementFragment;
import com.app.aknekutan.fragments.FemaleAgreementFragment;
import com.app.aknekutan.models.presenters.Presenter;

/**
 * Presenter for both agreement screens. It only passes the accept click on to the host.
 */
public class AgreementFragmentPresenter implements Presenter {

    @Override
    public void create() { }

    @Override
    public void resume() { }

    @Override
    public void pause() { }

    @Override
    public void destroy() { }

    /**
     * With no listener attached the click does nothing.
     */
    public void acceptClicked(AgreementFragment.AgreementFragmentListener listener) {
        if (listener != null) {
            listener.onAgreementAccepted();
        }
    }

    public void acceptClicked(FemaleAgreementFragment.AgreementFragmentListener listener) {
        if (listener != null) {
            listener.onFemaleAgreementAccepted();
        }
    }
}
