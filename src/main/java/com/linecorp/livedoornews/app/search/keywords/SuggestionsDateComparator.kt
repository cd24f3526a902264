/*
 * Orders suggestions by modify_datetime ascending; compareValues puts null values first.
 */
package com.linecorp.livedoornews.app.search.keywords

import com.linecorp.livedoornews.data.Suggestions

class SuggestionsDateComparator : Comparator<Suggestions> {
  override fun compare(s1: Suggestions, s2: Suggestions): Int {
    return compareValues(
      s1.modify_datetime,
      s2.modify_datetime
    )
  }
}
