package br.gov.tordetra.jmeter;

public class JMeterPluginsUtils {

	/**
	 * Prefixo dos rótulos dos componentes do plug-in nos menus do JMeter.
	 */
	private static final String PLUGINS_PREFIX = "jmeter-ext - ";

	/**
	 * Every plugin menu label gets the same prefix; a null label yields "jmeter-ext - null".
	 */
	public static String prefixLabel(String label) {
		return PLUGINS_PREFIX + label;
	}
}
