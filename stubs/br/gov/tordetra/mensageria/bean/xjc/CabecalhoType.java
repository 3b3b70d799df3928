/*
 * Stand-in (stubs/) da biblioteca de mensageria br.gov.tordetra.mensageria, que não é distribuída:
 * tipo JAXB escrito à mão, só com os membros que HornetQFunctions, ReceiverThread e ServicoAtivacaoHornetQ usam.
 */
package br.gov.tordetra.mensageria.bean.xjc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Cabeçalho comum a todas as mensagens.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cabecalho-type")
public class CabecalhoType {

	@XmlElement(name = "transacao-id")
	protected String transacaoId;
	@XmlElement(name = "servico-id")
	protected TransacaoServicoType servicoId;
	@XmlElement(name = "entidade-id-origem")
	protected String entidadeIdOrigem;
	@XmlElement(name = "canal-id-origem")
	protected TransacaoCanalOrigemType canalIdOrigem;
	@XmlElement(name = "data-hora-origem")
	protected XMLGregorianCalendar dataHoraOrigem;
	protected String contador;
	@XmlElement(name = "correlacao-id-origem")
	protected String correlacaoIdOrigem;

	public String getTransacaoId() { return transacaoId; }
	public void setTransacaoId(String value) { this.transacaoId = value; }
	public void setServicoId(TransacaoServicoType value) { this.servicoId = value; }
	public void setEntidadeIdOrigem(String value) { this.entidadeIdOrigem = value; }
	public void setCanalIdOrigem(TransacaoCanalOrigemType value) { this.canalIdOrigem = value; }
	public void setDataHoraOrigem(XMLGregorianCalendar value) { this.dataHoraOrigem = value; }
	public void setContador(String value) { this.contador = value; }
	public String getCorrelacaoIdOrigem() { return correlacaoIdOrigem; }
	public void setCorrelacaoIdOrigem(String value) { this.correlacaoIdOrigem = value; }
}
