/*
 * Serializable XML shape of a saved log. LogArquivoGravacao fills it from a Log before writing and
 * unpacks it back into a Log after reading. It holds the log information, the tags as an array,
 * the acompanharPonteiro flag and one LogArquivoCanal per channel.
 */
package br.com.galnotix.ecofuelmanager.datalogger.arquivo.log;

import br.com.galnotix.ecofuelmanager.datalogger.data.LogInformacao;
import br.com.galnotix.ecofuelmanager.datalogger.data.Tag;

import java.io.Serializable;
import java.util.List;

public class LogArquivo implements Serializable {

	private LogInformacao informacao;
	private Tag[] tags;
	/**
	 * Defaults to true, so a newly built instance has the flag set until setAcompanharPonteiro
	 * changes it.
	 */
	private boolean acompanharPonteiro=true;
	private List<LogArquivoCanal> canais;
	
	public LogInformacao getInformacao() {
		return informacao;
	}
	public void setInformacao(LogInformacao informacao) {
		this.informacao = informacao;
	}
	public Tag[] getTags() {
		return tags;
	}
	public void setTags(Tag[] tags) {
		this.tags = tags;
	}
	public boolean isAcompanharPonteiro() {
		return acompanharPonteiro;
	}
	public void setAcompanharPonteiro(boolean acompanharPonteiro) {
		this.acompanharPonteiro = acompanharPonteiro;
	}
	public List<LogArquivoCanal> getCanais() {
		return canais;
	}
	public void setCanais(List<LogArquivoCanal> canais) {
		this.canais = canais;
	}
	
	

}
