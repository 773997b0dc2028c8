package br.com.galnotix.ecofuelmanager.ecu;

/**
 * Plain holder for a datalogger frequency and two status flags, operando and mapaOcupado, set and
 * read through getters and setters that do no checks.
 */
public class EcuFrequenciaDatalogger {

	private int frequencia;
	private boolean operando;
	private boolean mapaOcupado;
	
	public int getFrequencia() {
		return frequencia;
	}
	public void setFrequencia(int frequencia) {
		this.frequencia = frequencia;
	}
	public boolean isOperando() {
		return operando;
	}
	public void setOperando(boolean operando) {
		this.operando = operando;
	}
	public boolean isMapaOcupado() {
		return mapaOcupado;
	}
	public void setMapaOcupado(boolean mapaOcupado) {
		this.mapaOcupado = mapaOcupado;
	}
	
}
