/*
 * Divides an unsigned 16-bit little-endian value by 1000 and rounds to two decimals, so raw 1234
 * gives 1.23 and the third decimal is lost.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Ms0001Converter implements IDataloggerConverter {
	private Int16Converter int16Converter = new Int16Converter();
	
    @Override
    public float convert(final byte[] bytes) {
        int valor = (int) this.int16Converter.convert(bytes);        
        return round(valor/1000f);
    }
    
	private float round(final float valor) {
		return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).floatValue();
	}      
}
