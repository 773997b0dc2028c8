/*
 * Decodes a field with Int16Converter, truncates it to an int, divides by 10 and rounds to one
 * decimal half-up, so 734 becomes 73.4.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Conversor para o nível de combustivel.
 */
public class NivelCombustivelConverter implements IDataloggerConverter {
	
	private Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		// The int cast drops any fraction from the decoder before the division, and 10f then keeps
		// the tenth.
		int valor = (int) int16Converter.convert(bytes);
		
		return round(valor / 10f);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(1, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
