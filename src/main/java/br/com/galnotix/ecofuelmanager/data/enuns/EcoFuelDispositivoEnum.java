/*
 * Pairs each device with a one-character code and a ModuloCan value: BIOGAS uses '1' with
 * ModuloCan.GAS, and SPEED uses '2' with ModuloCan.SPEED.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

import br.com.galnotix.ecofuelmanager.data.ModuloCan;

public enum EcoFuelDispositivoEnum {
	
	BIOGAS('1', ModuloCan.GAS), 
	SPEED('2', ModuloCan.SPEED);
	
	private char codigo;
	private ModuloCan moduloCan;
	
	private EcoFuelDispositivoEnum(char codigo, ModuloCan moduloCan) {
		this.codigo = codigo;
		this.moduloCan = moduloCan;
	}

	public char getCodigo() {
		return codigo;
	}

	public ModuloCan getModuloCan() {
		return moduloCan;
	}
	

}
