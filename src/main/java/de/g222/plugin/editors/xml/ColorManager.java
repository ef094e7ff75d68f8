/*
 * Caches one SWT Color per RGB value so that repeated requests share a handle, and frees them all
 * at once through dispose.
 */
package de.g222.plugin.editors.xml;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Makes each colour once and disposes of them all together.
 */
public class ColorManager {

	protected Map<RGB, Color> fColorTable = new HashMap<RGB, Color>();

	public void dispose() {
		for (Color color : fColorTable.values()) {
			color.dispose();
		}
		// Emptying the table means a later getColor makes a fresh colour.
		fColorTable.clear();
	}

	public Color getColor(RGB rgb) {
		Color color = fColorTable.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			fColorTable.put(rgb, color);
		}
		return color;
	}
}
