/*
 * Identifiers; the perspective id is the plugin id plus ".perspective".
 */
package de.g222.plugin.perspective;

public interface IPerspectivePlugin {
	public static final String PLUGIN_ID = "de.g222.plugin.G222Perspective";
	public static final String G222_PERSPECTIVE_ID = PLUGIN_ID + ".perspective";
}
