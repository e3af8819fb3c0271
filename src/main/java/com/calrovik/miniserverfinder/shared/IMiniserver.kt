/*
 * The serial, name and URL shape shared by DiscoveredMiniserver and merged Miniserver records.
 */
package com.calrovik.miniserverfinder.shared

public interface IMiniserver {
    public val serial: String
    public val name: String
    public val url: String
}
