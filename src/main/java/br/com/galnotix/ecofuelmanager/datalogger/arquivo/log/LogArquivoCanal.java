package br.com.galnotix.ecofuelmanager.datalogger.arquivo.log;

import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;

import java.io.Serializable;

/**
 * One channel of a log as written to disk (element canal): its configuration and its samples.
 */
public class LogArquivoCanal implements Serializable {

	private Canal configuracaoCanal;
	private float[] valores;
	
	public Canal getConfiguracaoCanal() {
		return configuracaoCanal;
	}
	public void setConfiguracaoCanal(Canal configuracaoCanal) {
		this.configuracaoCanal = configuracaoCanal;
	}
	public float[] getValores() {
		return valores;
	}
	public void setValores(float[] valores) {
		this.valores = valores;
	}

}
