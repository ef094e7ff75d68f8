/*
 * Unchecked exception that EclipseBinding attaches to its logged errors and warnings.
 */
package de.g222.plugin.scripts;

public class ScriptExecutionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

}
