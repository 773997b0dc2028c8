package br.com.galnotix.ecofuelmanager.gui.monitoramento.data;

import br.com.galnotix.ecofuelmanager.data.enuns.MonitoramentoComandoEnum;
import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;

/**
 * Onde um canal está nos dados do monitoramento: mapa, comando (linha do mapa), posição e tamanho
 * em bytes dentro da linha, e o conversor dos bytes para o valor.
 */
public class DescricaoItemMonitor {
	
	private MonitoramentoEnum canalId;
	private MonitoramentoComandoEnum comando;
	private MotorMonitorMapaEnum monitorMapa;
	private int posicao;
	private int tamanho;
	private IDataloggerConverter converter;
	
	public MonitoramentoEnum getCanalId() {
		return canalId;
	}
	
	public void setCanalId(MonitoramentoEnum canalId) {
		this.canalId = canalId;
	}
	
	public MonitoramentoComandoEnum getComando() {
		return comando;
	}
	
	public void setComando(MonitoramentoComandoEnum comando) {
		this.comando = comando;
	}
	
	public MotorMonitorMapaEnum getMonitorMapa() {
		return monitorMapa;
	}
	
	public void setMonitorMapa(MotorMonitorMapaEnum monitorMapa) {
		this.monitorMapa = monitorMapa;
	}
	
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
	
	public IDataloggerConverter getConverter() {
		return converter;
	}
	
	public void setConverter(IDataloggerConverter converter) {
		this.converter = converter;
	}
}
