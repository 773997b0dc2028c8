/*
 * Loads and saves the e-mail sending data as XML through XStream, in the Cp1252 charset, at the
 * file path supplied by GerenciadorConfiguracao. Reading and writing both go through
 * mapearObjetos, so both sides use the same alias and type permission.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.email.config;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;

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

public class DadosEnviarPorEmailGravacao {

	public DadosEnviarPorEmail lerArquivo() throws IOException {
		XStream xstream = new XStream();
		mapearObjetos(xstream);
		
		DadosEnviarPorEmail dados;
		File arquivoConfig = getArquivoConfig();
		// When no file exists yet, a fresh default DadosEnviarPorEmail is returned instead of
		// failing, so the first run works before anything has been saved.
		if (arquivoConfig.exists()) {
			// The charset must match the one in salvarArquivo, or non-ASCII text written by one
			// would be misread by the other.
			try (Reader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(getArquivoConfig()), Charset.forName("Cp1252")))) {
				dados = (DadosEnviarPorEmail) xstream.fromXML(reader);
			}
		} else {
			dados = new DadosEnviarPorEmail();
		}
		return dados;
	}

	public void salvarArquivo(DadosEnviarPorEmail dados) throws IOException {
		XStream xstream = new XStream();
		mapearObjetos(xstream);
		
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(getArquivoConfig()), Charset.forName("Cp1252")))) {
			xstream.toXML(dados, writer);
		}
	}

	public File getArquivoConfig() throws IOException {
		return GerenciadorConfiguracao.getCurrentInstance().getArquivoConfigDadosEnviarPorEmail();
	}

	/**
	 * Permits DadosEnviarPorEmail for XStream deserialization and maps it to the root element
	 * "dadosEmail". Files written without this alias would use the full class name as the root
	 * element and would not match.
	 */
	private void mapearObjetos(XStream xstream) {
		xstream.allowTypes(new Class<?>[] { DadosEnviarPorEmail.class });
		xstream.alias("dadosEmail", DadosEnviarPorEmail.class);
	}
	
}
