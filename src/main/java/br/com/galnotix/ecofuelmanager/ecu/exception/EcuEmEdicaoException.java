/*
 * ECU exception with a fixed message telling the user to finish an edit already under way on
 * another device.
 */
package br.com.galnotix.ecofuelmanager.ecu.exception;

public class EcuEmEdicaoException extends EcuException {

    public EcuEmEdicaoException() {
        super("Em edição por outro dispositivo. Finalize edição em andamento!");
    }
}
