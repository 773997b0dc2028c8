/*
 * Tests a byte array, returning true when it passes an implementation's check.
 */
package br.com.galnotix.ecofuelmanager.remoto.util;

public interface IVerificaRetorno {
	
	public boolean verificar(byte[]dados);

}
