/*
 * No-op progress callbacks that BackupEcu calls with percentages; subclasses override as needed.
 */
package br.com.galnotix.ecofuelmanager.mapa.backup;

public abstract class BackupListener {

    public void progressoBackup(int porcentagem) {}

    public void progressoRestore(int porcentagem) {}
}
