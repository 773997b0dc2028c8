package br.com.galnotix.ecofuelmanager.remoto.modbus.data;

/**
 * Starts with msgError 0, status and response set to a space, and an empty message, so nothing
 * here is null until a setter stores null.
 */
public class ResultadoModbusMessage {
	int msgError = 0;
	
	char status=' ';
	char response = ' ';
	int length=0;
	byte[] message=new byte[0];
	
	public ResultadoModbusMessage(){}

	/**
	 * @return the msgError
	 */
	public int getMsgError() {
		return msgError;
	}

	/**
	 * @param msgError the msgError to set
	 */
	public void setMsgError(int msgError) {
		this.msgError = msgError;
	}

	/**
	 * @return the status
	 */
	public char getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(char status) {
		this.status = status;
	}

	/**
	 * @return the response
	 */
	public char getResponse() {
		return response;
	}

	/**
	 * @param response the response to set
	 */
	public void setResponse(char response) {
		this.response = response;
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * @return the message
	 */
	public byte[] getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(byte[] message) {
		this.message = message;
	}	
	
	
}
