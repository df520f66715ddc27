/*
 * Declares a fragment with no behavior beyond the base Fragment class.
 */
package com.app.aknekutan.fragments;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment {
}
