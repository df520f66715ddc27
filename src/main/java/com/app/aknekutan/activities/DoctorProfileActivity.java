/*
 * Shows the user's chosen doctor and lets them pick another. The view fields and `preferences` are
 * assigned from outside before `initialize` runs. `initialize` then builds a presenter that drives
 * the screen back through the View methods: loading dialog, doctor details, error toasts and the
 * no-doctor layout. Both change-doctor controls call `presenter.changeDoctorClicked`. When that
 * request comes back with `RESULT_OK`, `presenter.onChangeDoctor` is asked to refresh.
 */
package com.app.aknekutan.activities;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.DoctorProfileActivityPresenter;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.models.Workplace;
import com.app.aknekutan.network.RestClient;
import com.app.aknekutan.utils.MyFont;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DoctorProfileActivity extends BaseToolbarActivity implements DoctorProfileActivityPresenter.View {

    /**
     * Not set in this class; it must be assigned before `initialize`, because the presenter
     * receives it when it is constructed.
     */
    Preferences_ preferences;

    ImageView ivAvatar;
    TextView tvName;
    TextView tvEmail;
    TextView tvPhone;
    TextView tvCity;
    TextView tvWorkplace;

    LinearLayout layoutEmail;
    LinearLayout layoutPhone;
    LinearLayout layoutCity;
    LinearLayout layoutWorkplace;
    LinearLayout layoutNoDoctor;

    TextView tvAddDoctorText;

    TextView tvDoctorInfoText;

    private ProgressDialog progressDialog;
    private DisplayImageOptions displayImageOptions;

    private DoctorProfileActivityPresenter presenter;

    /**
     * Expects every view field to be bound already. The presenter is built last, so
     * `progressDialog` and `displayImageOptions`, which `showLoading` and `displayAvatar` use,
     * exist before `presenter.create` runs.
     */
    void initialize() {
        Typeface robotoLightTypeFace = MyFont.get(this, "fonts/roboto_light.ttf");
        tvAddDoctorText.setTypeface(robotoLightTypeFace);
        tvDoctorInfoText.setTypeface(robotoLightTypeFace);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // The default avatar covers three cases: while loading, on a failed load and for an empty
        // URI. Disk caching lets a fetched avatar be reused without downloading it again.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .build();

        presenter = new DoctorProfileActivityPresenter(this, this, preferences);
        presenter.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.doctor_profile_screen_title);
        // The Up arrow enabled here is handled in `onOptionsItemSelected`, which closes the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_doctor_profile;
    }

    void tvChangeDoctorClicked() {
        presenter.changeDoctorClicked();
    }

    /**
     * Same action as `tvChangeDoctorClicked`, so both controls lead to the same presenter call.
     */
    void btnChooseDoctorClicked() {
        presenter.changeDoctorClicked();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up simply finishes this screen rather than navigating to a declared parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only `RESULT_OK` triggers a refresh; a cancelled or failed change leaves the shown doctor as
     * it was.
     */
    void onChangeDoctorRequest(int resultCode) {
        if (resultCode == RESULT_OK) {
            presenter.onChangeDoctor();
        }
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // The `isShowing` guard makes repeated `hideLoading` calls harmless.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showDoctor(Doctor doctor) {
        // A null doctor returns before touching any view, so the fields keep their previous text
        // and visibility.
        if (doctor == null) {
            return;
        }
        tvName.setText(doctor.getFullName());

        // Null and empty are treated alike, so a blank email hides the whole row instead of
        // showing an empty line.
        if (doctor.getEmail() != null && !doctor.getEmail().isEmpty()) {
            tvEmail.setText(doctor.getEmail());
            layoutEmail.setVisibility(View.VISIBLE);
        } else {
            layoutEmail.setVisibility(View.GONE);
        }

        if (doctor.getPhone() != null && !doctor.getPhone().isEmpty()) {
            tvPhone.setText(doctor.getPhone());
            layoutPhone.setVisibility(View.VISIBLE);
        } else {
            layoutPhone.setVisibility(View.GONE);
        }

        // City is checked only for null, so a city whose title is empty still shows its row.
        if (doctor.getCity() != null) {
            layoutCity.setVisibility(View.VISIBLE);
            tvCity.setText(doctor.getCity().getTitle());
        } else {
            layoutCity.setVisibility(View.GONE);
        }

        List<Workplace> workplaces = doctor.getWorkplaces();
        // Each title gets a trailing newline. For example, workplaces "A" and "B" give "A\nB\n".
        // The text is empty only when the list has no entries.
        StringBuilder builder = new StringBuilder();
        for (Workplace workplace : workplaces) {
            builder.append(workplace.getTitle()).append("\n");
        }
        String workplaceText = builder.toString();
        if (!workplaceText.isEmpty()) {
            tvWorkplace.setText(workplaceText);
            layoutWorkplace.setVisibility(View.VISIBLE);
        } else {
            // With no workplaces the row becomes `INVISIBLE`, so it still takes its space, unlike
            // the email, phone and city rows, which use `GONE`.
            layoutWorkplace.setVisibility(View.INVISIBLE);
        }

        displayAvatar(ivAvatar, doctor.getAvatarUrl());
    }

    /**
     * Java concatenation turns a null `avatarUrl` into the text "null" inside the URL, so the
     * empty-URI placeholder does not apply to it.
     */
    private void displayAvatar(ImageView imageView, final String avatarUrl) {
        // The avatar value is appended straight to the server's base address, so it must be a relative
        // path.
        ImageLoader.getInstance().displayImage(RestClient.BASE_URL + "/" + avatarUrl, imageView, displayImageOptions);
    }

    @Override
    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNoDoctorScreen() {
        layoutNoDoctor.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoDoctorScreen() {
        // Hiding uses `INVISIBLE`, so the no-doctor layout keeps its space. `showDoctor` never
        // changes this layout itself.
        layoutNoDoctor.setVisibility(View.INVISIBLE);
    }

}
