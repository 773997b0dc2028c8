/*
 * Multiplies the unsigned first byte by 5, giving 0 to 1275, so raw 160 gives 800.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class RotacaoAuxiliarConverter implements IDataloggerConverter {
    private Int8Converter int8Converter = new Int8Converter();

    @Override
    public float convert(final byte[] bytes) {
    	int valor = (int) this.int8Converter.convert(bytes);
    	return valor * 5;
    }   
}
