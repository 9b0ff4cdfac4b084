package androidx.databinding;

import android.view.View;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.databinding.ActivityResultBindingImpl;
import com.mm.dogidentifier.databinding.InAppDialogLayoutBindingImpl;

/**
 * Maps each binding layout of the app to its hand-kept binding class. DataBindingUtil loads this
 * class by name, as it would the one the data-binding compiler generates.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each call wraps the given root view in a new binding. Any layout not listed here gets
        // null.
        if (layoutId == R.layout.activity_result) {
            return new ActivityResultBindingImpl(component, view);
        } else if (layoutId == R.layout.in_app_dialog_layout) {
            return new InAppDialogLayoutBindingImpl(component, view);
        }
        return null;
    }

    /**
     * Only single-root layouts are mapped; the array form always gives null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No binding layout has a <merge> root.
        return null;
    }

    /**
     * The layout id for a binding root's tag, e.g. "layout/activity_result_0".
     */
    @Override
    public int getLayoutId(String tag) {
        // Tags must match exactly. Any other tag, null included, maps to 0, which is never a valid
        // resource id.
        if ("layout/activity_result_0".equals(tag)) {
            return R.layout.activity_result;
        } else if ("layout/in_app_dialog_layout_0".equals(tag)) {
            return R.layout.in_app_dialog_layout;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // The layouts declare no variables; BR holds only _all (0).
        return id == 0 ? "_all" : null;
    }
}
