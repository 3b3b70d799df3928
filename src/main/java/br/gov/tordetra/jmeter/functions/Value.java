/*
 * Implements the JMeter function __value, which returns its first argument, evaluated and trimmed
 * of surrounding whitespace.
 */
package br.gov.tordetra.jmeter.functions;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.jmeter.engine.util.CompoundVariable;
import org.apache.jmeter.functions.AbstractFunction;
import org.apache.jmeter.functions.InvalidVariableException;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.samplers.Sampler;

public class Value extends AbstractFunction {

	private static final List<String> desc = new LinkedList<String>();
	private static final String KEY = "__value";
	// Execution parameters
	private CompoundVariable[] values;
	
	static {
        desc.add("Qualquer valor."); 
    }
	
	/* (non-Javadoc)
	 * @see org.apache.jmeter.functions.Function#getArgumentDesc()
	 */
	@Override
	public List<String> getArgumentDesc() {
	    return desc;
	}

	@Override
	public String execute(SampleResult previousResult, Sampler currentSampler) throws InvalidVariableException {
		// Only the first parameter is read; any others accepted by setParameters are ignored.
		String value = values[0].execute();
		return value.trim();
	}

	@Override
	public String getReferenceKey() {
		return KEY;
	}

	@Override
	public void setParameters(Collection<CompoundVariable> parameters) throws InvalidVariableException {
		// Up to eight parameters pass the check, so a value containing commas does not fail it,
		// though only the piece before its first comma is returned.
		checkParameterCount(parameters, 1, 8);
		values = parameters.toArray(new CompoundVariable[0]);
	}
}
