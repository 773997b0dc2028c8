/*
 * Converts a Log to and from the UTF-8 XML form held in LogArquivo, using an XStream set up by
 * mapearObjetos. Reading wraps the file reader so each read reports progress to a
 * LogLoadingNotifier. It stops with CancellationException once the notifier reports cancellation.
 * After parsing, the LogArquivo is copied into a new Log whose channel descriptions come from
 * CanalProvider. Saving does the reverse copy, then updates the given Log's summary and file path.
 */
package br.com.galnotix.ecofuelmanager.datalogger.arquivo.log;

import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;
import br.com.galnotix.ecofuelmanager.datalogger.data.CanalProvider;
import br.com.galnotix.ecofuelmanager.datalogger.data.ControleLargadaItem;
import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.Tag;
import br.com.galnotix.ecofuelmanager.datalogger.util.comparer.LogConfiguracaoComparer;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.DateConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

public class LogArquivoGravacao {

	public Log lerArquivo(File arq, final LogLoadingNotifier notifier) throws IOException {
		XStream xstream = new XStream();
		
		mapearObjetos(xstream);
		
		// Progress compares chars decoded so far against this byte length; for an all-ASCII file
		// of 1000 bytes the last notify before end of stream is 1000 of 1000.
		final long tamanhoArquivo=arq.length();
		InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(arq),"UTF-8"){
			private long readBytes=0;
			
			@Override
			public synchronized int read() throws IOException{
				// Checking before each read lets a cancel abort fromXML midway; the exception
				// leaves lerArquivo after the reader is closed.
				if(notifier.isCanceled()) throw new CancellationException();
				
				updateProgress(1);
		           return super.read();
		    }

			@Override
			public int read(char[] buffer) throws IOException {
				if(notifier.isCanceled()) throw new CancellationException();
				
				int bytes = super.read(buffer);	
				updateProgress(bytes);
				
				return bytes;
			}
			
			@Override
			public synchronized int read(char[] buffer, int offset, int length) throws IOException {
				if(notifier.isCanceled()) throw new CancellationException();
				
		        int bytes = super.read(buffer, offset, length);
		        updateProgress(bytes);
		        
		        return bytes;
			}
			
			@Override
			public synchronized long skip(long n) throws IOException {
				long bytes = super.skip(n);
				updateProgress(bytes);  
				
				return bytes;
			}
			
			// Keeps a running total and sends it with the file length, e.g. two reads of 8192
			// chars on a 20000-byte file notify 8192/20000, then 16384/20000.
			private void updateProgress(long bytesRead){
				readBytes+=bytesRead;
				notifier.nofity(readBytes,tamanhoArquivo);
			}
		};
		LogArquivo logArq;
		try (Reader reader=new BufferedReader(inputStreamReader)){
			logArq=(LogArquivo)xstream.fromXML(reader);
		}
		
		Log log = new Log();
		log.setInformacao(logArq.getInformacao());
		List<Tag> tags=new ArrayList<>();
		// A file with no tags yields an empty, modifiable list rather than null.
		if(logArq.getTags()!=null) tags.addAll(Arrays.asList(logArq.getTags()));
		log.setListaTags(tags);
		log.setAcompanharPonteiro(logArq.isAcompanharPonteiro());
		log.setEnderecoArquivo(arq.getAbsolutePath());
		
		List<DataCanal> lista = new ArrayList<>();
		CanalProvider provider = CanalProvider.getInstance();
		// getCanais is iterated without a null check, so the file needs a channel list.
		for(LogArquivoCanal arqCanal : logArq.getCanais()){
			DataCanal dataCanal=new DataCanal(arqCanal.getConfiguracaoCanal(),arqCanal.getValores());
			int idCanal=dataCanal.getCanal().getId();
			// The result of procurar is dereferenced without a check, so every stored id must be
			// known to the provider.
			Canal canalPadrao = provider.procurar(idCanal);
			//usa a descrição do canal padrão de mesmo id
			dataCanal.getCanal().setDescricao(canalPadrao.getDescricao());
			lista.add(dataCanal);
		}
		log.setListaDados(lista);
		
		// Runs last, once information, tags and channels are all set on the Log it receives.
		log.setResumo(LogConfiguracaoComparer.gerarTextoComparativo(log));
		
		return log;
	}
	
	public void salvarArquivo(Log log, File arq) throws IOException {
		LogArquivo logArq=new LogArquivo();
		logArq.setInformacao(log.getInformacao());
		// The array is sized to the list, so every tag is written in list order.
		logArq.setTags(log.getListaTags().toArray(new Tag[log.getListaTags().size()]));
		logArq.setAcompanharPonteiro(log.isAcompanharPonteiro());
		
		List<LogArquivoCanal> lista = new ArrayList<>();
		for(DataCanal dataCanal : log.getListaDados()){
			LogArquivoCanal arqCanal=new LogArquivoCanal();
			// Only configuration and values are stored; on reading, the description is replaced
			// from CanalProvider.
			arqCanal.setConfiguracaoCanal(dataCanal.getCanal());
			arqCanal.setValores(dataCanal.getValores());
			lista.add(arqCanal);
		}
		logArq.setCanais(lista);
		
		XStream xstream = new XStream();
		
		mapearObjetos(xstream);
		
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(arq), "UTF-8"))){
			xstream.toXML(logArq,writer);
		}
		
		// The in-memory summary and path change only after the write succeeds; an IOException
		// leaves them as they were.
		log.setResumo(LogConfiguracaoComparer.gerarTextoComparativo(log));
		
		log.setEnderecoArquivo(arq.getAbsolutePath());
	}
	
	/**
	 * allowTypes lists the types permitted on read, and the aliases set element names, with v for
	 * each float value. Dates are read and written as dd-MM-yyyy, with no alternative formats
	 * accepted.
	 */
	private void mapearObjetos(XStream xstream){
		xstream.allowTypes(new Class[]{
				LogArquivo.class, LogArquivoCanal.class, Tag.class, ControleLargadaItem.class, float.class
		});
		
		xstream.alias("log", LogArquivo.class);
		xstream.alias("canal", LogArquivoCanal.class);
		xstream.alias("tag", Tag.class);
		xstream.alias("controleLargadaItem", ControleLargadaItem.class);	
		xstream.alias("v", float.class);
		
		xstream.registerConverter(new DateConverter("dd-MM-yyyy", new String[]{}));
	}
	
}
