package br.com.galnotix.ecofuelmanager.config.versao.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download at a time: downloadFile opens the connection, then the file name, size and stream
 * are read, and disconnect closes it.
 */
public class HTTPDownloadUtil {

	private HttpURLConnection httpConn;
	private String fileName;
	private int contentLength;
	private InputStream inputStream;

	/**
	 * The file name is the last part of the URL path. Any answer other than 200 throws, so no
	 * error page is ever saved as the file.
	 */
	public void downloadFile(String fileURL) throws IOException {
		URL url = new URL(fileURL);
		httpConn = (HttpURLConnection) url.openConnection();
		httpConn.addRequestProperty("User-Agent", "Mozilla/4.0");

		int responseCode = httpConn.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			httpConn.disconnect();
			throw new IOException(String.format("Arquivo não disponível para download. Resposta do servidor: HTTP %d", responseCode));
		}

		String path = url.getPath();
		fileName = path.substring(path.lastIndexOf('/') + 1);
		// -1 when the server sends no Content-Length.
		contentLength = httpConn.getContentLength();
		inputStream = httpConn.getInputStream();
	}

	public void disconnect() throws IOException {
		inputStream.close();
		httpConn.disconnect();
	}

	public String getFileName() {
		return fileName;
	}

	public int getContentLength() {
		return contentLength;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

}
