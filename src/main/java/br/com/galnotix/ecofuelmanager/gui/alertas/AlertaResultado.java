/*
 * Plain mutable holder for the evaluated state of one alert: the alert itself, its two optional
 * sources and whether each is active, the occurrence count, the display text and colour, and
 * whether it should be shown. MotorAlerta.get builds a fresh instance on each call and sets each
 * field it has a value for.
 */
package br.com.galnotix.ecofuelmanager.gui.alertas;

import br.com.galnotix.ecofuelmanager.gui.alertas.mapaalerta.MapaAlertaEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;

import java.awt.Color;

public class AlertaResultado {

	private AlertaEnum alerta;
	/**
	 * Null when the alert has no map bit; mapaAlertaAtivo then stays false.
	 */
	private MapaAlertaEnum mapaAlerta;
	/**
	 * Null when the alert has no limiter memory; numOcorrencias then stays 0 and
	 * memoriaLimitadorAtiva stays false.
	 */
	private MonitoramentoEnum memoriaLimitador;
	private boolean mapaAlertaAtivo;
	private boolean memoriaLimitadorAtiva;
	/**
	 * Texto and cor both stay null when neither source is active; when both are active, the map
	 * alert's text and colour win.
	 */
	private String texto;
	private Color cor;
	/**
	 * Occurrence count read from the monitor value and truncated towards zero, so 2.9 gives 2.
	 */
	private int numOcorrencias;
	private boolean exibe;
	
	public AlertaEnum getAlerta() {
		return alerta;
	}
	public void setAlerta(AlertaEnum alerta) {
		this.alerta = alerta;
	}
	public MapaAlertaEnum getMapaAlerta() {
		return mapaAlerta;
	}
	public void setMapaAlerta(MapaAlertaEnum mapaAlerta) {
		this.mapaAlerta = mapaAlerta;
	}
	public MonitoramentoEnum getMemoriaLimitador() {
		return memoriaLimitador;
	}
	public void setMemoriaLimitador(MonitoramentoEnum memoriaLimitador) {
		this.memoriaLimitador = memoriaLimitador;
	}
	public boolean isMapaAlertaAtivo() {
		return mapaAlertaAtivo;
	}
	public void setMapaAlertaAtivo(boolean mapaAlertaAtivo) {
		this.mapaAlertaAtivo = mapaAlertaAtivo;
	}
	public boolean isMemoriaLimitadorAtiva() {
		return memoriaLimitadorAtiva;
	}
	public void setMemoriaLimitadorAtiva(boolean memoriaLimitadorAtiva) {
		this.memoriaLimitadorAtiva = memoriaLimitadorAtiva;
	}
	public String getTexto() {
		return texto;
	}
	public void setTexto(String texto) {
		this.texto = texto;
	}
	public Color getCor() {
		return cor;
	}
	public void setCor(Color cor) {
		this.cor = cor;
	}
	public int getNumOcorrencias() {
		return numOcorrencias;
	}
	public void setNumOcorrencias(int numOcorrencias) {
		this.numOcorrencias = numOcorrencias;
	}
	public boolean isExibe() {
		return exibe;
	}
	public void setExibe(boolean exibe) {
		this.exibe = exibe;
	}

}
