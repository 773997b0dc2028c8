package br.com.galnotix.ecofuelmanager.data.converter;

/**
 * Traction ignition retard in quarter degrees with no offset, so bytes 0..255 read as
 * 0.00..63.75, the same scale as the logged traction retard.
 */
public class GrausApmsTractionConverter extends PassoConverter {

    public GrausApmsTractionConverter() {
        super(0.25, 2);
    }
}
