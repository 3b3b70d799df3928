package br.gov.tordetra.jmeter.sample.hornetq;

import br.gov.tordetra.jmeter.sample.HornetQRequest;
import br.gov.tordetra.mensageria.bean.xjc.Reply;
import br.gov.tordetra.mensageria.bean.xjc.ResponderSolicitacaoAtivacao;
import br.gov.tordetra.mensageria.exception.MensageriaException;
import br.gov.tordetra.mensageria.util.XmlBind;
import br.gov.tordetra.mensageria.util.XmlFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.xml.bind.JAXBException;

import org.apache.jmeter.samplers.SampleResult;
import org.apache.log4j.Logger;

/**
 * Consumes one tiv's output queue and completes the matching HornetQRequest, keyed by transaction
 * id. requestList is read and written under this object's lock.
 */
public class ReceiverThread extends Thread {
	
	private static Logger log = Logger.getLogger(ReceiverThread.class);
	
	private Map<String, HornetQRequest> requestList; // Lista com as request de envio para o HornetQ.
	
	private String tiv; // TIV com a qual esta Thread está trabalhando
	private Connection connection; // Conexão do HonertQ
	private Session session; // Session do HornetQ.
	private Queue outputQueue; // Fila de saida.
	
	private List<String> jmeterThreadList;
	
	private boolean done; // Flag que controla o funcionamento da THREAD.
	
	private boolean waitResposta; // Flag para aguardar o recebimento da resposta
	
	/**
	 * Construtor padrão da THREAD.
	 * 
	 * @param connection
	 * @param session
	 * @param outputQueue
	 * @param tiv
	 * @param waitResposta
	 */
	public ReceiverThread(Connection connection, Session session,
			Queue outputQueue, String tiv, boolean waitResposta) {
		// Cria as listas.
		requestList = new HashMap<String, HornetQRequest>();
		jmeterThreadList = new ArrayList<String>();
		
		this.setConnection(connection);
		this.setSession(session);
		this.setOutputQueue(outputQueue);
		this.setTiv(tiv);
		this.setWaitResposta(waitResposta);
	}

	/*
	 * Método de execução da THREAD.
	 */
	public void run() {
		// The loop checks its exit condition only after each message arrives, because receive()
		// blocks with no timeout. A thread whose JMeter threads have all left keeps waiting until
		// one more message comes in.
		Message msg;
		try {
			// Coloca a thread em funcionamento.
			setDone(false);
			
			log.debug("TIV: " + getTiv() + " | Colocou a thread de recebimento para rodar!");
			
			// Cria um consumer para recebimento das mensagens
			MessageConsumer consumer = session.createConsumer(getOutputQueue());
			
			// Start fará com que comecemos a receber mensagens.
			getConnection().start();
			
			// Enquanto não for pra parar a THREAD...
			while(!isDone()) {
				// Recebe a mensagem.
				msg = consumer.receive();
				
				if (msg != null && (msg instanceof TextMessage)) {
					
					String valor = ((TextMessage) msg).getText();
					
					// Obtém o binder XML
					XmlBind xmlBind = XmlFactory.getBind();
					// Messages are told apart by substring matching on the raw XML, not by parsing
					// first.
					if (valor.contains("REPLY_SOLICITAR_ATIVACAO")
							|| valor.contains("<servico-id>REPLY</servico-id>")) {
						Reply reply = (Reply) xmlBind.toObject(valor);
						
						String transID = reply.getCabecalho().getCorrelacaoIdOrigem();
						log.debug("TRANS ID ANTIGO: " + transID);

						// When the reply carries no correlation id, the id is taken from the
						// <transacao-id> element in the echoed original message. If that tag is
						// missing, substring throws, the error is logged, and transID stays as it
						// was.
						if (transID == null || transID.equals("") || transID.isEmpty()) {
							log.debug("TRANS ID NOVO ENTRO");
							try {
								String mensagemRetorno = reply.getCorpo().getRetorno().getMensagemOriginal();
								int indexStart = mensagemRetorno.indexOf("<transacao-id>") + "<transacao-id>".length();
								int indexEnd = mensagemRetorno.indexOf("</transacao-id>");
								transID = mensagemRetorno.substring(indexStart, indexEnd);
							} catch (Exception e) {
								log.error("Erro no parse do transacao-id.", e);
							}
						}
						
						// The log shows the header correlation id, not the transID that may have
						// been worked out above.
						log.debug("TIV: " + getTiv()
								+ " | Transaction-id:" + reply.getCabecalho().getCorrelacaoIdOrigem()
								+ " | REPLY recebido, aguardando a resposta"
								+ " | Retorno:" + reply.getCorpo().getRetorno().getCodigo());
						
						// Any return code other than "000" ends the request as a failed final
						// response. A null code is treated like "000", meaning an intermediate
						// reply that succeeded.
						if (reply.getCorpo().getRetorno().getCodigo() != null
								&& !reply.getCorpo().getRetorno().getCodigo().equals("000")) { // <retorno> diferente de 000
							
							log.debug("Finalizando chamada com erro... Codigo de retorno: " + reply.getCorpo().getRetorno().getCodigo());
							notifyRequests(transID,
									valor,
									true, // response
									false, // success
									waitResposta);
						} else {
							// Notifica a(s) request(s) da(s) transaction-id(s)
							// ocorrencia(s).
							// ---------------------------------
							// NOTA: MULTIPLAS transaction-id(s) possiveis porque pode
							// haver MULTIPLAS threads(s) disparando requisições em
							// paralelo.
							notifyRequests(transID,
									valor,
									false, // !response
									true, // success
									waitResposta);
						}
						
					} else if (valor.contains("RESPONDER_SOLICITACAO_ATIVACAO")) {
						// Faz unmarshall do retorno que veio
						ResponderSolicitacaoAtivacao resposta = (ResponderSolicitacaoAtivacao) xmlBind.toObject(valor);
						notifyRequests(resposta.getCabecalho().getCorrelacaoIdOrigem(),
								valor,
								true, // response
								true, // success
								waitResposta);
						
					} else {
						log.error("TIV: " + getTiv() + " | Mensagem não esperada na fila de saída. Mensagem: " + valor);
					}
				}
				
				// Verifica se ainda existem TESTs executando, caso não tenha mais não faz sentido 
				if (getJmeterThreadList().size() == 0) {
					log.debug("TIV: " + getTiv() + " | Recebeu uma mensagem e MANDOU parar a thread.");
					
					setDone(true);
				}
			}
			
			log.debug("TIV: " + getTiv() + " | A thread de recebimento de mensagens parou.");
			
		} catch (MensageriaException e) {
			log.error("Thread de recebimento de mensagens do HornetQ.", e);
		} catch (JAXBException e) {
			log.error("Thread de recebimento de mensagens do HornetQ.", e);
		} catch (JMSException e) {
			log.error("Thread de recebimento de mensagens do HornetQ.", e);
		} finally {
			// Also after an error: removes this tiv's entries from the Manager, so the next
			// subscribe for the tiv creates a new connection, session and receiver, and closes
			// this connection, so that its consumer takes no more messages from the queue.
			Manager.getInstance().clearTiv(getTiv());
			try {
				getConnection().close();
			} catch (JMSException e) {
				log.error("Thread de recebimento de mensagens do HornetQ.", e);
			}
		}
	}
	
	
	/**
	 * Subscreve a request na lista da THREAD.
	 * 
	 * @param transactionid
	 * @param requestJMeter
	 */
	public synchronized void subscribe(String transactionid, HornetQRequest requestJMeter) {
		if (!getRequestList().containsKey(transactionid)) {
			getRequestList().put(transactionid, requestJMeter);
		}
	}
	
	
	/**
	 * Remove o subscribe.
	 * 
	 * @param transactionid
	 */
	public synchronized void unsubscribe(String transactionid) {
		if(getRequestList().containsKey(transactionid)) {
			getRequestList().remove(transactionid);
		}
	}
	
	
	/**
	 * Notifica as request that receives messages.
	 * 
	 * @param transactionid
	 * @param xmlResponse
	 * @param response
	 * @param success
	 * @param waitResposta
	 */
	private synchronized void notifyRequests(String transactionid, String xmlResponse,
			boolean response, boolean success, boolean waitResposta) {
		HornetQRequest request = getRequestList().get(transactionid);
		
		if (request != null) {
			// A request that has already timed out is just finished; its SampleResult is left
			// unchanged.
			if (request.isExceptionTimeout()) {
				request.finishRequest();
				
				log.info("TIV: " + getTiv() + " | Transaction-id: " + transactionid + " | Request concluido por timeout");
				return;
			}
			
			// verifica se é a resposta da transação ou é o reply
			if (response) {
				request.getSampleResult().setResponseMessage("Resposta do hornet: \r\n" + xmlResponse);
				request.getSampleResult().setResponseData(xmlResponse.getBytes());
				request.getSampleResult().setSuccessful(success);
				// Notifica.
				request.getSampleResult().sampleEnd();
				
				// Finaliza a requisição
				request.finishRequest();
				
				log.debug("TIV: " + getTiv() + " | Transaction-id: "+ transactionid + " | A request foi avisada do recebimento.");
			} else
				if (waitResposta) { // verifica se é uma trasacao síncrona
					// cria uma subrequest
					SampleResult subResult = new SampleResult();
					subResult.setResponseMessage("Resposta do hornet: \r\n" + xmlResponse);
					subResult.setResponseData(xmlResponse.getBytes());
					subResult.setSampleLabel("reply");
					subResult.setResponseOK();
					subResult.setDataType("text");
					subResult.setSuccessful(success);
					subResult.setResponseCodeOK();
					
					request.getSampleResult().addSubResult(subResult);
				} else {
					request.getSampleResult().setResponseMessage("Resposta do hornet: \r\n" + xmlResponse);
					request.getSampleResult().setSampleLabel("reply");
					request.getSampleResult().setResponseData(xmlResponse.getBytes());
					request.getSampleResult().setSuccessful(success);
					// Notifica.
					request.getSampleResult().sampleEnd();
					
					// Finaliza a requisição e tira a transação da lista: a resposta que vem depois
					// não chega mais a este sample.
					request.finishRequest();
					unsubscribe(transactionid);
				}
			
		} else {
			log.info("TIV: " + getTiv() + " | Transaction-id: " + transactionid
					+ " | Não exite request enviada para esta transaction-id, provavelmente ela deva ser de um teste passado!");
		}
		
	}
	
	
	/*
	 * SETTER/GETTER
	 */


	/**
	 * @return the requestList
	 */
	public Map<String, HornetQRequest> getRequestList() {
		return requestList;
	}


	/**
	 * @return the tiv
	 */
	private String getTiv() {
		return tiv;
	}

	/**
	 * @param tiv the tiv to set
	 */
	private void setTiv(String tiv) {
		this.tiv = tiv;
	}


	/**
	 * @return the connection
	 */
	public Connection getConnection() {
		return connection;
	}


	/**
	 * @param connection the connection to set
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}


	/**
	 * @param session the session to set
	 */
	private void setSession(Session session) {
		this.session = session;
	}


	/**
	 * @return the outputQueue
	 */
	private Queue getOutputQueue() {
		return outputQueue;
	}


	/**
	 * @param outputQueue the outputQueue to set
	 */
	private void setOutputQueue(Queue outputQueue) {
		this.outputQueue = outputQueue;
	}

	/**
	 * @return the done
	 */
	public boolean isDone() {
		return done;
	}


	/**
	 * @param done the done to set
	 */
	public void setDone(boolean done) {
		this.done = done;
	}

	/**
	 * @return the jmeterThreadList
	 */
	public List<String> getJmeterThreadList() {
		return jmeterThreadList;
	}

	public boolean isWaitResposta() {
		return waitResposta;
	}

	public void setWaitResposta(boolean waitResposta) {
		this.waitResposta = waitResposta;
	}
	
}
