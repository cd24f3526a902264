/*
 * Base fragment whose subclasses must drop their view references in clearViews, which runs each
 * time the fragment's view is destroyed, after the superclass teardown.
 */
package com.linecorp.livedoornews.app.config.weather.location;

import androidx.fragment.app.Fragment;

public abstract class ViewFragment extends Fragment {
    public ViewFragment() {
        super();
    }

    public abstract void clearViews();

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }
}
