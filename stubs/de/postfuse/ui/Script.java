/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.ui;

public interface Script {

	public boolean getCodeEmbedded();

	public void setCodeEmbedded(boolean embedded);

	public ScriptEnvironment getEnvironment();

	public String getLabel();

	public void run();
}
