/*
 * Stand-in (stubs/) da biblioteca de mensageria br.gov.tordetra.mensageria, que não é distribuída.
 */
package br.gov.tordetra.mensageria.exception;

/**
 * Falha da própria biblioteca de mensageria (por exemplo, o contexto JAXB que não pôde ser criado).
 */
public class MensageriaException extends Exception {

	private static final long serialVersionUID = 1L;

	public MensageriaException(String message, Throwable cause) {
		super(message, cause);
	}
}
