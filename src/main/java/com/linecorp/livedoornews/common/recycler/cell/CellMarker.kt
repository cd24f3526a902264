package com.linecorp.livedoornews.common.recycler.cell

/**
 * Marks the screen that owns a list's cells; NotifyAdapter takes its fragment through it.
 */
interface CellMarker
