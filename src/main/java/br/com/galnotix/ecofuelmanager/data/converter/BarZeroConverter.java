package br.com.galnotix.ecofuelmanager.data.converter;

/**
 * Pressure in tenths of a bar starting at zero, so bytes 0..255 read as 0.0..25.5 bar. Example:
 * the oil pressure byte 15 reads as 1.5.
 */
public class BarZeroConverter extends PassoConverter {

    public BarZeroConverter() {
        super(0.1, 1);
    }
}
