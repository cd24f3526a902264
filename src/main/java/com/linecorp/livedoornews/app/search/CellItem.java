/*
 * Marker type with no members, implemented by the search-list cell value classes.
 */
package com.linecorp.livedoornews.app.search;

public interface CellItem {
}
