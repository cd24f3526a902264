/*
 * Mutable record of a topic, a boolean value and a name, each defaulted so it can be built with no
 * arguments.
 */
package com.linecorp.livedoornews.data

data class NotificationSetting(
    var topic: String = "",
    var value: Boolean = false,
    var name: String = ""
)
