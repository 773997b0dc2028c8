package br.com.galnotix.ecofuelmanager.remoto;

import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.remoto.painel.EcuAlarmePainelVirtual;
import br.com.galnotix.ecofuelmanager.remoto.painel.EcuPainelVirtualStatus;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;
import br.com.galnotix.ecofuelmanager.util.ProgressoListener;
import java.nio.ByteBuffer;

/**
 * Each command is sent through enviarEmpacotadoV2 with three command chars; an empty response is
 * treated as a communication failure and a status char read from the response decides the outcome.
 */
public class ComunicadorRemoto {

	public void redeCanGravarDadosMemoriaFlash(int codigoProduto, int numSerie, int enderecoInicial,
			int enderecoFinal, byte[] conteudo, ProgressoListener progressoListener) {

		// Serial number goes out as two bytes, low byte first; bits above 16 are dropped.
		int numSerieHi = (numSerie >> 8) & 0xFF;
		int numSerieLo = numSerie & 0xFF;

		int qtdBytes = enderecoFinal - enderecoInicial + 1;
		int QTD_BYTES_PACOTE = 64;
		// Integer division counts only whole 64-byte packets. Example: addresses 0x0000 to 0x00C7
		// give 200 bytes, so 3 packets (192 bytes) are sent and the last 8 bytes are not. With
		// fewer than 64 bytes, or enderecoFinal below enderecoInicial, nothing is sent and the
		// listener is never called.
		int qtdPacotes = (qtdBytes / QTD_BYTES_PACOTE);

		// enderecoInicialBloco is both the address sent to the device and the offset read from
		// conteudo, so conteudo[i] must hold the byte for flash address i, not for address
		// enderecoInicial + i. If conteudo ends before the last packet, ByteBuffer.put throws
		// IndexOutOfBoundsException after earlier blocks were already sent.
		int enderecoInicialBloco = enderecoInicial;

		int cont = enderecoInicial;
		int QTD_BLOCOS_TRANSMISSAO = 16;
		// Ceiling division into blocks of up to 16 packets. Example: 40 packets give 2 full blocks
		// plus 8 left over, so 3 blocks, the last carrying 8.
		int qtdBlocosTransmissao = qtdPacotes / QTD_BLOCOS_TRANSMISSAO;
		int qtdSobraBlocosTransmissao = qtdPacotes % QTD_BLOCOS_TRANSMISSAO;
		if (qtdSobraBlocosTransmissao > 0) {
			++qtdBlocosTransmissao;
		}

		for (int b = 0; b < qtdBlocosTransmissao; b++) {

			int qtdPacotesEnvioAtual = QTD_BLOCOS_TRANSMISSAO;
			/* Se for o último bloco de envio */
			if (b == (qtdBlocosTransmissao - 1) && qtdSobraBlocosTransmissao > 0) {
				qtdPacotesEnvioAtual = qtdSobraBlocosTransmissao;
			}

			// The block address goes out the same way, low byte first, so only its low 16 bits
			// reach the device.
			int enderecoInicialBlocoLo = enderecoInicialBloco & 0xFF;
			int enderecoInicialBlocoHi = (enderecoInicialBloco >> 8) & 0xFF;

			// Worst case is 3 addressing bytes, 3 message bytes and 16 * 64 data bytes = 1030,
			// which fits in 1120.
			ByteBuffer bfComando = ByteBuffer.allocate(1120);
			bfComando.put((byte) codigoProduto);
			bfComando.put((byte) numSerieLo);
			bfComando.put((byte) numSerieHi);
			// Aqui começa a mensagem
			bfComando.put((byte) enderecoInicialBlocoLo);
			bfComando.put((byte) enderecoInicialBlocoHi);
			// One byte, 1 to 16; the device answers 'Q' outside that range.
			bfComando.put((byte) qtdPacotesEnvioAtual); // qtd Pacotes
			// Insere todo o bloco a ser gravado
			bfComando.put(conteudo, enderecoInicialBloco, QTD_BYTES_PACOTE * qtdPacotesEnvioAtual);
			// Incrementa o endereçamento baseado nos blocos transmitidos
			enderecoInicialBloco += (QTD_BYTES_PACOTE * qtdPacotesEnvioAtual);

			// flip plus copy yields exactly the bytes written, not the whole 1120-byte buffer.
			bfComando.flip();
			byte[] comando = new byte[bfComando.limit()];
			bfComando.get(comando);

			byte[] resposta = enviarEmpacotadoV2('O', 'E', 'W', comando);
			// An empty response means no answer; blocks before this one were already sent.
			if (resposta.length == 0) {
				throw new RuntimeException("Falha na comunicação");
			}

			// Valida o status do comando enviado - caso ocorra algum problema lança exception
			char status = (char) resposta[27];
			// Only the listed codes abort; any other status, success included, falls through and
			// the next block is sent. Without & 0xFF a byte above 0x7F becomes a char above 0xFF,
			// which matches no case and falls through the same way.
			switch (status) {
				case 'T': {
					// Sinaliza que ocorreu um erro de TIMEOUT na espera pela memória terminar de gravar
					throw new RuntimeException("TIMEOUT - estourou o tempo de espera para finalizar a gravação");
				}
				case 'B': {
					// Sinaliza que ocorreu um erro de não estar em bootloader
					throw new RuntimeException("BOOTLOADER ERROR - reportado pelo PIC18 erro por não estar em bootloader");
				}
				case 'C': {
					// Sinaliza que ocorreu um erro de transferência de dados no PIC18
					throw new RuntimeException("CRC ERROR - reportado pelo PIC18 um erro de CRC");
				}
				case 'G': {
					// Sinaliza que ocorreu um erro ao escrever na memória para o PIC18
					throw new RuntimeException("WRITE ERROR - reportado pelo PIC18 erro ao gravar na flash");
				}
				case 'X': {
					// Sinaliza que ocorreu um erro qualquer para o PIC18
					throw new RuntimeException("UNKNOWED - reportado pelo PIC18 um erro desconhecido");
				}
				case 'Q': {
					// Sinaliza que ocorreu um erro de quantidade de blocos fora do range permitido para o PIC18
					throw new RuntimeException("QTD BLOCOS ERROR - quantidade de blocos fora do range 1 a 16 permitido");
				}
				case 'R': {
					// Sinaliza que ocorreu um erro ao transmitir dados na rede CAN
					throw new RuntimeException("REDE CAN - problemas ao transmitir dados na CAN");
				}
			}

			// Derived from the already advanced block address. Example: with 2048 bytes, after the
			// first 1024-byte block progress is 1024 * 100 / 2048 = 50. When qtdBytes is not a
			// multiple of 64 the final call reports less than 100.
			int transmitidos = enderecoInicialBloco - enderecoInicial;
			int progresso = transmitidos * 100 / qtdBytes;
			// Called once per block, only after the device reply passed the status check.
			progressoListener.registrarProgresso(transmitidos, qtdBytes, progresso);
		}

	}

	/**
	 * Sends the same 'O','C','P' request with payload 65 as painelStatusPainelVirtual but returns
	 * the raw response, and only when the status at offset 27 is 'A'; any other status throws.
	 */
	public byte[] lerMonitoramentoPainelControlador() {

		byte[] resposta = enviarEmpacotadoV2('O', 'C', 'P', new byte[] { 65 });
		if (resposta.length == 0) {
			throw new RuntimeException("Falha na comunicação");
		}

		// Valida o status do comando enviado - caso ocorra algum problema lança exception
		char status = (char) (resposta[27] & 0xFF);
		switch (status) {
			case 'A': {
				return resposta;
			}
		}

		throw new RuntimeException("ERROR - Falha no processo do status do painel");
	}

	/**
	 * The password goes out as the two bytes produced by ByteUtil.intToBytes. Only status 'X'
	 * throws; every other status is taken as accepted.
	 */
	public void painelControladorAlterarNivelAcesso(int senha) throws Exception {

		ByteBuffer bfComando = ByteBuffer.allocate(1120);
		bfComando.put(ByteUtil.intToBytes(senha, 2));

		bfComando.flip();
		byte[] comando = new byte[bfComando.limit()];
		bfComando.get(comando);

		byte[] resposta = enviarEmpacotadoV2('O', 'C', 'A', comando);
		if (resposta.length == 0) {
			throw new RuntimeException("Falha na comunicação");
		}

		// Valida o status do comando enviado - caso ocorra algum problema lança exception
		char status = (char) (resposta[27] & 0xFF);
		switch (status) {
			case 'X': {
				// Sinaliza que ocorreu um erro desconhecido
				throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
			}
		}
	}

	/**
	 * Solicita o start ou stop manualmente do motor.
	 *
	 * @param modo modo solicitado, enviado como um byte no comando.
	 */
	public void painelControladorSolicitarStartStopManual(char modo) throws Exception {

		// Only the low 8 bits of modo are sent. Only status 'X' throws; any other status returns
		// normally.
		ByteBuffer bfComando = ByteBuffer.allocate(1120);
		bfComando.put((byte) modo);

		bfComando.flip();
		byte[] comando = new byte[bfComando.limit()];
		bfComando.get(comando);

		byte[] resposta = enviarEmpacotadoV2('O', 'C', 'S', comando);
		if (resposta.length == 0) {
			throw new RuntimeException("Falha na comunicação");
		}

		// Valida o status do comando enviado - caso ocorra algum problema lança exception
		char status = (char) (resposta[27] & 0xFF);
		switch (status) {
			case 'X': {
				// Sinaliza que ocorreu um erro desconhecido
				throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
			}
		}
	}

	/**
	 * modo is sent as one byte, its low 8 bits. Only status 'X' throws; any other status returns
	 * normally.
	 */
	public void painelControladorAlterarModoOperacao(char modo) throws Exception {

		ByteBuffer bfComando = ByteBuffer.allocate(1120);
		bfComando.put((byte) modo);

		bfComando.flip();
		byte[] comando = new byte[bfComando.limit()];
		bfComando.get(comando);

		byte[] resposta = enviarEmpacotadoV2('O', 'C', 'B', comando);
		if (resposta.length == 0) {
			throw new RuntimeException("Falha na comunicação");
		}

		// Valida o status do comando enviado - caso ocorra algum problema lança exception
		char status = (char) (resposta[5] & 0xFF);
		switch (status) {
			case 'X': {
				// Sinaliza que ocorreu um erro desconhecido
				throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
			}
		}
	}

	/**
	 * Payload 65 requests the status page and the expected status is 'A'. Fields start at offset
	 * 49 and run back to back up to offset 331, so the response must hold at least 332 bytes.
	 */
	public EcuPainelVirtualStatus painelStatusPainelVirtual() throws Exception {

		byte[] resposta = enviarEmpacotadoV2('O', 'C', 'P', new byte[] { 65 });
		if (resposta.length == 0) {
			throw new RuntimeException("Falha na comunicação");
		}

		char status = (char) (resposta[27] & 0xFF);
		switch (status) {
			case 'A': {

				EcuPainelVirtualStatus resultado = new EcuPainelVirtualStatus();
				resultado.setStatus(status);
				popularHeaderPainelStatus(resultado, resposta);

				// Each offset is the previous offset plus the previous field's width, e.g. 49 + 2
				// = 51 and 63 + 4 = 67; the one-byte fields at 273, 276, 277, 284, 285, 296, 301,
				// 314 and 327 shift what follows by one. Changing any width moves every later
				// offset.
				resultado.setGensetActualLoadLevelPercentKw(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 49, 2)));
				resultado.setGensetConfiguredLoadLevelPercentKw(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 51, 2)));
				resultado.setMainsFrequency(ByteUtil.bytesToInt(resposta, 53, 2));
				resultado.setMainsPowerFactorL1(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 55, 2)));
				resultado.setMainsPowerFactorL2(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 57, 2)));
				resultado.setMainsPowerFactorL3(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 59, 2)));
				resultado.setMainsPowerFactorTOTAL(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 61, 2)));
				resultado.setMainsVoltageL1_L2(ByteUtil.bytesToLong(resposta, 63, 4));
				resultado.setMainsVoltageL2_L3(ByteUtil.bytesToLong(resposta, 67, 4));
				resultado.setMainsVoltageL3_L1(ByteUtil.bytesToLong(resposta, 71, 4));
				resultado.setMainsVoltageL1_N(ByteUtil.bytesToLong(resposta, 75, 4));
				resultado.setMainsVoltageL2_N(ByteUtil.bytesToLong(resposta, 79, 4));
				resultado.setMainsVoltageL3_N(ByteUtil.bytesToLong(resposta, 83, 4));
				resultado.setMainsCurrentL1(ByteUtil.bytesToInt(resposta, 87, 2));
				resultado.setMainsCurrentL2(ByteUtil.bytesToInt(resposta, 89, 2));
				resultado.setMainsCurrentL3(ByteUtil.bytesToInt(resposta, 91, 2));
				resultado.setMainsActivePowerL1(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 93, 4)));
				resultado.setMainsActivePowerL2(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 97, 4)));
				resultado.setMainsActivePowerL3(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 101, 4)));
				resultado.setMainsActivePowerTOTAL(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 105, 4)));
				resultado.setMainsReactivePowerL1(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 109, 4)));
				resultado.setMainsReactivePowerL2(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 113, 4)));
				resultado.setMainsReactivePowerL3(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 117, 4)));
				resultado.setMainsReactivePowerTOTAL(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 121, 4)));
				resultado.setMainsApparentPowerL1(ByteUtil.bytesToLong(resposta, 125, 4));
				resultado.setMainsApparentPowerL2(ByteUtil.bytesToLong(resposta, 129, 4));
				resultado.setMainsApparentPowerL3(ByteUtil.bytesToLong(resposta, 133, 4));
				resultado.setMainsApparentPowerTOTAL(ByteUtil.bytesToLong(resposta, 137, 4));
				resultado.setGeneratorFrequency(ByteUtil.bytesToInt(resposta, 141, 2));
				resultado.setGeneratorPowerFactorL1(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 143, 2)));
				resultado.setGeneratorPowerFactorL2(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 145, 2)));
				resultado.setGeneratorPowerFactorL3(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 147, 2)));
				resultado.setGeneratorPowerFactorTOTAL(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 149, 2)));
				resultado.setGeneratorVoltageL1_L2(ByteUtil.bytesToLong(resposta, 151, 4));
				resultado.setGeneratorVoltageL2_L3(ByteUtil.bytesToLong(resposta, 155, 4));
				resultado.setGeneratorVoltageL3_L1(ByteUtil.bytesToLong(resposta, 159, 4));
				resultado.setGeneratorVoltageL1_N(ByteUtil.bytesToLong(resposta, 163, 4));
				resultado.setGeneratorVoltageL2_N(ByteUtil.bytesToLong(resposta, 167, 4));
				resultado.setGeneratorVoltageL3_N(ByteUtil.bytesToLong(resposta, 171, 4));
				resultado.setGeneratorCurrentL1(ByteUtil.bytesToInt(resposta, 175, 2));
				resultado.setGeneratorCurrentL2(ByteUtil.bytesToInt(resposta, 177, 2));
				resultado.setGeneratorCurrentL3(ByteUtil.bytesToInt(resposta, 179, 2));
				resultado.setGeneratorCurrentAverage(ByteUtil.bytesToInt(resposta, 181, 2));
				resultado.setGeneratorActivePowerL1(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 183, 4)));
				resultado.setGeneratorActivePowerL2(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 187, 4)));
				resultado.setGeneratorActivePowerL3(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 191, 4)));
				resultado.setGeneratorActivePowerTOTAL(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 195, 4)));
				resultado.setGeneratorReactivePowerL1(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 199, 4)));
				resultado.setGeneratorReactivePowerL2(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 203, 4)));
				resultado.setGeneratorReactivePowerL3(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 207, 4)));
				resultado.setGeneratorReactivePowerTOTAL(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 211, 4)));
				resultado.setGeneratorApparentPowerL1(ByteUtil.bytesToLong(resposta, 215, 4));
				resultado.setGeneratorApparentPowerL2(ByteUtil.bytesToLong(resposta, 219, 4));
				resultado.setGeneratorApparentPowerL3(ByteUtil.bytesToLong(resposta, 223, 4));
				resultado.setGeneratorApparentPowerTOTAL(ByteUtil.bytesToLong(resposta, 227, 4));
				resultado.setPanelClockTimestampSeconds(ByteUtil.bytesToLong(resposta, 231, 4));
				resultado.setGeneratorEngineRuntimeSeconds(ByteUtil.bytesToLong(resposta, 235, 4));
				resultado.setGeneratorActiveEnergyCounter(ByteUtil.bytesToLong(resposta, 239, 4));
				resultado.setGeneratorActiveEnergyCounterNegative(ByteUtil.bytesToLong(resposta, 243, 4));
				resultado.setGeneratorReactiveEnergyCounter(ByteUtil.bytesToLong(resposta, 247, 4));
				resultado.setGeneratorApparentEnergyCounter(ByteUtil.bytesToLong(resposta, 251, 4));
				resultado.setPanelMessage(ByteUtil.bytesToInt(resposta, 255, 2));
				resultado.setPanelReserved1(ByteUtil.bytesToLong(resposta, 257, 4));
				resultado.setPanelReserved2(ByteUtil.bytesToLong(resposta, 261, 4));
				resultado.setPanelReserved3(ByteUtil.bytesToLong(resposta, 265, 4));
				resultado.setEngineOilPressure(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 269, 2)));
				resultado.setEngineOilTemperature(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 271, 2)));
				resultado.setEngineOilLevel(ByteUtil.bytesToInt(resposta, 273, 1));
				resultado.setEngineCoolantTemperature(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 274, 2)));
				resultado.setEngineCoolantLevel(ByteUtil.bytesToInt(resposta, 276, 1));
				resultado.setEngineFuelLevel(ByteUtil.bytesToInt(resposta, 277, 1));
				resultado.setEngineChargeAlternatorVoltage(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 278, 2)));
				resultado.setEngineBatteryVoltage(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 280, 2)));
				resultado.setEngineSpeedRpm(ByteUtil.bytesToInt(resposta, 282, 2));
				resultado.setEcuPacketType(ByteUtil.bytesToInt(resposta, 284, 1));
				// A single raw byte kept as a char, not converted to a number.
				resultado.setEcuConnected((char) (resposta[285] & 0xFF));
				resultado.setEcuTrimvalveObjetive(ByteUtil.bytesToInt(resposta, 286, 2));
				resultado.setEcuTrimvalvePosition(ByteUtil.bytesToInt(resposta, 288, 2));
				resultado.setEcuTrimvalveCurrent(ByteUtil.bytesToInt(resposta, 290, 2));
				resultado.setEcuLambdaObjetive(ByteUtil.bytesToInt(resposta, 292, 2));
				resultado.setEcuLambdaPosition(ByteUtil.bytesToInt(resposta, 294, 2));
				resultado.setEcuLambdaStatus(ByteUtil.bytesToInt(resposta, 296, 1));
				resultado.setEcuEgt(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 297, 2)));
				resultado.setEcuCoolantTemperatura(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 299, 2)));
				resultado.setEcuCoolantLevel(ByteUtil.bytesToInt(resposta, 301, 1));
				resultado.setEcuIntakeAirTemperatura(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 302, 2)));
				resultado.setEcuManifoldAbsolutePressure(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 304, 2)));
				resultado.setEcuOilPressure(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 306, 2)));
				resultado.setEcuBatteryVoltage(ByteUtil.bytesToInt(resposta, 308, 2));
				resultado.setEcuRpm(ByteUtil.bytesToInt(resposta, 310, 2));
				resultado.setEcuIgnitionAdvance(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 312, 2)));
				resultado.setSpeedConnected((char) (resposta[314] & 0xFF));
				resultado.setSpeedSpeedvalveObjetive(ByteUtil.bytesToInt(resposta, 315, 2));
				resultado.setSpeedSpeedvalvePosition(ByteUtil.bytesToInt(resposta, 317, 2));
				resultado.setSpeedSpeedvalveCurrent(ByteUtil.bytesToInt(resposta, 319, 2));
				resultado.setSpeedRpmAdjust(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 321, 2)));
				resultado.setSpeedRpmObjetive(ByteUtil.bytesToInt(resposta, 323, 2));
				resultado.setSpeedGovernorBias(ByteUtil.bytesToInt(resposta, 325, 2));
				resultado.setSpeedIdle(ByteUtil.bytesToInt(resposta, 327, 1));
				resultado.setSpeedBatteryVoltage(ByteUtil.bytesToInt(resposta, 328, 2));
				resultado.setSpeedRpm(ByteUtil.bytesToInt(resposta, 330, 2));

				return resultado;
			}
		}

		// Valida o status do comando enviado - caso ocorra algum problema lança exception
		throw new RuntimeException("ERROR - Falha no processo do status do painel");
	}

	/**
	 * Payload 66 requests the alarm list and the expected status is 'B'; any other status throws.
	 */
	public EcuAlarmePainelVirtual painelAlarmePainelVirtual() throws Exception {

		byte[] resposta = enviarEmpacotadoV2('O', 'C', 'P', new byte[] { 66 });
		if (resposta.length == 0) {
			throw new RuntimeException("Falha na comunicação");
		}

		char status = (char) (resposta[27] & 0xFF);
		switch (status) {
			case 'B': {
				int pos = 0;
				EcuAlarmePainelVirtual resultado = new EcuAlarmePainelVirtual();
				resultado.setStatus(status);
				popularHeaderPainelStatus(resultado, resposta);

				// The count is one unsigned byte, 0 to 255; each alarm is 4 bytes, alarm i at
				// offset 50 + 4 * i. Example: 3 alarms occupy offsets 50 to 61. A count of zero
				// leaves the list empty.
				resultado.setQtdAlarms(resposta[49] & 0xFF);
				for (pos = 0; pos < resultado.getQtdAlarms(); pos++) {
					resultado.getActiveAlarms().add(ByteUtil.bytesToLong(resposta, (50 + (pos * 4)), 4));
				}

				return resultado;
			}
		}

		// Valida o status do comando enviado - caso ocorra algum problema lança exception
		throw new RuntimeException("ERROR - Falha no processo do status do painel");
	}

}
