/*
 * JMeter function that returns today's date moved by a number of days as dd/MM/yyyy, optionally
 * skipping Saturdays and Sundays. The calendar field holds the start day, and getDate moves it in
 * place. execute resets that field to the current moment before each run. CalcDateForDate sets the
 * day itself and then reuses getDate.
 */
package br.gov.tordetra.jmeter.functions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.jmeter.engine.util.CompoundVariable;
import org.apache.jmeter.functions.AbstractFunction;
import org.apache.jmeter.functions.InvalidVariableException;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.samplers.Sampler;

public class CalcDateForToday extends AbstractFunction {
	
	private static final LinkedList<String> desc = new LinkedList<String>();	
    
    private static final String KEY = "__calcDateForToday";

    private CompoundVariable[] values;
    
    /**
     * getDate changes this calendar, so calling getDate twice without resetting it moves the date
     * twice.
     */
    private Calendar date = GregorianCalendar.getInstance();

    static {
    	desc.add("Quantos (número inteiro) dias serão serão acrescidos a partir de hoje");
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
    public String execute(SampleResult previousResult, Sampler currentSampler) throws InvalidVariableException {
    	String num = values[0].execute();
		String stepWeekend = values[1].execute();
		
		setDay(GregorianCalendar.getInstance());
		return getDate(Integer.parseInt(num.trim()), Boolean.parseBoolean(stepWeekend.trim()));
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
    	// execute reads two parameters, so a single parameter is a parameter error.
    	checkParameterCount(parameters, 2, 8);
        values = parameters.toArray(new CompoundVariable[0]);
    }
    
    public Calendar getDay() {
    	return this.date;
    }
    
    public void setDay(Calendar date) {
    	this.date = date;    	
    }
    
    /**
     * Unlike setDay(Calendar), this keeps the same Calendar object and only changes its time.
     */
    public void setDay(Date date) {
    	this.date.setTime(date);    	
    }
    
    public String getDate(int num, boolean stepWeekend){
    	Calendar day = getDay();
    	
    	if (num != 0) {
			int count = 1;
			
			// Gives +1 or -1, so each step moves one day in the direction of num's sign. A num of
			// zero skips the loop and returns the start day.
			int increment = num / Math.abs(num);
			
			while (count <= Math.abs(num)) {
				day.add(Calendar.DAY_OF_MONTH, increment);

				// Weekend days reached during a step are skipped in the same direction, so only
				// weekdays count. Example: from a Friday with num 1, Saturday and Sunday are
				// skipped and Monday is returned. From a Monday with num -1, the result is the
				// previous Friday.
				if (stepWeekend) {
					int indexDay = day.get(Calendar.DAY_OF_WEEK);
		
					// Se terminar a contagem em um final de semana, prossegue
					// pegando as proximas datas até ser um dia util
					while ((indexDay == Calendar.SUNDAY)
							|| (indexDay == Calendar.SATURDAY)) {
						day.add(Calendar.DAY_OF_MONTH, increment);
						indexDay = day.get(Calendar.DAY_OF_WEEK);
					}
				}

				count++;
			}
		}
    	
    	return new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
    }
  
}
