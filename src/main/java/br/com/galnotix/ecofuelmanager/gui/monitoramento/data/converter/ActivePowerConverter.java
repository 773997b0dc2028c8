/*
 * Decodes a raw datalogger field with Int32SignedConverter, scales it down by 1000 and rounds to
 * one decimal half-up, so a reading of 12340 becomes 12.3.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int32SignedConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ActivePowerConverter implements IDataloggerConverter {
	
	private final Int32SignedConverter int32SignedConverter = new Int32SignedConverter();

	@Override
	public float convert(byte[] bytes) {
		// The int cast drops any fraction the decoder returns before the value is scaled.
		int valor = (int) int32SignedConverter.convert(bytes);

		// Dividing by the float literal 1000f keeps the fraction that int division would cut off.
		return round(valor / 1000f);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(1, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
