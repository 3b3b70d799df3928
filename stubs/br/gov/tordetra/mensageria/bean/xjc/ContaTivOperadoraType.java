/*
 * Stand-in (stubs/) da biblioteca de mensageria br.gov.tordetra.mensageria, que não é distribuída:
 * tipo JAXB escrito à mão, só com os membros que HornetQFunctions, ReceiverThread e ServicoAtivacaoHornetQ usam.
 */
package br.gov.tordetra.mensageria.bean.xjc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conta-tiv-operadora-type")
public class ContaTivOperadoraType {

	@XmlElement(name = "cod-operadora")
	protected String codOperadora;
	@XmlElement(name = "id-conta")
	protected String idConta;

	public void setCodOperadora(String value) { this.codOperadora = value; }
	public void setIdConta(String value) { this.idConta = value; }
}
