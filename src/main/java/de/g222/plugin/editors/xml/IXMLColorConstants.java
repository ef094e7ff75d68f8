/*
 * Holds the colour the source page gives quoted attribute values.
 */
package de.g222.plugin.editors.xml;

import org.eclipse.swt.graphics.RGB;

public interface IXMLColorConstants {
	RGB STRING = new RGB(0, 128, 0);
}
