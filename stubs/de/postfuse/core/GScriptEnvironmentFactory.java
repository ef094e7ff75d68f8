/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.core;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GScriptEnvironmentFactory implements ScriptEnvironmentFactory {

	private final Map<String, List<URL>> urls = new HashMap<String, List<URL>>();

	public void addURL(String scriptClass, URL url) {
		List<URL> list = urls.get(scriptClass);
		if (list == null) {
			list = new ArrayList<URL>();
			urls.put(scriptClass, list);
		}
		list.add(url);
	}
}
