package com.app.aknekutan.fragments;

import androidx.fragment.app.Fragment;

/**
 * Each subclass decides what unblocking means; in CalendarFragment it does nothing.
 */
public abstract class BaseBlockScreenFragment extends Fragment {

    // used for unblock ui after specific events
    public abstract void unblock();
}
