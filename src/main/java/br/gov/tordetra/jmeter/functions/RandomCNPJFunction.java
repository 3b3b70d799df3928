/*
 * JMeter function that builds a random 14-digit number from 12 random digits and two mod-11 check
 * digits. It returns that number and, when thread variables are available, also stores it under
 * the variable name given as its single parameter.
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
import org.apache.jmeter.threads.JMeterVariables;

public class RandomCNPJFunction extends AbstractFunction {

    private static final List<String> argumentDesc = new LinkedList<String>();

    private static final String KEY = "__randomCNPJ"; //$NON-NLS-1$
    
    private CompoundVariable[] values;

    /* (non-Javadoc)
     * @see org.apache.jmeter.functions.Function#getArgumentDesc()
     */
    public List<String> getArgumentDesc() {
        return argumentDesc;
    }

    /* (non-Javadoc)
     * @see org.apache.jmeter.functions.Function#execute(org.apache.jmeter.samplers.SampleResult, org.apache.jmeter.samplers.Sampler)
     */
    public String execute(SampleResult previousResult, Sampler currentSampler)
            throws InvalidVariableException {
        JMeterVariables vars = getVariables();
        String varName = values[0].execute();
        String cnpj = gerarCNPJ();
        
        // The generated value is returned whether or not it is stored.
        if(vars != null && varName != null) {
            vars.put(varName, cnpj);
        }
        
        return cnpj;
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
        checkParameterCount(parameters, 1, 1);
        values = parameters.toArray(new CompoundVariable[0]);
    }
    
    public String gerarCNPJ() {
    	StringBuffer cnpj = new StringBuffer();
        int numero;
        for (int i = 0; i < 12; i++) {
            // Each digit is 0 to 9, since Math.random() is always below 1.
            numero = (int) (Math.random() * 10) % 10;
            cnpj.append(numero);
        }
        // Calcula os 2 dígitos verificadores
        int[] peso1 = { 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };
        // peso1 weights the 12 random digits for the first check digit. peso2 has one more weight,
        // so the second sum also covers the first check digit.
        int[] peso2 = { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };
        Integer primDig, segDig;
        int soma = 0;
        int mod11;
        for (int i = 0; i < cnpj.length(); i++) {
            soma += Integer.parseInt(cnpj.substring(i, i + 1)) * peso1[i];
        }
        mod11 = (soma % 11);
        
        // A remainder of 0 or 1 gives digit 0, otherwise 11 minus the remainder, so each check
        // digit is 0 to 9. Example with twelve 1s: the first sum is 58, remainder 3, digit 8. The
        // second sum is 62 plus 8 times 2, which is 78, remainder 1, digit 0. The result is
        // 11111111111180.
        if (mod11 < 2) {
            primDig = new Integer(0);
        }else {
            primDig = new Integer(11 - mod11);
        }
        cnpj.append(primDig);
        
        soma = 0;
        for (int i = 0; i < cnpj.length(); i++) {
            soma += Integer.parseInt(cnpj.substring(i, i + 1)) * peso2[i];
        }
        mod11 = (soma % 11);
        
        if (mod11 < 2) {
            segDig = new Integer(0);
        }else {
            segDig = new Integer(11 - mod11);
        }
        cnpj.append(segDig);
        return cnpj.toString();
    }
}
