/*
 * Downloads one file over HTTP into a given folder on a Swing worker, publishing progress as a 0
 * to 100 percentage. Subclasses override informarDadosDownlaod, called on the worker thread once
 * the name and length are known, and processoFinalizado, which done calls with the cancel flag and
 * any stored error.
 */
package br.com.galnotix.ecofuelmanager.config.versao.download;

import br.com.galnotix.ecofuelmanager.erro.TrataErro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.swing.SwingWorker;

public class VersaoDownloadTask extends SwingWorker<Void, Void> {

	private static final int BUFFER_SIZE = 4096;
	private String downloadURL;
	private File arquivoDownload;
	private File dirSave;
	/**
	 * Stays null on success and after cancellation.
	 */
	private Exception erro = null;

	public VersaoDownloadTask(String downloadURL, File dirSalve) {
		this.downloadURL = downloadURL;
		this.dirSave = dirSalve;
	}

	@Override
	protected Void doInBackground() throws Exception {
		try {
			HTTPDownloadUtil util = new HTTPDownloadUtil();
			util.downloadFile(downloadURL);

			informarDadosDownlaod(util.getFileName(), util.getContentLength());

			arquivoDownload = new File(dirSave, util.getFileName());

			try (InputStream inputStream = util.getInputStream();
					FileOutputStream outputStream = new FileOutputStream(arquivoDownload)) {

			int bytesRead = -1;
			byte[] buffer = new byte[BUFFER_SIZE];
			long totalBytesRead = 0;
			int percentCompleted = 0;
			long fileSize = util.getContentLength();

			while ((bytesRead = inputStream.read(buffer)) != -1) {
				// On cancel the loop stops and the bytes written so far remain in the file.
				if (this.isCancelled()) {
					break;
				}
				outputStream.write(buffer, 0, bytesRead);
				totalBytesRead += bytesRead;
				// E.g. 2048 of 8192 bytes gives 25.
				percentCompleted = (int) (totalBytesRead * 100 / fileSize);

				Thread.sleep(2);
				setProgress(percentCompleted);
			}

			} finally {
				util.disconnect();
			}

		} catch (Exception ex) {
			// Cancelling with interrupt makes sleep throw; that exception is not recorded as an
			// error.
			if (!this.isCancelled()) {
				erro = ex;
				ex.printStackTrace();
				TrataErro.gravarLog(ex);
				setProgress(0);
			}
		}
		return null;
	}

	@Override
	protected void done() {
		processoFinalizado(this.isCancelled(), erro);
	}

	public void processoFinalizado(boolean cancelado, Exception erro){

	}

	public void informarDadosDownlaod(String nomeArquivo, int tamanhoBytes) {
	}

	public File getArquivoDownload() {
		return arquivoDownload;
	}

}
