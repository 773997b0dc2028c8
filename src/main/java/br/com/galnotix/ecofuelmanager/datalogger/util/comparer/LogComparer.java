package br.com.galnotix.ecofuelmanager.datalogger.util.comparer;

import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;
import br.com.galnotix.ecofuelmanager.datalogger.data.LogInformacao;
import br.com.galnotix.ecofuelmanager.datalogger.data.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * What LogConfiguracaoComparer serializes to fingerprint a log: everything that is saved except
 * the sample values, which only count through qtdAmostras.
 */
public class LogComparer implements Serializable {

	private LogInformacao informacao;
	private List<Tag> tags;
	private boolean acompanharPonteiro;
	private int qtdAmostras;
	private List<Canal> canais;

	public void setInformacao(LogInformacao informacao) {
		this.informacao = informacao;
	}

	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}

	public void setAcompanharPonteiro(boolean acompanharPonteiro) {
		this.acompanharPonteiro = acompanharPonteiro;
	}

	public void setQtdAmostras(int qtdAmostras) {
		this.qtdAmostras = qtdAmostras;
	}

	public void setCanais(List<Canal> canais) {
		this.canais = canais;
	}
}
