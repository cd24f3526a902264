/*
 * Handles a successful keyword fetch and does nothing on failure. It keeps only keywords whose
 * display time parses and lies in the future, and saves them as tabs. When the wanted keyword is
 * among them, it writes a label into the shared holder and asks the activity to select that label.
 */
package com.linecorp.livedoornews.app.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.KeywordTab
import com.linecorp.livedoornews.data.Keywords
import com.linecorp.livedoornews.data.SortLabel
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.TabUtils
import java.util.Date
import kotlin.jvm.internal.Ref

internal class KeywordsResultHandler(private val selectedLabel: Ref.ObjectRef<SortLabel>,
                                    private val keywordId: Int,
                                    private val isActive: Boolean,
                                    private val activity: MainActivity):
    (Request, Response, Result<Keywords, FuelError>) -> Unit {
  override fun invoke(p1: Request, p2: Response, p3: Result<Keywords, FuelError>) = p3.success {
    // キーワード保存
    val vender = arrayListOf<KeywordTab>()

    it.keywords.forEach {
      if (it.display_time != null) {
        val date = DateUtils.parseDate(it.display_time!!, AppResources.getString(R.string.date_time_format))
        if (date != null) {
          val current = Date()
          // compareTo is negative only when now is earlier than the parsed time. A keyword timed
          // 10:00 is kept at 09:59 and dropped at 10:00 or later.
          if (current.compareTo(date) < 0) {
            vender.add(KeywordTab(it.id.toString(), it.title ?: "", it.description ?: "", it.display_time ?: ""))
            // 選択中のキーワードならラベルに設定
            if (keywordId == it.id) {
              selectedLabel.element = SortLabel(it.title ?: "", it.description ?: "", isActive, 0, 0, keywordId)
            }
          }
        }
      }
    }

    TabUtils.saveKeywordTabs(vender)

    // The holder is passed in by the caller, so it may already hold a label when no kept keyword
    // matched keywordId.
    selectedLabel.element?.let {
      activity.selectSortLabel(it)
    }
  }
}
