/*
 * Unchecked exception that carries only a detail message, so callers need not declare it.
 */
package com.snail.statistic.update;

/**
 * <p>Project: SnailStatisticTool</p>
 */
public class FileNotValidException extends RuntimeException{

	public FileNotValidException(String detailMessage) {
		super(detailMessage);
	}

	private static final long serialVersionUID = 1L;

}
