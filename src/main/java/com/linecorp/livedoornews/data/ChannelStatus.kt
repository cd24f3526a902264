/*
 * Mutable subscription flag. It is Serializable so that a serialized Channel can carry it.
 */
package com.linecorp.livedoornews.data

import java.io.Serializable

data class ChannelStatus(
        var subscribed: Boolean
): Serializable
