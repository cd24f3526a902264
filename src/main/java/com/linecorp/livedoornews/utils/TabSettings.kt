package com.linecorp.livedoornews.utils

/**
 * Held by the edit-tab screen while it is open. The labels themselves are read and saved through
 * TabUtils.
 */
class TabSettings
