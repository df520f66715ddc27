/*
 * Subclass of CheckCodeFragment that supplies its arguments and views. onCreate registers for view
 * callbacks and copies email and userId from the argument bundle, and onCreateView falls back to
 * fragment_check_code. onViewCreated leads to onViewChanged, which binds the four view fields,
 * attaches the check and resend click handlers, and calls initialize(). The builder writes the
 * same two keys that injectFragmentArguments_ reads, so a fragment built with email(...) and
 * userId(...) has both values before initialize() runs.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CheckCodeFragment_
  extends CheckCodeFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * These bundle keys are shared by the builder setters and injectFragmentArguments_; changing one
   * side alone loses the value.
   */
  public final static String EMAIL_ARG = "email";
  public final static String USER_ID_ARG = "userId";
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // While this notifier is swapped in, the registration in init_ goes to it; the previous
    // notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Arguments are injected before super.onCreate, so email and userId are already set during the
    // parent's onCreate.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_check_code, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Cleared so the destroyed view hierarchy is not held; onViewChanged binds these fields again
    // for a new view.
    tvTopInfo = null;
    ivCode = null;
    etCode = null;
    btnCheckCode = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
  }

  private void injectFragmentArguments_() {
    Bundle args = getArguments();
    // A missing bundle or key leaves the field at its default, which is null for email and 0 for
    // userId.
    if (args!= null) {
      if (args.containsKey(EMAIL_ARG)) {
        email = args.getString(EMAIL_ARG);
      }
      if (args.containsKey(USER_ID_ARG)) {
        userId = args.getInt(USER_ID_ARG);
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static CheckCodeFragment_.FragmentBuilder_ builder() {
    return new CheckCodeFragment_.FragmentBuilder_();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends Object> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T extends Object> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    tvTopInfo = (TextView) hasViews.internalFindViewById(R.id.tvTopInfo);
    ivCode = (ImageView) hasViews.internalFindViewById(R.id.ivCode);
    etCode = (EditText) hasViews.internalFindViewById(R.id.etCode);
    btnCheckCode = (Button) hasViews.internalFindViewById(R.id.btnCheckCode);
    // tvSendAgain needs only a click handler and no field, so it is looked up as a plain View.
    View view_tvSendAgain = hasViews.internalFindViewById(R.id.tvSendAgain);
    if (btnCheckCode!= null) {
      btnCheckCode.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          CheckCodeFragment_.this.btnCheckCodeClicked();
        }

      }
      );
    }
    if (view_tvSendAgain!= null) {
      view_tvSendAgain.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          CheckCodeFragment_.this.tvSendAgainClicked();
        }

      }
      );
    }
    // Runs after binding because initialize() writes to tvTopInfo and etCode.
    initialize();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<CheckCodeFragment_.FragmentBuilder_, CheckCodeFragment>
  {


    @Override
    public CheckCodeFragment build() {
      CheckCodeFragment_ fragment_ = new CheckCodeFragment_();
      // Instances built here carry the bundle filled by email() and userId(), which onCreate reads
      // back.
      fragment_.setArguments(args);
      return fragment_;
    }

    public CheckCodeFragment_.FragmentBuilder_ email(String email) {
      args.putString(EMAIL_ARG, email);
      return this;
    }

    public CheckCodeFragment_.FragmentBuilder_ userId(int userId) {
      args.putInt(USER_ID_ARG, userId);
      return this;
    }

  }

}
