/*
 * Takes the first byte as unsigned, doubles it and divides by 100, giving 0.02 steps from 0 to
 * 5.1; raw 75 becomes 150 and then 1.5.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BarWastegateConverter implements IDataloggerConverter {
    private Int8Converter int8Converter = new Int8Converter();

    @Override
    public float convert(final byte[] bytes) {
    	int valor = (int) this.int8Converter.convert(bytes);
    	return round(valor*2/100f);
    }
    
	private float round(final float valor) {
		return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).floatValue();
	}		
}
