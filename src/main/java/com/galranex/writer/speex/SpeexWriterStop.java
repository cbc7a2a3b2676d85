/*
 * Contract with one no-argument method, stop(), that returns nothing.
 */
package com.galranex.writer.speex;

public interface SpeexWriterStop {
	public void stop();
}
