/*
 * Decodes a field with Int8Converter, divides by 10 and rounds to one decimal half-up, so a raw 45
 * becomes 4.5.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int8Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class LentaEtpsConverter implements IDataloggerConverter {
	
	private Int8Converter int8Converter = new Int8Converter();

	@Override
	public float convert(byte[] bytes) {
		float valor = int8Converter.convert(bytes);
		
		// The 10f divisor gives float division, keeping one tenth per raw step.
		return round(valor / 10f);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(1, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
