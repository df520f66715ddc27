/*
 * Lists side effects. Tapping one of the first seven opens a title-and-text screen filled from a
 * matching pair of string resources. The eighth shows a banner dialog, and the guide opens a
 * contraindications screen with only a title. The click methods are package-visible so the
 * subclass can attach them to views.
 */
package com.app.aknekutan.fragments;

import androidx.fragment.app.Fragment;

import com.app.aknekutan.R;
import com.app.aknekutan.activities.CureContraindicationsActivity_;
import com.app.aknekutan.activities.TitleTextActivity_;
import com.app.aknekutan.dialogs.BannerDialog;
import com.app.aknekutan.dialogs.BannerDialog_;

public class SideEffectsFragment
    extends Fragment
{

    void tvEffect1Clicked()
    {
        openDetails(R.string.side_effect_1, R.string.side_effect_details1);
    }

    /**
     * header and details are string resource ids resolved in this fragment; for example, effect 3
     * passes side_effect_3 and side_effect_details3.
     */
    private void openDetails(int header, int details)
    {
        TitleTextActivity_.intent(SideEffectsFragment.this.getActivity()) //
                .title(SideEffectsFragment.this.getString(header)) //
                .text(SideEffectsFragment.this.getString(details)) //
                .start();
    }

    void tvEffect2Clicked()
    {
        openDetails(R.string.side_effect_2, R.string.side_effect_details2);
    }

    void tvEffect3Clicked()
    {
        openDetails(R.string.side_effect_3, R.string.side_effect_details3);
    }

    void tvEffect4Clicked()
    {
        openDetails(R.string.side_effect_4, R.string.side_effect_details4);
    }

    void tvEffect5Clicked()
    {
        openDetails(R.string.side_effect_5, R.string.side_effect_details5);
    }

    void tvEffect6Clicked()
    {
        openDetails(R.string.side_effect_6, R.string.side_effect_details6);
    }

    void tvEffect7Clicked()
    {
        openDetails(R.string.side_effect_7, R.string.side_effect_details7);
    }

    void tvEffect8Clicked()
    {
        openBanner();
    }

    void tvGuideClicked()
    {
        CureContraindicationsActivity_.intent(SideEffectsFragment.this.getActivity()) //
                .title(SideEffectsFragment.this.getString(R.string.cure_guide)) //
                .start();
    }

    void openBanner()
    {
        // Shown through the fragment manager under BannerDialog.TAG.
        BannerDialog_.builder().build().show(getFragmentManager(), BannerDialog.TAG);
    }
}
