/*
 * Decodes a field with Int32Converter, truncates it to an int, divides by 10 and rounds to one
 * decimal half-up, so 98765 becomes 9876.5.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int32Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PowerCounterConverter implements IDataloggerConverter {
	
	private final Int32Converter int32Converter = new Int32Converter();

	@Override
	public float convert(byte[] bytes) {
		// The int cast keeps whole counts only, and a float above the int range is clamped to
		// Integer.MAX_VALUE.
		int valor = (int) int32Converter.convert(bytes);

		return round(valor / 10f);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(1, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
