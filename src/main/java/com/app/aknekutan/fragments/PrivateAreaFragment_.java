/*
 * Adds view binding, click wiring and result routing to the private area fragment through the
 * AndroidAnnotations API. onCreate installs this instance's notifier while init_ builds the
 * preferences object and registers the fragment as a listener, then restores the previous
 * notifier. onCreateView keeps the content view, inflating fragment_private_area when the
 * superclass returns none, and onViewCreated fires the notifier so onViewChanged binds four
 * widgets, attaches seven click handlers and finally calls initialize. onActivityResult passes
 * only profile-screen results on, and onDestroyView releases the view and widget references.
 */
package com.app.aknekutan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.fragments.presenters.PrivateAreaFragmentPresenter;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivateAreaFragment_
  extends PrivateAreaFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Belongs to this instance; init_ registers onto it only because onCreate has made it current.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;
  /**
   * Class-keyed store for BeanHolder; an unknown class gives null and a repeated put replaces the
   * stored bean.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping before init_ is what ties the listener registration to this fragment's notifier;
    // the previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Without a content view every lookup yields null, so onViewChanged then binds nothing and
    // wires no clicks.
    if (contentView_ == null) {
      return null;
    }
    return ((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Inflates the private area layout only when the superclass supplied no view.
      contentView_ = inflater.inflate(R.layout.fragment_private_area, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Clearing these references lets the old view hierarchy be garbage collected; onViewChanged
    // binds them again for the next view.
    ivAvatar = null;
    tvName = null;
    tvCourseProgress = null;
    tvStartDate = null;
  }

  private void init_(Bundle savedInstanceState) {
    preferences = new Preferences_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires after the view exists, leading to onViewChanged, which ends in initialize; so
    // initialize runs on every new view and creates a fresh presenter each time.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    return ((T) beans_.get(beanClass));
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    ivAvatar = ((ImageView) hasViews.internalFindViewById(R.id.ivAvatar));
    tvName = ((TextView) hasViews.internalFindViewById(R.id.tvName));
    tvCourseProgress = ((TextView) hasViews.internalFindViewById(R.id.tvCourseProgress));
    tvStartDate = ((TextView) hasViews.internalFindViewById(R.id.tvStartDate));
    // The clickable rows are looked up locally, not kept in fields, since only their listeners are
    // needed.
    View layoutProfile = hasViews.internalFindViewById(R.id.layoutProfile);
    View layoutCourse = hasViews.internalFindViewById(R.id.layoutCourse);
    View layoutDoctor = hasViews.internalFindViewById(R.id.layoutDoctor);
    View layoutAnalysis = hasViews.internalFindViewById(R.id.layoutAnalysis);
    View layoutSettings = hasViews.internalFindViewById(R.id.layoutSettings);
    View layoutChangePassword = hasViews.internalFindViewById(R.id.layoutChangePassword);
    View layoutAccountDelete = hasViews.internalFindViewById(R.id.layoutAccountDelete);
    // A row missing from the layout just gets no listener instead of causing a
    // NullPointerException.
    if (layoutProfile!= null) {
      layoutProfile.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          layoutProfileClicked();
        }

      });
    }
    if (layoutCourse!= null) {
      layoutCourse.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          layoutCourseClicked();
        }

      });
    }
    if (layoutDoctor!= null) {
      layoutDoctor.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          layoutDoctorClicked();
        }

      });
    }
    if (layoutAnalysis!= null) {
      layoutAnalysis.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          layoutAnalysisClicked();
        }

      });
    }
    if (layoutSettings!= null) {
      layoutSettings.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          layoutSettingsClicked();
        }

      });
    }
    if (layoutChangePassword!= null) {
      layoutChangePassword.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          layoutChangePasswordClicked();
        }

      });
    }
    if (layoutAccountDelete!= null) {
      layoutAccountDelete.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          layoutAccountDeleteClicked();
        }

      });
    }
    // Called after all widgets and listeners are in place, because initialize creates the
    // presenter, which may show data straight away.
    initialize();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only REQUEST_PROFILE results are routed, to onProfileRequest; any other request code is
    // ignored after the superclass sees it.
    switch (requestCode) {
      case PrivateAreaFragmentPresenter.REQUEST_PROFILE:
        onProfileRequest(resultCode);
        break;
      default:
        break;
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, PrivateAreaFragment>
  {


    @Override
    public PrivateAreaFragment build() {
      // Building this subclass is what makes the wiring above apply; builder arguments become the
      // fragment's arguments.
      PrivateAreaFragment_ fragment_ = new PrivateAreaFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }

}
