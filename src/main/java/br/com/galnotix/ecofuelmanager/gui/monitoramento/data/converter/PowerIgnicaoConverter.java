/*
 * Decodes a field with Int16SignedConverter, truncates it to an int, divides by 100 and rounds to
 * two decimals half-up, so a raw 1250 becomes 12.5.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16SignedConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PowerIgnicaoConverter implements IDataloggerConverter {
	
	private final Int16SignedConverter int16SignedConverter = new Int16SignedConverter();

	@Override
	public float convert(byte[] bytes) {
		// The int cast drops any fraction the decoder returns, while a negative value keeps its
		// sign through the division.
		int valor = (int) int16SignedConverter.convert(bytes);

		return round(valor / 100f);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(2, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
