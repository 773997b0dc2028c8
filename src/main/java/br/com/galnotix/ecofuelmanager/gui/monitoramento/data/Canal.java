package br.com.galnotix.ecofuelmanager.gui.monitoramento.data;

import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaEnum;

import java.util.Arrays;
import java.util.List;

/**
 * Canal do monitoramento ao vivo. idValorMin e idValorMax apontam os canais que guardam o mínimo e
 * o máximo deste valor; null quando não há. formato é um padrão de DecimalFormat.
 */
public class Canal {
	
	private final MonitoramentoEnum id;
	private final MonitoramentoEnum idValorMin;
	private final MonitoramentoEnum idValorMax;
	private final String titulo;
	private final String unidadeMedida;
	private final String formato;
	/**
	 * Textos dos valores 0 e 1, nessa ordem; null quando o canal mostra o número.
	 */
	private final String[] rotulos;
	/**
	 * Fica null até setAlertas.
	 */
	private List<AlertaEnum> alertas;
	
	public Canal(MonitoramentoEnum id, MonitoramentoEnum idValorMin, MonitoramentoEnum idValorMax, String titulo, String unidadeMedida, String formato) {
		this(id, idValorMin, idValorMax, titulo, unidadeMedida, formato, null);
	}
	
	public Canal(MonitoramentoEnum id, MonitoramentoEnum idValorMin, MonitoramentoEnum idValorMax, String titulo, String unidadeMedida, String formato, String[] rotulos) {
		this.id = id;
		this.idValorMin = idValorMin;
		this.idValorMax = idValorMax;
		this.titulo = titulo;
		this.unidadeMedida = unidadeMedida;
		this.formato = formato;
		this.rotulos = rotulos;
	}
	
	public MonitoramentoEnum getId() {
		return id;
	}
	
	public MonitoramentoEnum getIdValorMin() {
		return idValorMin;
	}
	
	public MonitoramentoEnum getIdValorMax() {
		return idValorMax;
	}
	
	public String getTitulo() {
		return titulo;
	}
	
	public String getUnidadeMedida() {
		return unidadeMedida;
	}
	
	public String getFormato() {
		return formato;
	}
	
	public List<AlertaEnum> getAlertas() {
		return alertas;
	}
	
	public void setAlertas(AlertaEnum[] alertas) {
		this.alertas = Arrays.asList(alertas);
	}
}
