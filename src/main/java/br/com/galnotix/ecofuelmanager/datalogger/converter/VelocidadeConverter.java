/*
 * Divides an unsigned 16-bit little-endian value by ten and rounds to one decimal, so raw 1205
 * gives 120.5 and the maximum is 6553.5.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class VelocidadeConverter implements IDataloggerConverter {
    private Int16Converter int16Converter = new Int16Converter();

    @Override
    public float convert(final byte[] bytes) {
    	int valor = (int) this.int16Converter.convert(bytes);
    	return round(valor/10f);
    }   
   
	private float round(final float valor) {
		return new BigDecimal(valor).setScale(1, RoundingMode.HALF_UP).floatValue();
	}
	
}
