package br.com.galnotix.ecofuelmanager.gui.control;

/**
 * Percentage field with the range and steps of PorcentagemConverter: -95 to 100, in steps of 0.5
 * up to 30 either side of zero and of 1 beyond.
 */
public class TxtPorcentagem extends TxtDouble {
    public TxtPorcentagem() {
	super(3, 1);
	minMax(-95, 100);
	format("#0.0");
    }

    @Override
    protected double getIncremento(double value, boolean incrementar) {
	if (incrementar) {
	    return value >= 30 || value < -30 ? 1 : 0.5;
	}
	return value <= -30 || value > 30 ? -1 : -0.5;
    }
}
