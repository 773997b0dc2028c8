/*
 * Decodes a raw field with Int32Converter, divides by 1000 and rounds to one decimal half-up, so
 * 230560 becomes 230.6.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int32Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ApparentPowerConverter implements IDataloggerConverter {
	
	private final Int32Converter int32Converter = new Int32Converter();

	@Override
	public float convert(byte[] bytes) {
		// The int cast drops any fraction and clamps a float beyond the int range to
		// Integer.MIN_VALUE or Integer.MAX_VALUE.
		int valor = (int) int32Converter.convert(bytes);

		return round(valor / 1000f);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(1, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
