/*
 * Substitui org.usb4java.javax.Services (usb4java-javax 1.3.0), mesmo nome, no inicio com substitutos e nos
 * testes: em vez do barramento USB da maquina (que nao tem USB), o hub raiz mostra a ECU simulada de
 * stubs.ecu quando ela esta plugada. Tem de vir antes do jar usb4java-javax no classpath; javax.usb.properties
 * (javax.usb.services = org.usb4java.javax.Services) faz UsbHostManager cria-la.
 */
package org.usb4java.javax;

import java.util.List;

import javax.usb.UsbDevice;
import javax.usb.UsbHub;
import javax.usb.UsbServices;
import javax.usb.event.UsbServicesListener;

import stubs.ecu.EcuSimulada;
import stubs.ecu.UsbSimulado;

public final class Services implements UsbServices {

	private final UsbHub rootHub = UsbSimulado.hubRaiz(() -> this.dispositivos);

	/** Os dispositivos vistos na ultima varredura. */
	private volatile List<UsbDevice> dispositivos;

	public Services() {
		scan();
	}

	@Override
	public UsbHub getRootUsbHub() {
		return rootHub;
	}

	/**
	 * Varre o barramento: a arvore que getRootUsbHub mostra passa a ser a de agora.
	 */
	public void scan() {
		dispositivos = EcuSimulada.dispositivosUsb();
	}

	@Override
	public void addUsbServicesListener(UsbServicesListener listener) {
		// Ninguem escuta eventos do barramento: ComunicadorEcu o consulta.
	}

	@Override
	public void removeUsbServicesListener(UsbServicesListener listener) {
	}

	@Override
	public String getApiVersion() {
		return "1.0.2";
	}

	@Override
	public String getImpVersion() {
		return "1.3.0";
	}

	@Override
	public String getImpDescription() {
		return "ECU simulada (stubs.ecu)";
	}
}
