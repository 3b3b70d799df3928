package br.gov.tordetra.jmeter;

import org.apache.jmeter.util.JMeterUtils;
import org.apache.jorphan.logging.LoggingManager;

/**
 * Inicia o JMeter 2.7 montado em target/jmeter, com as classes do plug-in no search_paths.
 */
public final class JMeterTestSupport {

	private JMeterTestSupport() {}

	public static synchronized void initJMeter() {
		// Runs once per JVM; later calls find the properties already loaded and return.
		if (JMeterUtils.getJMeterProperties() == null) {
			JMeterUtils.setJMeterHome("target/jmeter");
			JMeterUtils.loadJMeterProperties("target/jmeter/bin/jmeter.properties");
			// JMeter looks for the plugin's functions and components in target/classes.
			JMeterUtils.setProperty("search_paths", "target/classes");
			// Fixed to English so messages do not depend on the machine.
			JMeterUtils.setLocale(java.util.Locale.ENGLISH);
			LoggingManager.setPriority("WARN");
		}
	}
}
