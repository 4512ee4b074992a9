/*
 * Unchecked business exception; MethodUtil.execute turns it, or a wrapped cause, into a failure
 * result that carries its message.
 */
package org.bribetec.exception;

/**
 * @title KnowException
 * @package org.bribetec.exception
 * @description 框架的业务异常类，执行Action时抛出该异常，其异常信息将作为处理结果返回
 */
public class KnowException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public KnowException(String message, Throwable cause) {
		super(message, cause);
	}

	public KnowException(String message) {
		super(message);
	}

}
