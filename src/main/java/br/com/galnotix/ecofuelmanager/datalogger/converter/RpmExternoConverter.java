/*
 * Subtracts 1000 from an unsigned 16-bit little-endian value, so raw 1000 gives zero and raw 0
 * gives -1000.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class RpmExternoConverter implements IDataloggerConverter {
    private Int16Converter int16Converter = new Int16Converter();

    @Override
    public float convert(final byte[] bytes) {
    	int valor = (int) this.int16Converter.convert(bytes);
    	return (valor - 1000);
    }    
}
