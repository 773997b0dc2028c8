package br.com.galnotix.ecofuelmanager.remoto.modbus.data;

/**
 * Modbus TCP frame split into its 7-byte MBAP header fields and the bytes after them; raw() joins
 * them back in the same order.
 */
public class ModbusMessage {

	/**
	 * length is kept apart from length_hi and length_lo; neither the constructor nor raw() reads
	 * or writes it.
	 */
	int length = 0, transactionId_hi = 0, transactionId_lo = 0,
			protocolId_hi = 0, protocolId_lo = 0, length_hi = 0, length_lo = 0,
			unitId = 0;
	
	byte[] modbusRequest = new byte[0];
	
	public ModbusMessage(){
    }	
	
	/**
	 * Needs at least 7 bytes, or reading the header throws ArrayIndexOutOfBoundsException; exactly
	 * 7 leaves modbusRequest empty.
	 */
	public ModbusMessage(byte[] mensagem){
		// Header bytes are stored sign-extended, so 0xFF is kept as -1; raw() casts it back to the
		// same byte.
		transactionId_hi = mensagem[0];
		transactionId_lo = mensagem[1];
		protocolId_hi = mensagem[2];
		protocolId_lo = mensagem[3];
		length_hi = mensagem[4];
		length_lo = mensagem[5];
		unitId = mensagem[6];		
		
		modbusRequest = new byte[mensagem.length - 7];
		System.arraycopy(mensagem, 7, modbusRequest, 0, modbusRequest.length);			
	}
	
	public byte[] raw() 
	{
		// length_hi and length_lo are written as stored, not recomputed from modbusRequest, so
		// change them together with it.
		byte[] retorno = new byte[tam()];
		
		retorno[0] = (byte)transactionId_hi;
		retorno[1] = (byte)transactionId_lo;
		retorno[2] = (byte)protocolId_hi;
		retorno[3] = (byte)protocolId_lo;
		retorno[4] = (byte)length_hi;
		retorno[5] = (byte)length_lo;
		retorno[6] = (byte)unitId;
		
		System.arraycopy(modbusRequest, 0, retorno,7, modbusRequest.length);
		
		
		return retorno;
	}
	
	public int tam(){
		// Six header bytes plus the unit id; a 5-byte request gives 12.
		return 6+1+modbusRequest.length;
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
	 * @return the transactionId_hi
	 */
	public int getTransactionId_hi() {
		return transactionId_hi;
	}

	/**
	 * @param transactionId_hi the transactionId_hi to set
	 */
	public void setTransactionId_hi(int transactionId_hi) {
		this.transactionId_hi = transactionId_hi;
	}

	/**
	 * @return the transactionId_lo
	 */
	public int getTransactionId_lo() {
		return transactionId_lo;
	}

	/**
	 * @param transactionId_lo the transactionId_lo to set
	 */
	public void setTransactionId_lo(int transactionId_lo) {
		this.transactionId_lo = transactionId_lo;
	}

	/**
	 * @return the protocolId_hi
	 */
	public int getProtocolId_hi() {
		return protocolId_hi;
	}

	/**
	 * @param protocolId_hi the protocolId_hi to set
	 */
	public void setProtocolId_hi(int protocolId_hi) {
		this.protocolId_hi = protocolId_hi;
	}

	/**
	 * @return the protocolId_lo
	 */
	public int getProtocolId_lo() {
		return protocolId_lo;
	}

	/**
	 * @param protocolId_lo the protocolId_lo to set
	 */
	public void setProtocolId_lo(int protocolId_lo) {
		this.protocolId_lo = protocolId_lo;
	}

	/**
	 * @return the length_hi
	 */
	public int getLength_hi() {
		return length_hi;
	}

	/**
	 * @param length_hi the length_hi to set
	 */
	public void setLength_hi(int length_hi) {
		this.length_hi = length_hi;
	}

	/**
	 * @return the length_lo
	 */
	public int getLength_lo() {
		return length_lo;
	}

	/**
	 * @param length_lo the length_lo to set
	 */
	public void setLength_lo(int length_lo) {
		this.length_lo = length_lo;
	}

	/**
	 * @return the unitId
	 */
	public int getUnitId() {
		return unitId;
	}

	/**
	 * @param unitId the unitId to set
	 */
	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	/**
	 * @return the modbusRequest
	 */
	public byte[] getModbusRequest() {
		return modbusRequest;
	}

	/**
	 * @param modbusRequest the modbusRequest to set
	 */
	public void setModbusRequest(byte[] modbusRequest) {
		// Keeps the array as given; null makes tam() and raw() throw NullPointerException.
		this.modbusRequest = modbusRequest;
	}
}
