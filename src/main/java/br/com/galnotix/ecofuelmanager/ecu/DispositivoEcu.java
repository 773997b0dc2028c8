/*
 * Contract for a link to the ECU: connect to a USB device, send commands that expect no response,
 * one response or responses until a criterion stops, clear pending transfers, release, and set the
 * timeout and bootloader mode.
 */
package br.com.galnotix.ecofuelmanager.ecu;

import javax.usb.UsbDevice;

public interface DispositivoEcu {

	void conectar(UsbDevice usbDevice) throws Exception;
	void enviarComandoSemResposta(byte[] comando) throws Exception;
	byte[] enviarComando(byte[] comando) throws Exception;
	byte[][] enviarComando(byte[] comando, ComandoEcuCriterio criterio) throws Exception;
	
	boolean isDispositivoEstaConectado() throws Exception;
	
	void esvaziarBuffers();
	void liberar(boolean release);
	
	void setTimeout(int timeout);
	
	boolean isBootloaderMode();
	void setBootloaderMode(boolean bootloaderMode);
}
