/*
 * Stand-in (stubs/) da biblioteca de mensageria br.gov.tordetra.mensageria, que não é distribuída:
 * tipo JAXB escrito à mão, só com os membros que HornetQFunctions, ReceiverThread e ServicoAtivacaoHornetQ usam.
 */
package br.gov.tordetra.mensageria.bean.xjc;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Serviço da mensagem (servico-id). No XML o valor é o próprio nome da constante.
 */
@XmlEnum
@XmlType(name = "transacao-servico-type")
public enum TransacaoServicoType {
	SOLICITAR_ATIVACAO, REPLY, RESPONDER_SOLICITACAO_ATIVACAO
}
