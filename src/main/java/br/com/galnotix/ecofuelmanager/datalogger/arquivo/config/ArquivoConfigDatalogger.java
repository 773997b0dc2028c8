/*
 * Holds the datalogger configuration that ArquivoConfigDataloggerGravacao reads from and writes to
 * XML: a default channel id, a channel list that starts empty, and an int array ordemCanais.
 */
package br.com.galnotix.ecofuelmanager.datalogger.arquivo.config;

import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;

import java.util.ArrayList;
import java.util.List;

public class ArquivoConfigDatalogger {

	private int idCanalPadrao;
	private List<Canal> canais = new ArrayList<>();
	/**
	 * Starts null, unlike canais, so callers must handle a null array on a newly built instance.
	 */
	private int[] ordemCanais;
	
	public int getIdCanalPadrao(){
		return idCanalPadrao;
	}
	
	public void setIdCanalPadrao(int idCanalPadrao){
		this.idCanalPadrao=idCanalPadrao;
	}
	
	public List<Canal> getCanais() {
		return canais;
	}
	
	public void setCanais(List<Canal> canais){
		this.canais=canais;
	}

	public int[] getOrdemCanais() {
		return ordemCanais;
	}

	public void setOrdemCanais(int[] ordemCanais) {
		this.ordemCanais = ordemCanais;
	}

}
