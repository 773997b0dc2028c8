package br.com.galnotix.ecofuelmanager.gui.control;

/**
 * Sampling frequency of the datalogger, in Hz. The ECU takes it in one byte, and 0 is not a rate.
 */
public class TxtFrequenciaDatalogger extends TxtInt {
    public TxtFrequenciaDatalogger() {
	super(3);
	minMax(1, 255);
    }
}
