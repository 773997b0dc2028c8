/*
 * Substitui com.fazecast.jSerialComm.SerialPortDataListener (jSerialComm 2.11.4), mesmo nome, ao lado do SerialPort
 * substituto: o jar do jSerialComm e selado, entao nenhuma classe do pacote pode vir dele quando SerialPort vem de
 * stubs/java. So os membros que remoto/conexao/serial/SerialConexaoRemoto implementa.
 */
package com.fazecast.jSerialComm;

import java.util.EventListener;

public interface SerialPortDataListener extends EventListener {

	/** Os eventos que o ouvinte quer, como mascara (SerialPort.LISTENING_EVENT_DATA_AVAILABLE). */
	int getListeningEvents();

	void serialEvent(SerialPortEvent evento);
}
