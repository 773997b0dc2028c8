/*
 * Plain holder for a recording flag, a number and a byte numFisico; numFisico has package access,
 * so classes in this package can set it directly.
 */
package br.com.galnotix.ecofuelmanager.ecu;

public class EcuDataloggerComandoRapido {

	private boolean gravando;
	private int numero;
	byte numFisico;
	
	public boolean isGravando() {
		return gravando;
	}
	public void setGravando(boolean gravando) {
		this.gravando = gravando;
	}
	public int getNumero() {
		return numero;
	}
	public void setNumero(int numero) {
		this.numero = numero;
	}
	public byte getNumFisico() {
		return numFisico;
	}
	public void setNumFisico(byte numFisico) {
		this.numFisico = numFisico;
	}
	
	
}
