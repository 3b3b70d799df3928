package br.gov.tordetra.jmeter.filter;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.http.sampler.HTTPSamplerProxy;

public abstract class ArgumentsFilter {
    
    /**
     * Replaces every argument with a filtered name and value. The loop walks backwards because
     * removal shrinks the list while the loop runs.
     */
    public void filter(HTTPSamplerProxy sampler) {
    	Arguments args = sampler.getArguments();    	
    	for (int index = args.getArgumentCount() - 1; index >= 0; index--) {
    		String name  = args.getArgument(index).getName();    		
    		String value = args.getArgument(index).getValue();
    		
    		name	= getName(name);
    		value	= getValue(value);
    		
    		// Removal is by index, so other arguments with the same name stay. The new argument is
    		// appended to the end of the list.
    		sampler.getArguments().removeArgument(index);
        	sampler.addArgument(name, value);
        }
    }

    public abstract String getName(String name);

    public abstract String getValue(String value);
}
