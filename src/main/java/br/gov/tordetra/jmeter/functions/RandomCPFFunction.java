/*
 * JMeter function that builds a random 11-digit number from 9 random digits and two mod-11 check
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

public class RandomCPFFunction extends AbstractFunction {

    private static final List<String> argumentDesc = new LinkedList<String>();

    private static final String KEY = "__randomCPF"; //$NON-NLS-1$
    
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
        String cpf = gerarCPF();

        if(vars != null && varName != null) {
            vars.put(varName, cpf);
        }
        
        return cpf;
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
        // Exactly one parameter, the variable name, is accepted.
        checkParameterCount(parameters, 1, 1);
        values = parameters.toArray(new CompoundVariable[0]);
    }
    
    public String gerarCPF() {
        StringBuffer cpf = new StringBuffer();
        int numero;
        for (int i = 0; i < 9; i++) {
            // Gives 0 to 9 for each of the nine leading digits.
            numero = (int) (Math.random() * 10) % 10;
            cpf.append(numero);
        }
        // Calcula os 2 dígitos verificadores
        Integer primDig, segDig;
        int soma = 0, peso = 10;
        int mod11;
        // Weights run down from 10 to 2 over the nine digits. The second pass starts at 11, so its
        // ten weights end at 2 on the first check digit.
        for (int i = 0; i < cpf.length(); i++) {
            soma += Integer.parseInt(cpf.substring(i, i + 1)) * peso--;
        }
        mod11 = (soma % 11);
        
        // A remainder of 0 or 1 gives 0, otherwise 11 minus the remainder. Example with nine 1s:
        // the first sum is 54, remainder 10, digit 1. The second sum over ten 1s with weights 11
        // to 2 is 65, remainder 10, digit 1. The result is 11111111111.
        if (mod11 < 2) {
            primDig = new Integer(0);
        }else {
            primDig = new Integer(11 - mod11);
        }
        cpf.append(primDig);
        
        soma = 0;
        peso = 11;
        for (int i = 0; i < cpf.length(); i++) {
            soma += Integer.parseInt(cpf.substring(i, i + 1)) * peso--;
        }
        mod11 = (soma % 11);
        
        if (mod11 < 2) {
            segDig = new Integer(0);
        }else {
            segDig = new Integer(11 - mod11);
        }
        cpf.append(segDig);
        return cpf.toString();
    }

	public static void main(String[] args) {
		System.out.print("d");
	}

}
