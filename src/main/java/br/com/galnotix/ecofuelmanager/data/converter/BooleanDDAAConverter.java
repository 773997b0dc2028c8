package br.com.galnotix.ecofuelmanager.data.converter;

/**
 * On is byte 0xDD (221) and off is byte 0xAA (170), the pair the operational check keeps for the
 * temperature and oil pressure protections.
 */
public class BooleanDDAAConverter extends BooleanConverter {
    public BooleanDDAAConverter() {
        super(0xDD, 0xAA);
    }
}
