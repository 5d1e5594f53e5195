// Stand-in for androidx.databinding:databinding-runtime (not served by any registry): maps a
// layout id and its inflated root to the layout's binding class. The app supplies the
// implementation, androidx.databinding.DataBinderMapperImpl, as the data-binding compiler would.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /**
     * Only single-root lookup; the library also maps view arrays.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);
}
