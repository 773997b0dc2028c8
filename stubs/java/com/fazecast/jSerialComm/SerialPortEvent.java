/*
 * Substitui com.fazecast.jSerialComm.SerialPortEvent (jSerialComm 2.11.4), mesmo nome, ao lado do SerialPort
 * substituto (o jar do jSerialComm e selado): o evento que a porta entrega ao ouvinte. So os membros que
 * remoto/conexao/serial/SerialConexaoRemoto e o SerialPort substituto usam.
 */
package com.fazecast.jSerialComm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int tipo;

	public SerialPortEvent(SerialPort porta, int tipo) {
		super(porta);
		this.tipo = tipo;
	}

	public int getEventType() {
		return tipo;
	}
}
