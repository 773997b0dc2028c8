/*
 * Called with the current tab count each time the datalogger's tab selection changes.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

public interface ChangeDataloggerPanelListener {

    public void changeLogEvent(int quantidadeLogs);

}
