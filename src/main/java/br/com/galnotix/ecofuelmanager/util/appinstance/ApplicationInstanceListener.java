/*
 * Single-method callback interface whose implementers receive newInstanceCreated notifications.
 */
package br.com.galnotix.ecofuelmanager.util.appinstance;

public interface ApplicationInstanceListener {
    void newInstanceCreated();
}
