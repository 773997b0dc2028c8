/*
 * Decodes a field with Int32Converter, truncates it to a long, divides by 10 and rounds half-up to
 * one decimal, so 2301 becomes 230.1.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int32Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class VoltagePowerConverter implements IDataloggerConverter {
	
	private final Int32Converter int32Converter = new Int32Converter();

	@Override
	public float convert(byte[] bytes) {
		// Casting to long rather than int means a value above Integer.MAX_VALUE is not clamped
		// before the division.
		long valor = (long) int32Converter.convert(bytes);

		return round(valor / 10f);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(1, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
