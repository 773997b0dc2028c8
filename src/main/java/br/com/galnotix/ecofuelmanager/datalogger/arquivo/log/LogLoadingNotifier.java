/*
 * Callback that lerArquivo polls for cancellation and sends read progress to.
 */
package br.com.galnotix.ecofuelmanager.datalogger.arquivo.log;

public interface LogLoadingNotifier {

	void nofity(long bytesLidos, long tamanhoTotal);
	boolean isCanceled();
	
}
