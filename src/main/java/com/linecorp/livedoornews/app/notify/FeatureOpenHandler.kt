/*
 * Opens FeatureActivity after a successful feature fetch, passing the fetched feature under the
 * feature key; requireActivity throws if the fragment is no longer attached.
 */
package com.linecorp.livedoornews.app.notify

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.data.FeatureDetail
import com.linecorp.livedoornews.utils.AppResources
import org.jetbrains.anko.startActivity

class FeatureOpenHandler(private val frg: NotifyFragment): Function1<FeatureDetail, Unit> {

    override fun invoke(data: FeatureDetail) {

        frg.requireActivity().startActivity<FeatureActivity>(
                AppResources.getString(R.string.key_feature) to data.feature
        )
    }
}
