package com.ixvino.ramsarpowerappcompose.ui.components

/**
 * An interface for objects that can provide a unique key.
 */
interface UniqueKeyProvider {
    /**
     * Home list items default this to a kind prefix plus id, e.g. "region_" plus regionId.
     */
    val uniqueKey: String
}
