/*
 * Used by ArgumentsFilter.filter, it turns an argument name or value ending in :_idcl into a
 * JMeter variable reference.
 */
package br.gov.tordetra.jmeter.filter;

public class ICDArgumentsFilter extends ArgumentsFilter {    
	
	private static final String IDCL = ":_idcl";
	
	@Override
    public String getName(String name) {
		return replaceIdcl(name);
	}

	@Override
    public String getValue(String value) {
		return replaceIdcl(value);
	}
	    
    private String replaceIdcl(String value) {
    	// "form:_idcl" becomes "${form}:_idcl". "a:_idclb" splits into two tokens and stays as it
    	// is. Text that starts with :_idcl or already holds ${ is also unchanged.
    	if (value.indexOf("${") < 0 && value.indexOf(IDCL) > 0) {
			String[] tokens = value.split(IDCL);
			if(tokens.length == 1) {
				return "${" + tokens[0] + "}" + IDCL;
			}else{
				return value;
			}			
		}
    	return value;
    }
}
