package br.com.galnotix.ecofuelmanager.remoto.modbus.data;

/**
 * Configuration of the Modbus gateway: status ('B' busy, 'C' connected, 'D' disconnected), IPv4
 * address and port. Starts with status a space, ip 0.0.0.0 and port 0.
 */
public class ResultadoModbusConfig {
	char status = ' ';
	byte[] ip = new byte[4];
	int porta = 0;

	public ResultadoModbusConfig(){}

	/**
	 * @return the status
	 */
	public char getStatus() {
		return status;
	}

	/**
	 * @return the ip, 4 bytes
	 */
	public byte[] getIp() {
		return ip;
	}

	/**
	 * @return the porta
	 */
	public int getPorta() {
		return porta;
	}

}
