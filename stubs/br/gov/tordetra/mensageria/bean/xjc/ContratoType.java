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
@XmlType(name = "contrato-type")
public class ContratoType {

	@XmlElement(name = "contrato-numero")
	protected String contratoNumero;
	@XmlElement(name = "contrato-servico")
	protected String contratoServico;
	@XmlElement(name = "contrato-documento-estadual")
	protected String contratoDocumentoEstadual;
	@XmlElement(name = "contrato-orgao-estadual")
	protected String contratoOrgaoEstadual;

	public void setContratoNumero(String value) { this.contratoNumero = value; }
	public void setContratoServico(String value) { this.contratoServico = value; }
	public void setContratoDocumentoEstadual(String value) { this.contratoDocumentoEstadual = value; }
	public void setContratoOrgaoEstadual(String value) { this.contratoOrgaoEstadual = value; }
}
