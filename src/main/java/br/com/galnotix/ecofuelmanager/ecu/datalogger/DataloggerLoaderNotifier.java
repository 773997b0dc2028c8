/*
 * Callback contract through which a loader reports progress as current-of-total counts and asks
 * whether it should stop.
 */
package br.com.galnotix.ecofuelmanager.ecu.datalogger;

public interface DataloggerLoaderNotifier {

    void notify(int atual, int total);

    boolean isAbortar();
}
