/*
 * Multiplies the unsigned first byte by 25, then divides by 100 with two decimals, giving quarter
 * steps up to 63.75, so raw 10 gives 2.5.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TractionRetardoConverter implements IDataloggerConverter {
	private Int8Converter int8Converter = new Int8Converter();

	@Override
	public float convert(final byte[] bytes) {
		int valor = (int) this.int8Converter.convert(bytes);
		return round((valor*25)/100f);
	}
	   
	private float round(final float valor) {
		return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).floatValue();
	}		
}
