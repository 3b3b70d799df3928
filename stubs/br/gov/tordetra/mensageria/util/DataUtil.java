/*
 * Stand-in (stubs/) da biblioteca de mensageria br.gov.tordetra.mensageria, que não é distribuída.
 */
package br.gov.tordetra.mensageria.util;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class DataUtil {

	/**
	 * Converte a data para o tipo xs:dateTime do JAXB.
	 */
	public static XMLGregorianCalendar getXMLGregorianCalendar(Date data) throws DatatypeConfigurationException {
		GregorianCalendar calendario = new GregorianCalendar();
		calendario.setTime(data);
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendario);
	}
}
