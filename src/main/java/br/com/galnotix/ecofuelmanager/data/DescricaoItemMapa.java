package br.com.galnotix.ecofuelmanager.data;

import br.com.galnotix.ecofuelmanager.data.converter.Converter;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one MotorMapa entry: where it sits in the map bytes, how many elements it has, and
 * the converter that reads and writes it. For FLAG entries posicao is the bit inside flagRegion.
 */
public class DescricaoItemMapa {

	private int posicao;
	private int tamanho;
	private TipoItemMotorMapaEnum tipo;
	private Converter converter;
	private DescricaoItemMapa flagRegion;
	private List<ChangeEventMotorMapa> listeners = new ArrayList<ChangeEventMotorMapa>();

	public int getPosicao() {
		return posicao;
	}

	public void setPosicao(int posicao) {
		this.posicao = posicao;
	}

	public int getTamanho() {
		return tamanho;
	}

	public void setTamanho(int tamanho) {
		this.tamanho = tamanho;
	}

	public TipoItemMotorMapaEnum getTipo() {
		return tipo;
	}

	public void setTipo(TipoItemMotorMapaEnum tipo) {
		this.tipo = tipo;
	}

	public Converter getConverter() {
		return converter;
	}

	public void setConverter(Converter converter) {
		this.converter = converter;
	}

	public DescricaoItemMapa getFlagRegion() {
		return flagRegion;
	}

	public void setFlagRegion(DescricaoItemMapa flagRegion) {
		this.flagRegion = flagRegion;
	}

	/**
	 * The live list: MotorMapa.addListener adds to it and MotorMapa.set fires it.
	 */
	public List<ChangeEventMotorMapa> getListeners() {
		return listeners;
	}
}
