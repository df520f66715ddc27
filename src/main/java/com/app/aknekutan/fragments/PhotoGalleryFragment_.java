/*
 * Adds view binding and lifecycle wiring to the photo gallery fragment through the
 * AndroidAnnotations API. onCreate installs this instance's notifier while init_ builds the
 * preferences object and registers the fragment as a listener, then puts the previous notifier
 * back. onCreateView keeps the content view, inflating fragment_photo_gallery when the superclass
 * returns none. onViewCreated then fires the notifier so onViewChanged can look up the widgets,
 * attach click handlers and call initialize. onDestroyView clears the content view and each bound
 * widget field.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.Photo;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoGalleryFragment_
  extends PhotoGalleryFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Belongs to this instance; registration in init_ reaches it only because onCreate makes it the
   * current notifier first.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;
  /**
   * Backing store for BeanHolder, keyed by class: getBean returns null for a class never put, and
   * putting the same class again replaces the earlier bean.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in before init_ so that registerOnViewChangedListener attaches this
    // fragment to onViewChangedNotifier_; restoring the previous one afterwards leaves whatever
    // was current before unchanged.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Before onCreateView or after onDestroyView there is no content view, so every lookup yields
    // null and onViewChanged skips wiring for that widget.
    if (contentView_ == null) {
      return null;
    }
    return ((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Inflates the gallery layout only when the superclass supplied no view of its own.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_photo_gallery, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Dropping the widget references lets the destroyed view hierarchy be garbage collected while
    // the fragment object lives on; onViewChanged binds them again for the next view.
    layoutContent = null;
    lvPhotos = null;
    layoutEmptyPhotos = null;
    tvBeginPhotosText = null;
    tvPhotosInfoText = null;
    progressBar = null;
    layoutTutorial = null;
  }

  private void init_(Bundle savedInstanceState) {
    preferences = new Preferences_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires only after super.onViewCreated, so the content view is in place; this call leads to
    // onViewChanged with this fragment as the view source.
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
    layoutContent = ((RelativeLayout) hasViews.internalFindViewById(R.id.layoutContent));
    lvPhotos = ((ListView) hasViews.internalFindViewById(R.id.lvPhotos));
    layoutEmptyPhotos = ((LinearLayout) hasViews.internalFindViewById(R.id.layoutEmptyPhotos));
    tvBeginPhotosText = ((TextView) hasViews.internalFindViewById(R.id.tvBeginPhotosText));
    tvPhotosInfoText = ((TextView) hasViews.internalFindViewById(R.id.tvPhotosInfoText));
    progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
    layoutTutorial = ((LinearLayout) hasViews.internalFindViewById(R.id.layoutTutorial));
    View view_btnAddPhoto = hasViews.internalFindViewById(R.id.btnAddPhoto);
    View view_btnAddPhotoStrip = hasViews.internalFindViewById(R.id.btnAddPhotoStrip);
    // Each listener is attached only if its id exists in the inflated layout, so a layout lacking
    // one of these widgets does not throw.
    if (view_btnAddPhoto!= null) {
      view_btnAddPhoto.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          btnAddPhotoClicked();
        }

      });
    }
    if (view_btnAddPhotoStrip!= null) {
      view_btnAddPhotoStrip.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          btnAddPhotoStripClicked();
        }

      });
    }
    if (layoutTutorial!= null) {
      layoutTutorial.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          layoutTutorialClicked();
        }

      });
    }
    if (lvPhotos!= null) {
      lvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The tapped row's adapter item is cast to Photo, so the adapter must hold Photo objects
          // or this throws ClassCastException.
          lvPhotosItemClicked(((Photo) parent.getAdapter().getItem(position)));
        }

      });
    }
    // Runs last, after every field and listener is set, so initialize can rely on all of them.
    initialize();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, PhotoGalleryFragment>
  {


    @Override
    public PhotoGalleryFragment build() {
      // The builder creates this subclass rather than the base class, so the wiring above takes
      // effect; the arguments gathered by the builder become the fragment's arguments.
      PhotoGalleryFragment_ fragment_ = new PhotoGalleryFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }

}
