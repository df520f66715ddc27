/*
 * Shows a list of cure instruction topics and opens a detail screen for the row that is tapped.
 * initialize() fills lvItems from the cure_instruction_items string array and installs a click
 * listener that maps each row position to a title and one or more description string resources.
 * Topics with one text open TitleDescriptionActivity_, and topics with several texts open
 * TitleManyDescriptionsActivity_. lvItems must be assigned before initialize() is called.
 */
package com.app.aknekutan.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.app.aknekutan.R;
import com.app.aknekutan.activities.TitleDescriptionActivity_;
import com.app.aknekutan.activities.TitleManyDescriptionsActivity_;
import com.app.aknekutan.adapters.AboutCureItemsAdapter;

public class CureInstructionFragment extends Fragment {

    /**
     * Expected to be non-null when initialize() runs, because initialize() uses it directly.
     */
    ListView lvItems;

    void initialize() {
        // Rows come from this array in order, so each row's position is the index the switch below
        // maps; reordering the array without changing the cases opens the wrong topic.
        AboutCureItemsAdapter adapter = new AboutCureItemsAdapter(getActivity(),
                getResources().getStringArray(R.array.cure_instruction_items));
        lvItems.setAdapter(adapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only the row position selects the topic; the id argument is ignored.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions 0 to 11 are handled, and any other position matches no case, so
                // nothing opens. For example, tapping the fourth row gives position 3, which opens
                // the many-descriptions screen with the three text4 strings.
                switch (position) {
                    case 0: {
                        // The title is resolved to a string here, while the description is passed
                        // as a resource id for the target screen to load.
                        TitleDescriptionActivity_.intent(getActivity())
                                .title(getString(R.string.about_cure_title1))
                                .descriptionId(R.string.about_cure_text1)
                                .start();
                        break;
                    }
                    case 1: {
                        TitleDescriptionActivity_.intent(getActivity())
                                .title(getString(R.string.about_cure_title2))
                                .descriptionId(R.string.about_cure_text2)
                                .start();
                        break;
                    }
                    case 2: {
                        // Topics with several paragraphs pass their texts as an ordered array of
                        // ids; positions 2, 3, 4, 7 and 10 take this route, with two texts for
                        // position 2 and three for each of the others.
                        TitleManyDescriptionsActivity_.intent(getActivity())
                                .title(getString(R.string.about_cure_title3))
                                .descriptionIds(new int[]{
                                        R.string.about_cure_text3_1,
                                        R.string.about_cure_text3_2
                                })
                                .start();
                        break;
                    }
                    case 3: {
                        TitleManyDescriptionsActivity_.intent(getActivity())
                                .title(getString(R.string.about_cure_title4))
                                .descriptionIds(new int[]{
                                        R.string.about_cure_text4_1,
                                        R.string.about_cure_text4_2,
                                        R.string.about_cure_text4_3
                                })
                                .start();
                        break;
                    }
                    case 4: {
                        TitleManyDescriptionsActivity_.intent(getActivity())
                                .title(getString(R.string.about_cure_title5))
                                .descriptionIds(new int[]{
                                        R.string.about_cure_text5_1,
                                        R.string.about_cure_text5_2,
                                        R.string.about_cure_text5_3
                                })
                                .start();
                        break;
                    }
                    case 5: {
                        TitleDescriptionActivity_.intent(getActivity())
                                .title(getString(R.string.about_cure_title6))
                                .descriptionId(R.string.about_cure_text6)
                                .start();
                        break;
                    }
                    case 6: {
                        TitleDescriptionActivity_.intent(getActivity())
                                .title(getString(R.string.about_cure_title7))
                                .descriptionId(R.string.about_cure_text7)
                                .start();
                        break;
                    }
                    case 7: {
                        TitleManyDescriptionsActivity_.intent(getActivity())
                                .title(getString(R.string.about_cure_title8))
                                .descriptionIds(new int[]{
                                        R.string.about_cure_text8_1,
                                        R.string.about_cure_text8_2,
                                        R.string.about_cure_text8_3
                                })
                                .start();
                        break;
                    }
                    case 8: {
                        TitleDescriptionActivity_.intent(getActivity())
                                .title(getString(R.string.about_cure_title9))
                                .descriptionId(R.string.about_cure_text9)
                                .start();
                        break;
                    }
                    case 9: {
                        TitleDescriptionActivity_.intent(getActivity())
                                .title(getString(R.string.about_cure_title10))
                                .descriptionId(R.string.about_cure_text10)
                                .start();
                        break;
                    }
                    case 10: {
                        TitleManyDescriptionsActivity_.intent(getActivity())
                                .title(getString(R.string.about_cure_title11))
                                .descriptionIds(new int[]{
                                        R.string.about_cure_text11_1,
                                        R.string.about_cure_text11_2,
                                        R.string.about_cure_text11_3
                                })
                                .start();
                        break;
                    }
                    // Position 11 is the last case, so every topic is reachable only if the array
                    // has at least twelve entries.
                    case 11: {
                        TitleDescriptionActivity_.intent(getActivity())
                                .title(getString(R.string.about_cure_title12))
                                .descriptionId(R.string.about_cure_text12)
                                .start();
                        break;
                    }
                }
            }
        });
    }

}
