package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.util.HashMap;

/**
 * Lookup table: parcela 0-100 maps one to one, parcela 101-255 gives even values 102-410.
 */
public class VelocidadeTractionConverter implements Converter {

	private HashMap<Byte, Integer> mapValor;
	private HashMap<Integer, Byte> mapParcela;

	public VelocidadeTractionConverter() {
		mapValor = new HashMap<>();
		mapParcela = new HashMap<>();
		// steps of 1 up to parcela 100, then steps of 2
		int valor = 0;
		// The loop starts at parcela 1, so 0 is added here.
		add(0, valor);
		for (int parcela = 1; parcela <= 255; parcela++) {
			int incremento;
			if (parcela <= 100) {
				incremento = 1;
			} else {
				incremento = 2;
			}
			valor += incremento;
			add(parcela, valor);
		}
	}

	@Override
	public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
		int pos = descricao.getPosicao() + index;
		// The byte is used signed and unmasked; add also keys by (byte) parcela, so bytes above
		// 127 still match. All 256 byte values have entries.
		return mapValor.get(mapa[pos]);
	}

	@Override
	public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
		int pos = descricao.getPosicao() + index;
		int valorInt = (int) valor;
		// Only table values have an entry, so a value above 410 is capped at 410 and an odd
		// value above 100 is rounded up to the next stored step.
		if (valorInt > 410) {
			valorInt = 410;
		} else if (valorInt > 100 && valorInt % 2 != 0) {
			valorInt++;
		}
		mapa[pos] = mapParcela.get(valorInt);

	}

	private void add(int parcela, int valor) {
		// Both maps are filled together so each value maps back to exactly one parcela.
		mapValor.put((byte) parcela, valor);
		mapParcela.put(valor, (byte) parcela);
	}

	@Override
	public boolean equals(Object oldValue, Object newValue) {
		int oldInt = (int) oldValue;
		int newInt = (int) newValue;
		return oldInt == newInt;
	}

}
