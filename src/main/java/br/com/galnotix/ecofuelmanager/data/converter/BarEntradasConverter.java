package br.com.galnotix.ecofuelmanager.data.converter;

/**
 * The pressure an analog input represents (GAS_ENTRADA_n_Y0_MAP/Y1_MAP), on the BarConverter
 * scale: bytes 0..70 cover the -1.0..6.0 bar the input screens accept.
 */
public class BarEntradasConverter extends BarConverter {
}
