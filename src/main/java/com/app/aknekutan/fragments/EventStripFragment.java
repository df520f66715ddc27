/*
 * Declares a fragment that adds nothing to the base Fragment class.
 */
package com.app.aknekutan.fragments;

import androidx.fragment.app.Fragment;

public class EventStripFragment extends Fragment {
}
