/*
 * Runs one request-and-reply exchange per JMeter sample over a HornetQ queue, through the shared
 * Manager instance. runTest reads its parameters and registers itself and the JMeter thread with
 * the Manager under the queue and transaction id. It then sends a message built by
 * HornetQFunctions and polls the done flag until finishRequest sets it or the timeout passes.
 * While runTest waits, other code reaches the flag, the timeout mark and the current SampleResult
 * through finishRequest, isExceptionTimeout and getSampleResult. Each of the three ways out of the
 * try calls unsubscribe for the transaction, and teardownTest later removes the thread
 * registration.
 */
package br.gov.tordetra.jmeter.sample;

import br.gov.tordetra.jmeter.sample.hornetq.HornetQFunctions;
import br.gov.tordetra.jmeter.sample.hornetq.Manager;

import java.util.GregorianCalendar;
import java.util.concurrent.TimeoutException;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.log4j.Logger;

public class HornetQRequest extends AbstractJavaSamplerClient {
    private static Logger log = Logger.getLogger(HornetQRequest.class);
    
    /**
     * Keys of the sampler parameters; getDefaultParameters lists them and setupValues reads them
     * back by the same strings.
     */
    private static final String HOST_NAME = "HOST_NAME";
    private static final String QUEUE_NAME = "QUEUE_NAME";
    private static final String PORT = "PORT";
    private static final String TIMEOUT = "TIMEOUT";
    private static final String TRANSACTIONID = "TRANSACTIONID";

    private static final String TIV = "TIV";
    private static final String THREADNAME = "THREADNAME";
    private static final String SIMRAV = "SIMRAV";
    private static final String VIN = "VIN";
    private static final String PLACA = "PLACA";
    private static final String RENAVAM = "RENAVAM";
    private static final String UF = "UF";
    private static final String PROPRIETARIO = "PROPRIETARIO";
    private static final String CPFCNPJ = "CPFCNPJ";
    private static final String UFPROPRIETARIO = "UFPROPRIETARIO";
    private static final String CEP = "CEP";
    private static final String MUNICIPIO = "MUNICIPIO";
    private static final String CHASSI = "CHASSI";
    
    private static final String WAITRESPOSTA = "WAITRESPOSTA";
    private static final String GENERATEINVALIDMESSAGE = "GENERATEINVALIDMESSAGE";

    /**
     * Per-iteration copies of the parameters, overwritten by setupValues at the start of every
     * runTest; teardownTest reads the values left by the last iteration.
     */
    private String hostName;
    private String nameQUEUE;
    private String port;
    
    private String transactionid;
    
    private String tiv;
    private String threadName;
    /**
     * Wait limit in milliseconds, compared in runTest against elapsed wall-clock milliseconds.
     */
    private Long timeout;
    private String simrav;
    private String vin;
    private String placa;
    private String renavam;
    private String uf;
    private String proprietario;
    private String cpfCnpj;
    private String ufProprietario;
    private String cep;
    private String municipio;
    private String chassi;
    
    private boolean waitResposta;
    private boolean exceptionTimeout;
    private boolean generateInvalidMessage;
    
    /**
     * Result of the iteration in progress, replaced at each runTest through setSampleResult.
     */
    private SampleResult sampleResult;
    /**
     * Volatile, so a write by finishRequest from another thread is seen by the polling loop in
     * runTest.
     */
    private volatile boolean done = false;

    public SampleResult runTest(JavaSamplerContext context) {
        log.debug("---------------------------------------- INICIOU O TESTE ----------------------------------------");
        // Runs before the try, so a TIMEOUT that cannot be parsed ends runTest with an exception
        // rather than a failed sample.
        setupValues(context);
        // Reset before subscribing, so a finishRequest or a timeout from the previous iteration
        // cannot end or mark this wait.
        setDone(false);
        exceptionTimeout = false;
        
        SampleResult sample = new SampleResult();
        setSampleResult(sample);
        // The Manager is a single shared instance; host and port are set on it again before each
        // subscribe.
        Manager manager = Manager.getInstance();
        
        try {
            manager.setHostName(hostName);
            manager.setPort(port);
            // The sampler is registered under the queue and transaction id before the message is
            // sent, so it is already subscribed when any answer to this transaction can arrive.
            manager.subscribe(this, nameQUEUE, transactionid, waitResposta);
            manager.subscribeJMeterThread(nameQUEUE, threadName);
            
            log.debug("TIV: "+ tiv +" | Transaction-id: "+ transactionid +" | Starting iteration...");

            String message = HornetQFunctions.generateRequestMessage(tiv, transactionid, simrav, vin, placa, renavam, uf, proprietario, cpfCnpj, ufProprietario, cep, municipio, chassi, generateInvalidMessage);
            // The generated message is kept as sampler data; a later failure replaces it with the
            // error message in the Throwable catch.
            sampleResult.setSamplerData(message);
            
            // Timing starts before the send, so the sample covers both the send and the wait for
            // the answer.
            sampleResult.sampleStart();
            sampleResult.setDataType(SampleResult.TEXT);
            manager.sendRequestMessage(hostName, port, nameQUEUE, message, transactionid);
            
            // The clock starts after the send. Example: with timeout 60000 the loop throws once
            // more than 60000 ms have passed; since it sleeps 100 ms between checks, the timeout
            // is noticed up to about 100 ms late.
            long startedTime = GregorianCalendar.getInstance().getTimeInMillis();
            while (!isDone()) {
                if (GregorianCalendar.getInstance().getTimeInMillis() - startedTime > timeout) {
                    throw new TimeoutException();
                }
                // An InterruptedException from the sleep falls into the Throwable catch and
                // becomes a 500 result.
                Thread.sleep(100);
            }
            
            log.debug("TIV: "+ tiv +" | Transaction-id: "+ transactionid +" | Ending hornetq request...");
            // On success the transaction is unsubscribed here, on timeout and error in the catches
            // below.
            manager.unsubscribe(nameQUEUE, transactionid);
            
            // Mantém a falha marcada por ReceiverThread.notifyRequests (retorno diferente de 000).
            if (sampleResult.isSuccessful()) {
                sampleResult.setResponseOK();
                sampleResult.setResponseCodeOK();
            }
            log.info("TIV: "+ tiv +" | Transaction-id: "+ transactionid +" | Iteration test finalized");
        } catch (TimeoutException e) {
            // Stays true until the next runTest clears it.
            exceptionTimeout = true;
            sampleResult.setResponseData(("Tempo superior ao timeout de " + timeout + "m").getBytes());
            sampleResult.setSuccessful(false);
            sampleResult.setResponseCode("408");
            sampleResult.sampleEnd();
            // A transação sai da lista, para que o reply ou a resposta atrasados não cheguem ao
            // próximo sample; a thread do JMeter é registrada de novo.
            manager.unsubscribe(nameQUEUE, transactionid);
            manager.subscribeJMeterThread(nameQUEUE, threadName);
        } catch (Throwable e) {
            sampleResult.setSamplerData(e.getMessage());
            setError(sampleResult, e);
            log.error("Erro no request do JMeter.", e);
            // A amostra que falhou também é encerrada, contada do erro se ainda não tinha começado,
            // e a transação sai da lista.
            if (sampleResult.getStartTime() == 0) {
                sampleResult.sampleStart();
            }
            sampleResult.sampleEnd();
            manager.unsubscribe(nameQUEUE, transactionid);
        }
        return sampleResult;
    }
    
    /**
     * Sets the flag that the runTest loop polls, so the wait ends at its next check.
     */
    public void finishRequest() {
        this.setDone(true);
    }

    /**
     * Removes this JMeter thread's registration from the Manager using the queue and thread name
     * left by the last runTest; a failure is written into that iteration's result.
     */
    public void teardownTest(JavaSamplerContext context) {
        try {
            Manager.getInstance().unsubscribeJMeterThread(nameQUEUE, threadName);
            log.info("TIV: "+ tiv +" | Finalizou a thread [" + threadName + "].");
        } catch (Exception e) {
            setError(sampleResult, e);
            log.error("Erro na finalização da request do JMeter.", e);
        }
    }

    /**
     * Values in ${...} are JMeter expressions resolved per iteration: TRANSACTIONID joins a
     * millisecond timestamp with the RANDOM variable, and THREADNAME takes the thread number.
     * TIMEOUT is in milliseconds.
     */
    public Arguments getDefaultParameters() {
        Arguments params = new Arguments();
        params.addArgument(HOST_NAME, "10.15.1.73");
        params.addArgument(QUEUE_NAME, "${CSV_QUEUE_NAME}");
        params.addArgument(PORT, "5445");
        params.addArgument(TRANSACTIONID, "${__time(yyMMddHHmmssSSS)}${RANDOM}");
        
        params.addArgument(TIV, "TV001");
        params.addArgument(THREADNAME, "${__threadNum()}");
        params.addArgument(TIMEOUT, "60000");
        params.addArgument(SIMRAV, "");
        params.addArgument(VIN, "");
        params.addArgument(PLACA, "");
        params.addArgument(RENAVAM, "");
        params.addArgument(UF, "");
        params.addArgument(PROPRIETARIO, "");
        params.addArgument(CPFCNPJ, "");
        params.addArgument(UFPROPRIETARIO, "");
        params.addArgument(CEP, "");
        params.addArgument(MUNICIPIO, "");
        params.addArgument(CHASSI, "");
        
        params.addArgument(WAITRESPOSTA, "true");
        params.addArgument(GENERATEINVALIDMESSAGE, "false");
        return params;
    }

    /**
     * Fills a failed result with code 500; the response data is the error's message, or the error
     * itself when it has no message.
     */
    private void setError(SampleResult sampleResult, Throwable error) {
        sampleResult.setSuccessful(false);
        sampleResult.setResponseCode("500");
        // A null error gets a fixed text and a log entry instead of an error message.
        if (error == null) {
            String msg = "Mensagem não enviada, causa nao detectada.";
            sampleResult.setResponseData(msg.getBytes());
            getLogger().error("Mensagem não enviada, causa nao detectada.", error);
        } else {
            sampleResult.setResponseData((error.getMessage() != null ? error.getMessage() : error.toString()).getBytes());
        }
    }

    /**
     * Boolean.parseBoolean is true only for the text true in any letter case, so an empty or
     * missing WAITRESPOSTA or GENERATEINVALIDMESSAGE means false; trim lets TIMEOUT carry
     * surrounding spaces.
     */
    private void setupValues(JavaSamplerContext context) {
        hostName = context.getParameter(HOST_NAME);
        nameQUEUE = context.getParameter(QUEUE_NAME);
        port = context.getParameter(PORT);
        transactionid = context.getParameter(TRANSACTIONID);
        
        tiv = context.getParameter(TIV);
        threadName = context.getParameter(THREADNAME);
        timeout = Long.parseLong(context.getParameter(TIMEOUT).trim());
        
        simrav = context.getParameter(SIMRAV);
        vin = context.getParameter(VIN);
        placa = context.getParameter(PLACA);
        renavam = context.getParameter(RENAVAM);
        uf = context.getParameter(UF);
        proprietario = context.getParameter(PROPRIETARIO);
        cpfCnpj = context.getParameter(CPFCNPJ);
        ufProprietario = context.getParameter(UFPROPRIETARIO);
        cep = context.getParameter(CEP);
        municipio = context.getParameter(MUNICIPIO);
        chassi = context.getParameter(CHASSI);
        
        waitResposta = Boolean.parseBoolean(context.getParameter(WAITRESPOSTA));
        generateInvalidMessage = Boolean.parseBoolean(context.getParameter(GENERATEINVALIDMESSAGE));
    }
    
    /**
     * Runs one iteration outside JMeter with an empty argument set, so no parameter has a value.
     */
    public static void main(String[] args) {
        HornetQRequest req = new HornetQRequest();
        req.runTest(new JavaSamplerContext(new Arguments()));
    }

    public boolean isDone() {
        return done;
    }

    private void setDone(boolean done) {
        this.done = done;
    }

    public void setSampleResult(SampleResult sampleResult) {
        this.sampleResult = sampleResult;
    }

    public SampleResult getSampleResult() {
        return sampleResult;
    }
    
    /**
     * True when the latest runTest ended in its timeout branch.
     */
    public boolean isExceptionTimeout(){
        return exceptionTimeout;
    }
}
