/*
 * Reads an unsigned 16-bit little-endian value, subtracts an offset of 100 and divides by 100 with
 * two decimals, so raw 250 gives 1.5 and raw 0 gives -1.0.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BarConverter implements IDataloggerConverter {
    private Int16Converter int16Converter = new Int16Converter();

    @Override
    public float convert(final byte[] bytes) {
    	int valor = (int) this.int16Converter.convert(bytes);
    	return round((valor-100)/100f);
    }
    
	private float round(final float valor) {
		return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).floatValue();
	}	
}
