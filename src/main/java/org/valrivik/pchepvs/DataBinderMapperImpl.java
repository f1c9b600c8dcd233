/*
 * Data-binding mapper for the app module that owns no binding layouts itself. Its layout tables
 * are empty, and its only BR entry maps id 0 to "_all", matching the _all constant in this
 * package's BR class. As a result, both getDataBinder overloads return null and getLayoutId
 * returns 0. Its real work is collectDependencies, which gives the androidx data-binding runtime
 * the mappers of the base adapters library, the platform module and each plugin, so lookups that
 * find nothing here are answered by one of them.
 */
package org.valrivik.pchepvs;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Merges all included DataBinderMappers to determine the proper binder
 */
@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Built with no entries, and SparseIntArray.get yields 0 for any absent key, so every lookup
   * below gives 0 and the tag check is skipped.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Guards the views[0] read below: a null or empty array returns null before the table is
    // consulted.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw, so an unknown tag maps to 0, the same as a null tag
    // above.
    int returnVal = tmpVal == null ? 0 : tmpVal;
    return returnVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0, so only 0 resolves, to "_all".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 18 equals the number of mappers added below, so the list never grows; keep
    // the two in step when adding or removing a module.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(18);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new org.valrivik.platform.android.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.authentication.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.beacons.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.camipro.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.chat.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.cloudprint.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.communication.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.dashboard.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.directory.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.events.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.food.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.isacademia.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.map.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.moodle.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.pushnotif.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.survey.DataBinderMapperImpl());
    result.add(new org.valrivik.plugin.transport.DataBinderMapperImpl());
    return result;
  }
}
