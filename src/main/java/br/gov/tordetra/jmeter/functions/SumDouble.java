/*
 * Implements the JMeter function __sumDouble, which adds two decimal numbers and formats the sum
 * with a DecimalFormat mask. execute reads the three arguments in order through tratarVirgula,
 * which rejoins a quoted value that JMeter split at its commas. It then hands them to sumDouble,
 * which resolves a ${...} argument through the thread's JMeter variables, aligns the decimal
 * separator with the locale, and parses, adds and formats. The read position lives in the shared
 * field indice, so execute is synchronized and resets it on each call.
 */
package br.gov.tordetra.jmeter.functions;

import java.text.DecimalFormat;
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
import org.apache.jmeter.threads.JMeterContextService;
import org.apache.jmeter.threads.JMeterVariables;

public class SumDouble extends AbstractFunction {

	private static final List<String> desc = new LinkedList<String>();
	private static final String KEY = "__sumDouble";
	// Execution parameters
	private CompoundVariable[] values;
	private CalcDateForToday calc = new CalcDateForToday();
	
	/**
	 * Position of the last parameter read, -1 before the first read; tratarVirgula advances it
	 * across the three reads of one execute call.
	 */
	private Integer indice = null;
	
	static {
        desc.add("Double inicial. Exemplo: 10000.0000 ou \"10000,0000\"");
        desc.add("Double a ser acrescido. Exemplole: -0.0001 ou \"-0,0001\"");
        desc.add("Formato dos doubles. Exemplo: #0.0000. Resultado: 9999,9999"); 
    }
	
	/* (non-Javadoc)
	 * @see org.apache.jmeter.functions.Function#getArgumentDesc()
	 */
	@Override
	public List<String> getArgumentDesc() {
	    return desc;
	}

	public synchronized String execute(SampleResult previousResult, Sampler currentSampler) throws InvalidVariableException {
	    try {
	        // tratarVirgula increments before reading, so -1 makes the first read take values[0];
	        // too few parameters end in an index error, which is caught below and returned as
	        // text.
	        indice = -1;
	        
	        String double1 = tratarVirgula(values);
	        String double2 = tratarVirgula(values);
	        String mascara = tratarVirgula(values);
	        
	        return sumDouble(double1, double2, mascara);
		} catch (Throwable e) {
			e.printStackTrace();
			return "Error - message: " + e.getMessage();
		}
	}

	// Junta os parametros que foram separados pela virgula de um valor entre aspas
	private String tratarVirgula(CompoundVariable[] values) {
        indice++;
        StringBuffer value = new StringBuffer();
        
        String token = getValue(values, indice);
        // An unquoted token, or one quoted at both ends, is a whole value. Example: the parameters
        // "10000 and 0000" give "10000,0000": the loop appends the first token with a comma, then
        // the closing token is appended.
        if (!token.startsWith("\"") || (token.startsWith("\"") && token.endsWith("\""))) {
            return token;
        }
        while(!token.endsWith("\"")) {
            value.append(token).append(",");
            token = getValue(values, ++indice);
        }
        value.append(getValue(values, indice));
        return value.toString();
    }

    private String getValue(CompoundVariable[] values, Integer indice) {
        return values[indice].execute().trim();
    }

    /**
     * Both numbers are parsed with the mask's DecimalFormat in the default locale; in a number
     * without that locale's decimal separator, a comma or a dot stands for it. Example:
     * "10000,0000" plus "-0.0001" with #0.0000 gives 9999,9999 when the locale uses a comma.
     */
    public String sumDouble(String _value1, String _value2, String _mascara) {
	    try {
	        _value1 = this.__evalVar(_value1.trim());
	        _value2 = this.__evalVar(_value2.trim());
	        _mascara = _mascara.replace("\"", "");
	        
	        // __evalVar returns null when a ${...} argument has no matching variable, and that
	        // case yields the text VALOR_NULO.
	        if(_value1 == null || _value2 == null) {
	            return "VALOR_NULO";
	        }
	        _value1 = _value1.replace("\"", "");
	        _value2 = _value2.replace("\"", "");
            
	        DecimalFormat df = new DecimalFormat(_mascara.trim());
	        // Vírgula ou ponto, como diz a ajuda dos argumentos: num valor sem o separador decimal do
	        // locale, o outro faz as vezes dele.
	        char separador = df.getDecimalFormatSymbols().getDecimalSeparator();
	        char outro = separador == ',' ? '.' : ',';
	        // Example with a comma locale: -0.0001 has no comma, so it becomes -0,0001 before
	        // parsing.
	        if (_value1.indexOf(separador) < 0) _value1 = _value1.replace(outro, separador);
	        if (_value2.indexOf(separador) < 0) _value2 = _value2.replace(outro, separador);
	        double aDouble1 =  df.parse(_value1).doubleValue();
	        double aDouble2 =  df.parse(_value2).doubleValue();
	        double result = aDouble1 + aDouble2;
            
            return df.format(result).trim();
        } catch (ParseException e) {
            e.printStackTrace();
            // A value the mask cannot parse returns the exception message instead of a number.
            return e.getMessage();
        }
	}
	
	private String __evalVar(String variable) {
        String ret = variable;
		if(variable.indexOf("${") >= 0) {
			JMeterVariables vars = JMeterContextService.getContext().getVariables();
			ret = vars.get( variable );
		}		
		
		return ret;
    }

    /**
     * Parses strDate as dd/MM/yyyy, strNum as an int and strStepWeekend as a boolean, which is
     * true only for the text true in any case. It then gives calc the date and returns calc's
     * getDate result for the other two values.
     */
    public String getDate(String strDate, String strNum, String strStepWeekend)
			throws ParseException {
		
	    Date date = convertStrToDate(strDate.trim());
		int num = Integer.parseInt(strNum.trim());
		boolean stepWeekend = Boolean.parseBoolean(strStepWeekend.trim());
		calc.setDay(date);
		return calc.getDate(num, stepWeekend);
	}
	

	private Date convertStrToDate(String date) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		return format.parse(date);
	}

	@Override
	public String getReferenceKey() {
		return KEY;
	}

	@Override
	public void setParameters(Collection<CompoundVariable> parameters) throws InvalidVariableException {
		// One to eight parameters are accepted, since a quoted value split at its commas takes
		// more than one slot.
		checkParameterCount(parameters, 1, 8);
		values = parameters.toArray(new CompoundVariable[0]);
	}
	
	       
    
    /**
     * Sums 10124.9800 and -0.0001 with plain Double parsing, then prints 10124.9799 through the
     * ######.0000 mask, using the default locale's decimal separator.
     */
    public static void main(String[] args) {
        String string1 = "10124.9800";
        string1 = string1.replace(",", ".");
        String string2 = "-0.0001";
        string2 = string2.replace(",", ".");
        double aDouble1 = Double.parseDouble(string1);
        double aDouble2 = Double.parseDouble(string2);
        double result = aDouble1 + aDouble2;
        DecimalFormat df = new DecimalFormat("######.0000");
        System.out.println(df.format(result));
    }
}
