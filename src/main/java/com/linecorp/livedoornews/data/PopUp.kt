/*
 * Holds one mutable map from integer keys to displayed flags.
 */
package com.linecorp.livedoornews.data

class PopUp(
    var displayed: Map<Int, Boolean>
)
