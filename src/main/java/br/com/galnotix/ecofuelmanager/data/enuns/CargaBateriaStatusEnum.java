/*
 * Each status carries an explicit code from getValor; NAO_CONFIURADA uses 255, not its ordinal 5,
 * so use getValor.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum CargaBateriaStatusEnum {

	OK(0), 
	ERRO(1), 
	MOTOR_DESLIGADO(2), 
	PARTIDA(3), 
	FORA_DA_FAIXA(4), 
	NAO_CONFIURADA(255);

	private final int valor;

	private CargaBateriaStatusEnum(int valor) {
		this.valor = valor;
	}

	public int getValor() {
		return valor;
	}

}
