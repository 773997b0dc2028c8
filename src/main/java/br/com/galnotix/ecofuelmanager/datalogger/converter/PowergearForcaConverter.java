/*
 * Subtracts 125 from the unsigned first byte, giving -125 to 130, with raw 125 as zero.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class PowergearForcaConverter implements IDataloggerConverter {
	private Int8Converter int8Converter = new Int8Converter();

	@Override
	public float convert(final byte[] bytes) {
		int valor = (int) this.int8Converter.convert(bytes);
		return (valor -125);
	}
}
