/*
 * Passes the authorize tap straight through to the fragment's listener; the presenter keeps the
 * context and view but does nothing else with them, and every lifecycle hook is empty.
 */
package com.app.aknekutan.fragments.presenters;

import android.content.Context;

import com.app.aknekutan.fragments.AuthorizeFragment;
import com.app.aknekutan.models.presenters.Presenter;

public class AuthorizeFragmentPresenter implements Presenter {

    private Context context;
    private View view;


    public AuthorizeFragmentPresenter(Context context, View view) {
        this.context = context;
        this.view = view;
    }


    @Override
    public void create() { }

    @Override
    public void resume() { }

    @Override
    public void pause() { }

    @Override
    public void destroy() { }

    public void authorizeClicked(AuthorizeFragment.AuthorizeFragmentListener listener) {
        // A null listener turns the tap into a no-op.
        if (listener != null) {
            listener.authorizeClicked();
        }
    }


    public interface View {
    }
}
