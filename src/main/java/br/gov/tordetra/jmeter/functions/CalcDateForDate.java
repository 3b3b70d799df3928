/*
 * JMeter function that takes a start date as dd/MM/yyyy, a whole number of days and a true/false
 * flag, and returns the date that many days later in the same form, or earlier for a negative
 * count. setParameters must run before execute. execute evaluates the three parameters and passes
 * them to getDate, which parses them. getDate then sets the start day on a CalcDateForToday
 * instance and lets that instance's getDate do the day counting.
 */
package br.gov.tordetra.jmeter.functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.jmeter.engine.util.CompoundVariable;
import org.apache.jmeter.functions.AbstractFunction;
import org.apache.jmeter.functions.InvalidVariableException;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.samplers.Sampler;

public class CalcDateForDate extends AbstractFunction {
	
	private static final List<String> desc = new LinkedList<String>();	
    private static final String KEY = "__calcDateForDate"; //$NON-NLS-1$

	private CompoundVariable[] values;

	/**
	 * Used only for its calendar and counting. getDate overwrites its start day on each call, so
	 * no earlier result carries over.
	 */
	private CalcDateForToday calc = new CalcDateForToday();
	
	static {
        desc.add("Data (formato DD/MM/YYYY) para inicio da contagem");
        desc.add("Quantos (número inteiro) dias serão serão acrescidos");
        desc.add("Se (true ou false) deve-se desconsiderar finais de semana");        
    }	
	
	/* (non-Javadoc)
     * @see org.apache.jmeter.functions.Function#getArgumentDesc()
     */
    public List<String> getArgumentDesc() {
        return desc;
    }
    
    /* (non-Javadoc)
     * @see org.apache.jmeter.functions.Function#execute(org.apache.jmeter.samplers.SampleResult, org.apache.jmeter.samplers.Sampler)
     */
    public String execute(SampleResult previousResult, Sampler currentSampler)
            throws InvalidVariableException {
    	// An unparsable date does not fail the sample; the error message is returned as the
    	// function's value. A count that is not an integer throws NumberFormatException, which is
    	// not caught here.
    	try {
    		String strDate = values[0].execute();
    		String num = values[1].execute();
    		String stepWeekend = values[2].execute();
    		
    		return getDate(strDate, num, stepWeekend);
		} catch (ParseException e) {
			e.printStackTrace();
			return "Error - message: " + e.getMessage();
		}
    }
    
    public String getDate(String strDate, String strNum, String strStepWeekend) throws ParseException{    	
        Date date = convertStrToDate(strDate.trim());
		int num = Integer.parseInt(strNum.trim());
		// Anything other than "true", in any letter case, means weekends are counted.
		boolean stepWeekend = Boolean.parseBoolean(strStepWeekend.trim());
		
		calc.setDay(date);
		return calc.getDate(num, stepWeekend); 
    }
    
    private Date convertStrToDate(String date) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");		
		return format.parse(date);
	}
    
    /* (non-Javadoc)
     * @see org.apache.jmeter.functions.Function#getReferenceKey()
     */
    public String getReferenceKey() {
        return KEY;
    }
    
    /* (non-Javadoc)
     * @see org.apache.jmeter.functions.Function#setParameters(java.util.Collection)
     */
    public void setParameters(Collection<CompoundVariable> parameters) throws InvalidVariableException {
    	// execute reads indices 0 to 2, so fewer than 3 parameters is a parameter error.
    	checkParameterCount(parameters, 3, 8);
        values = parameters.toArray(new CompoundVariable[0]);
    }
}
