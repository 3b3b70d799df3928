/*
 * When ArgumentsFilter.filter rebuilds a sampler's arguments, this URL-encodes each argument's
 * name and value through JMeterExtUtil.urlEncoding.
 */
package br.gov.tordetra.jmeter.filter;

import br.gov.tordetra.jmeter.util.JMeterExtUtil;

public class URLEncodingArgumentsFilter extends ArgumentsFilter {

	@Override
	public String getName(String name) {
		return JMeterExtUtil.urlEncoding(name);
	}

	@Override
	public String getValue(String value) {
		return JMeterExtUtil.urlEncoding(value);
	}
    
}
