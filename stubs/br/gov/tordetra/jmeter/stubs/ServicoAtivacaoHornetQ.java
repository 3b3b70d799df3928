/*
 * Stand-in (stubs/) do broker HornetQ e do serviço de ativação que fica do outro lado das filas do
 * HornetQRequest; substitui o servidor HornetQ do ambiente e esse serviço, que não podem ser obtidos.
 * Sobe um HornetQ 2.1.2 real em processo (porta Netty dada), cria as filas <nome>_InputQueue e
 * <nome>_OutputQueue de cada nome dado e responde cada mensagem de <nome>_InputQueue em <nome>_OutputQueue:
 * - um solicitar-ativacao: um reply (retorno 000) e depois um responder-solicitacao-ativacao, os dois com
 *   correlacao-id-origem = transacao-id do pedido;
 * - uma mensagem que não se converte: um reply com retorno 999, sem correlacao-id-origem, e o texto
 *   recebido em mensagem-original.
 * Uso: ServicoAtivacaoHornetQ <host> <porta> <fila> [<fila> ...]
 */
package br.gov.tordetra.jmeter.stubs;

import br.gov.tordetra.mensageria.bean.xjc.CabecalhoType;
import br.gov.tordetra.mensageria.bean.xjc.Reply;
import br.gov.tordetra.mensageria.bean.xjc.ResponderSolicitacaoAtivacao;
import br.gov.tordetra.mensageria.bean.xjc.RetornoType;
import br.gov.tordetra.mensageria.bean.xjc.SolicitarAtivacao;
import br.gov.tordetra.mensageria.bean.xjc.TransacaoServicoType;
import br.gov.tordetra.mensageria.util.DataUtil;
import br.gov.tordetra.mensageria.util.XmlBind;
import br.gov.tordetra.mensageria.util.XmlFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.xml.bind.JAXBException;

import org.apache.jorphan.logging.LoggingManager;
import org.apache.log.Logger;
import org.hornetq.api.core.SimpleString;
import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.api.jms.HornetQJMSClient;
import org.hornetq.core.config.impl.ConfigurationImpl;
import org.hornetq.core.remoting.impl.netty.NettyAcceptorFactory;
import org.hornetq.core.remoting.impl.netty.NettyConnectorFactory;
import org.hornetq.core.server.HornetQServer;
import org.hornetq.core.server.HornetQServers;

public class ServicoAtivacaoHornetQ {

	private static final Logger log = LoggingManager.getLoggerForClass();

	private final HornetQServer server;
	private final Connection conexao;

	private ServicoAtivacaoHornetQ(String host, String porta, String... filas) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("host", host);
		params.put("port", porta);

		ConfigurationImpl config = new ConfigurationImpl();
		config.setPersistenceEnabled(false);
		config.setSecurityEnabled(false);
		config.setJMXManagementEnabled(false);
		config.getAcceptorConfigurations().add(new TransportConfiguration(NettyAcceptorFactory.class.getName(), params));
		server = HornetQServers.newHornetQServer(config);
		server.start();

		// O HornetQ 2.1 não cria a fila quando recebe uma mensagem para ela: cada fila JMS é criada aqui.
		for (String fila : filas) {
			for (String nome : new String[] { fila + "_InputQueue", fila + "_OutputQueue" }) {
				SimpleString endereco = new SimpleString("jms.queue." + nome);
				server.deployQueue(endereco, endereco, null, false, false);
			}
		}

		// O serviço é um cliente JMS comum do broker; uma sessão por fila, que atende uma mensagem por vez.
		conexao = HornetQJMSClient.createConnectionFactory(
				new TransportConfiguration(NettyConnectorFactory.class.getName(), params)).createConnection();
		for (String fila : filas) {
			final Session sessao = conexao.createSession(false, Session.AUTO_ACKNOWLEDGE);
			final MessageProducer produtor = sessao.createProducer(HornetQJMSClient.createQueue(fila + "_OutputQueue"));
			sessao.createConsumer(HornetQJMSClient.createQueue(fila + "_InputQueue"))
					.setMessageListener(mensagem -> responder(sessao, produtor, mensagem));
		}
		conexao.start();
		log.info("HornetQ em " + host + ":" + porta + ", serviço de ativação atendendo as filas " + String.join(", ", filas));
	}

	/**
	 * Sobe o broker e o serviço de ativação.
	 */
	public static ServicoAtivacaoHornetQ iniciar(String host, String porta, String... filas) throws Exception {
		return new ServicoAtivacaoHornetQ(host, porta, filas);
	}

	public void parar() throws Exception {
		conexao.close();
		server.stop();
	}

	private void responder(Session sessao, MessageProducer produtor, Message mensagem) {
		try {
			String texto = ((TextMessage) mensagem).getText();
			XmlBind bind = XmlFactory.getBind();
			SolicitarAtivacao solicitacao = null;
			try {
				solicitacao = (SolicitarAtivacao) bind.toObject(texto);
			} catch (JAXBException e) {
				log.info("Mensagem inválida recebida: " + e);
			} catch (ClassCastException e) {
				log.info("Mensagem que não é um solicitar-ativacao recebida: " + e);
			}

			String transacaoId = solicitacao == null ? null : solicitacao.getCabecalho().getTransacaoId();
			Reply reply = new Reply();
			reply.setCabecalho(cabecalho(TransacaoServicoType.REPLY, transacaoId));
			reply.setCorpo(new Reply.Corpo());
			reply.getCorpo().setRetorno(new RetornoType());
			if (solicitacao == null) {
				reply.getCorpo().getRetorno().setCodigo("999");
				reply.getCorpo().getRetorno().setMensagemOriginal(texto);
			} else {
				reply.getCorpo().getRetorno().setCodigo("000");
			}
			produtor.send(sessao.createTextMessage(bind.toXml(reply)));

			if (solicitacao != null) {
				ResponderSolicitacaoAtivacao resposta = new ResponderSolicitacaoAtivacao();
				resposta.setCabecalho(cabecalho(TransacaoServicoType.RESPONDER_SOLICITACAO_ATIVACAO, transacaoId));
				resposta.setCorpo(new ResponderSolicitacaoAtivacao.Corpo());
				resposta.getCorpo().setRetorno(new RetornoType());
				resposta.getCorpo().getRetorno().setCodigo("000");
				produtor.send(sessao.createTextMessage(bind.toXml(resposta)));
			}
			log.info("Respondida a transação " + transacaoId);
		} catch (Exception e) {
			log.error("Erro ao responder a mensagem.", e);
		}
	}

	private static CabecalhoType cabecalho(TransacaoServicoType servico, String correlacaoIdOrigem) throws Exception {
		CabecalhoType cabecalho = new CabecalhoType();
		cabecalho.setTransacaoId(UUID.randomUUID().toString());
		cabecalho.setServicoId(servico);
		cabecalho.setDataHoraOrigem(DataUtil.getXMLGregorianCalendar(new Date()));
		cabecalho.setCorrelacaoIdOrigem(correlacaoIdOrigem);
		return cabecalho;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("Uso: ServicoAtivacaoHornetQ <host> <porta> <fila> [<fila> ...]");
			System.exit(1);
		}
		String[] filas = new String[args.length - 2];
		System.arraycopy(args, 2, filas, 0, filas.length);
		iniciar(args[0], args[1], filas);
		// Fica no ar até o processo ser encerrado (Ctrl+C).
		Thread.currentThread().join();
	}
}
