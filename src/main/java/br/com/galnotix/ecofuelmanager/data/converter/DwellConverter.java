package br.com.galnotix.ecofuelmanager.data.converter;

/**
 * Coil charge time in steps of 0.2 ms, so bytes 0..255 read as 0.00..51.00 ms. Example: the start
 * dwell byte 40 reads as 8.00.
 */
public class DwellConverter extends PassoConverter {

    public DwellConverter() {
        super(0.2, 2);
    }
}
