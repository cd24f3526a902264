/*
 * On a failed keywords request, saves an empty keyword tab list and then still triggers the
 * activity's setup, in the same order as the success path.
 */
package com.linecorp.livedoornews.app.main

import com.github.kittinunf.fuel.core.FuelError
import com.linecorp.livedoornews.data.KeywordTab
import com.linecorp.livedoornews.utils.TabUtils as TabRepository
import java.util.ArrayList

internal class KeywordsFailureHandler(private val activity: MainActivity) : (FuelError) -> Unit {
    override fun invoke(it: FuelError) {
        val emptyTabs = ArrayList<KeywordTab>()
        TabRepository.saveKeywordTabs(emptyTabs)
        activity.triggerStartSetup()
    }
}
