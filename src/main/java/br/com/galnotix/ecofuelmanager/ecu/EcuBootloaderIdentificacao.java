/*
 * Plain holder for a serial number, a manufacture date, a last-update date and a master checksum,
 * with only getters and setters. The Date objects are stored as given, so later changes to a Date
 * that was passed in show through.
 */
package br.com.galnotix.ecofuelmanager.ecu;

import java.util.Date;

public class EcuBootloaderIdentificacao {

	private String numSerie;
	private Date dataFabricacao;
	private Date ultimaAtualizacao;
	private long masterChecksum;
	
	public String getNumSerie() {
		return numSerie;
	}
	public void setNumSerie(String numSerie) {
		this.numSerie = numSerie;
	}
	public Date getDataFabricacao() {
		return dataFabricacao;
	}
	public void setDataFabricacao(Date dataFabricacao) {
		this.dataFabricacao = dataFabricacao;
	}
	public Date getUltimaAtualizacao() {
		return ultimaAtualizacao;
	}
	public void setUltimaAtualizacao(Date ultimaAtualizacao) {
		this.ultimaAtualizacao = ultimaAtualizacao;
	}
	public long getMasterChecksum() {
		return masterChecksum;
	}
	public void setMasterChecksum(long masterChecksum) {
		this.masterChecksum = masterChecksum;
	}
	
}
