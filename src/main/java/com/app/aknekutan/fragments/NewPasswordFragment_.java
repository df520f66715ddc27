/*
 * Adds view binding, click wiring and a builder to NewPasswordFragment. During onCreate it makes
 * its own OnViewChangedNotifier current, registers itself as a listener on it, and then restores
 * the previous notifier. onCreateView keeps the root view. onViewCreated fires the notifier, and
 * onViewChanged then looks up the password fields, hooks the save button and calls initialize.
 * onDestroyView drops the root and every bound field, so later lookups return null until a new
 * view is created.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewPasswordFragment_ extends NewPasswordFragment implements BeanHolder, HasViews, OnViewChangedListener {

	private View contentView_;
	/**
	 * Holds only this fragment's listener (itself). Because it is used from onViewCreated, the
	 * binding in onViewChanged runs once for each view that is created.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// registerOnViewChangedListener in init_ attaches to whichever notifier is current, so
		// this one must be installed first. The previous notifier is put back afterwards so that
		// other components are not affected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		View view = contentView_;
		// Returns null before onCreateView or after onDestroyView, so onViewChanged would then
		// bind null fields.
		if (view == null) {
			return null;
		}
		return ((T) view.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// If the parent supplies no view, fragment_new_password is inflated without attaching it,
		// since the fragment manager adds the view to the container itself.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_new_password, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing these references stops the fragment from keeping a destroyed view hierarchy
		// alive while it sits without a view.
		contentView_ = null;
		ivPassword = null;
		etPassword = null;
		ivSamePassword = null;
		etSamePassword = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getBean(Class<T> beanClass) {
		return (T) beans_.get(beanClass);
	}

	@Override
	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		ivPassword = ((ImageView) hasViews.internalFindViewById(R.id.ivPassword));
		etPassword = ((EditText) hasViews.internalFindViewById(R.id.etPassword));
		ivSamePassword = ((ImageView) hasViews.internalFindViewById(R.id.ivSamePassword));
		etSamePassword = ((EditText) hasViews.internalFindViewById(R.id.etSamePassword));
		View view_btnSave = hasViews.internalFindViewById(R.id.btnSave);
		// The save button may be missing from the layout; in that case no handler is set and the
		// other bindings still happen.
		if (view_btnSave != null) {
			view_btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NewPasswordFragment_.this.btnSaveClicked();
				}
			});
		}
		// Called last, so that initialize can rely on the four fields already being bound.
		initialize();
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, NewPasswordFragment> {

		@Override
		public NewPasswordFragment build() {
			NewPasswordFragment_ fragment_ = new NewPasswordFragment_();
			// args is the bundle held by the builder; this class has no argument setters, so it
			// carries only what the base builder put there.
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
