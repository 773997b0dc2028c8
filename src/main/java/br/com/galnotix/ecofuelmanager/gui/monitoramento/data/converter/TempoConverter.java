/*
 * Decodes a field with Int32Converter, divides by 10 in float and rounds half-up to one decimal,
 * so 36005 becomes 3600.5.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int32Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Valores de tempo divididos por 10.
 */
public class TempoConverter implements IDataloggerConverter {
	
	private Int32Converter int32Converter = new Int32Converter();

	@Override
	public float convert(byte[] bytes) {
		// A float keeps only about seven significant digits, so counts past 16,777,216 can lose
		// their last units before the division.
		float valor = int32Converter.convert(bytes);
		
		return round(valor / 10);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(1, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
