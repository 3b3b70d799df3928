/*
 * Stand-in (stubs/) da biblioteca de mensageria br.gov.tordetra.mensageria, que não é distribuída:
 * tipo JAXB escrito à mão, só com os membros que HornetQFunctions, ReceiverThread e ServicoAtivacaoHornetQ usam.
 */
package br.gov.tordetra.mensageria.bean.xjc;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Unidade da federação; no XML o valor é a sigla.
 */
@XmlEnum
@XmlType(name = "uf-type")
public enum UfType {
	AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA, PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, TO;

	/**
	 * @throws IllegalArgumentException se a sigla não for de uma UF
	 */
	public static UfType fromValue(String v) {
		return valueOf(v);
	}
}
