/*
 * Loads and stores the datalogger configuration as XML through XStream, in the file that
 * GerenciadorConfiguracao names. Both lerArquivo and salvarArquivo build a fresh XStream and set
 * it up with mapearObjetos first. That way reads and writes share the same element names and
 * permitted types, and both use the Cp1252 charset.
 */
package br.com.galnotix.ecofuelmanager.datalogger.arquivo.config;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;

import com.thoughtworks.xstream.XStream;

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
import java.nio.charset.Charset;

public class ArquivoConfigDataloggerGravacao {
	
	public ArquivoConfigDatalogger lerArquivo() throws IOException {
		XStream xstream = new XStream();
		
		mapearObjetos(xstream);
		
		ArquivoConfigDatalogger configDatalogger;
		File arquivoConfig = getArquivoConfig();
		// A missing file is not an error: an empty configuration with default channel id 0 and no
		// channels is returned instead.
		if(arquivoConfig.exists()){
			// A malformed file, or a root element of another type, makes fromXML or the cast
			// throw; the reader is closed either way.
			try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(getArquivoConfig()), Charset.forName("Cp1252")))){
				configDatalogger = (ArquivoConfigDatalogger)xstream.fromXML(reader);
			}
		}else{
			configDatalogger = new ArquivoConfigDatalogger();
		}
		
		return configDatalogger;
	}
	
	public void salvarArquivo(ArquivoConfigDatalogger arquivoConfigDatalogger) throws IOException {
		XStream xstream = new XStream();
		
		mapearObjetos(xstream);
		
		// FileOutputStream creates or truncates the file before writing, so a failure inside toXML
		// can leave it partly written.
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getArquivoConfig()), Charset.forName("Cp1252")))){
			xstream.toXML(arquivoConfigDatalogger, writer);
		}
	}
	
	public File getArquivoConfig() throws IOException {
		return GerenciadorConfiguracao.getCurrentInstance().getArquivoConfigDatalogger(); 
	}
	
	/**
	 * Only the two listed types may be deserialized; the aliases give the element names
	 * configdatalogger and canal, and id for int values.
	 */
	private void mapearObjetos(XStream xstream){
		xstream.allowTypes(new Class[]{
				ArquivoConfigDatalogger.class, 
				Canal.class 
		});		
		xstream.alias("configdatalogger", ArquivoConfigDatalogger.class);
		xstream.alias("canal", Canal.class);
		xstream.alias("id", int.class);	
	}
}
