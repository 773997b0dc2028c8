package br.com.galnotix.ecofuelmanager.remoto;

import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaSenha;
import br.com.galnotix.ecofuelmanager.remoto.datalogger.LogIotBloco;
import br.com.galnotix.ecofuelmanager.remoto.datalogger.LogIotInformacao;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

// Command methods that send requests to the remote unit and read back its status codes:
// password checks and changes, factory reset, output tests, ignition calibration and
// datalogger control.
public class ComunicadorRemoto {

    /**
     * Sends the four password characters for the product and reports whether they are a real,
     * non-default password. With a null argument, the stored password for the product is checked
     * instead. At least four characters are required.
     */
    public boolean checkSenha(int codigoProduto, char[] senhaValidar) throws Exception {

        if (senhaValidar == null) {
            senhaValidar = getSenha(codigoProduto);
        }

        // Each command is built in an oversized buffer. It is then flipped and copied, so only the
        // bytes actually put are sent; here that is 1 product byte plus 4 password bytes, 5 in
        // all.
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);

        bfComando.put((byte) senhaValidar[0]);
        bfComando.put((byte) senhaValidar[1]);
        bfComando.put((byte) senhaValidar[2]);
        bfComando.put((byte) senhaValidar[3]);

        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'Y', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
        // For this command the status is at response offset 28; testarSaida, testarTbi, the
        // datalogger commands and calibrarPontoIgnicao read theirs at 27.
        char status = (char) (resposta[28] & 0xFF);
        switch (status) {
            case 'I': // ID PRODUCT ERROR - erro na identificação do produto solicitado
                throw new EcuErrorResultException("ID PRODUCT ERROR - erro na identificação do produto solicitado");
            case 'O': // OK - comando executado
                setSenha(codigoProduto, senhaValidar);
                break;
            case 'P':// PASSWORD ERROR - senha inválida
                throw new EcuErrorResultException("PASSWORD ERROR - senha inválida");
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            // 'Z' stores "0000" as the product password and falls through to return false, since
            // the status is not 'O'.
            case 'Z':
                setSenha(codigoProduto, new char[]{'0', '0', '0', '0'});
                break;
        }

        // True only for 'O' with a password other than "0000". Statuses not listed in the switch
        // also end here and return false without throwing.
        return status == 'O' && (senhaValidar[0] != '0' || senhaValidar[1] != '0' || senhaValidar[2] != '0' || senhaValidar[3] != '0');
    }

    /**
     * Sends the stored current password followed by the new one (1 + 4 + 4 = 9 bytes). The stored
     * password is replaced only on 'O'. Unlisted statuses return silently and leave it unchanged.
     */
    public void alterarSenha(int codigoProduto, char[] senhaNova) throws Exception {
        char[] senha = getSenha(codigoProduto);

        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);
        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);
        bfComando.put((byte) senhaNova[0]);
        bfComando.put((byte) senhaNova[1]);
        bfComando.put((byte) senhaNova[2]);
        bfComando.put((byte) senhaNova[3]);
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'X', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[28] & 0xFF);
        switch (status) {
            case 'D':// IGIT ERROR - digitos da senha nova são inválidos
                throw new EcuErrorResultException("IGIT ERROR - digitos da senha nova são inválidos");
            case 'I':// ID PRODUCT ERROR - erro na identificação do produto solicitado
                throw new EcuErrorResultException("ID PRODUCT ERROR - erro na identificação do produto solicitado");
            case 'O': // OK - comando executado
                setSenha(codigoProduto, senhaNova);
                break;
            case 'P': // PASSWORD ERROR - senha atual inválida
                throw new EcuErrorResultException("PASSWORD ERROR - senha atual inválida");
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
        }
    }

    /**
     * Asks the unit for the product password. Any status not listed as an error is taken as
     * success.
     */
    public char[] solicitarSenha(int codigoProduto) throws Exception {
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'A', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[28] & 0xFF);
        switch (status) {
            case 'C':// CRC ERROR - erro de CRC ao receber pacotes do PIC18
                throw new EcuErrorResultException("CRC ERROR - erro de CRC ao receber pacotes do PIC18");
            case 'I':// ID PRODUCT ERROR - erro na identificação do produto solicitado
                throw new EcuErrorResultException("ID PRODUCT ERROR - erro na identificação do produto solicitado");
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            default:
                char[] senha = new char[4];
                for (int i = 0; i < senha.length; i++) {
                    // The password comes back as the four bytes at offsets 29 to 32.
                    senha[i] = (char) resposta[29 + i];
                }
                return senha;
        }
    }

    /**
     * Only the low 8 bits of each argument are sent.
     */
    public void resetFabrica(int codigoProduto, int idPlaca, int serialLo, int serialHi) throws Exception {

        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);
        bfComando.put((byte) idPlaca);

        // The serial goes high byte first, so the payload order is product, board, serialHi,
        // serialLo.
        bfComando.put((byte) serialHi);
        bfComando.put((byte) serialLo);

        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'R', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[28] & 0xFF);
        switch (status) {
            case 'C':// CRC ERROR - erro de CRC ao receber pacotes do PIC18
                throw new EcuErrorResultException("CRC ERROR - erro de CRC ao receber pacotes do PIC18");
            case 'I':// ID PRODUCT ERROR - erro na identificação do produto solicitado
                throw new EcuErrorResultException("ID PRODUCT ERROR - erro na identificação do produto solicitado");
            case 'M':// MOTOR ERROR - motor em funcionamento e reset não pode ser feito
                throw new EcuErrorResultException("MOTOR ERROR - motor em funcionamento e reset não pode ser feito");
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'S':// SERIAL ERROR - serial inválido
                throw new EcuErrorResultException("SERIAL ERROR - serial inválido");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
        }
    }

    /**
     * Sends a single output code. The only failures are the listed statuses; anything else counts
     * as accepted.
     */
    public void testarSaida(char codigoSaida) throws Exception {

        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoSaida);
        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'T', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[27] & 0xFF);
        switch (status) {
            case 'M':// MOTOR ERROR - motor em funcionamento e teste não pode ser feito
                throw new EcuErrorResultException("MOTOR ERROR - motor em funcionamento e teste não pode ser feito");
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
        }
    }

    /**
     * The target is sent as one byte on a 0 to 200 scale for 0 to 100%; for example, 100 asks for
     * 50%. Values outside that range come back as 'S'.
     */
    public void testarTbi(int codigoProduto, int objetivo) throws Exception {

        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);

        bfComando.put((byte) objetivo);

        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'V', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        char status = (char) (resposta[27] & 0xFF);

        switch (status) {
            case 'I': // PRODUCT ID ERROR - codigo do produto inválido
                throw new EcuErrorResultException("PRODUCT ID ERROR - codigo do produto inválido");
            case 'M': // MOTOR ERROR - motor em funcionamento e teste não pode ser feito
                throw new EcuErrorResultException("MOTOR ERROR - motor em funcionamento e teste não pode ser feito");
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'S': // SETPOINT ERROR - valor objetivo fora da faixa de 0 a 200 (0-100%)
                throw new EcuErrorResultException("SETPOINT ERROR - valor objetivo fora da faixa de 0 a 200 (0-100%)");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
        }
    }

    /**
     * Payload is interval (2 bytes), channel count (2 bytes), then 2 bytes per channel id. For
     * example, 3 channels give 4 + 6 = 10 bytes. The 1120-byte buffer holds at most 558 channels;
     * more makes ByteBuffer throw a BufferOverflowException.
     */
    public LogIotInformacao dataloggerInicia(int interval, int[] idCanais) throws Exception {
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put(ByteUtil.intToBytes(interval, 2));
        bfComando.put(ByteUtil.intToBytes(idCanais.length, 2));
        for (int idCanal : idCanais) {
            bfComando.put(ByteUtil.intToBytes(idCanal, 2));
        }

        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('O', 'M', 'S', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        char status = (char) (resposta[27] & 0xFF);
        switch (status) {
            case 'C': // CHANNELS - não existem canais válidos
                throw new EcuErrorResultException("CHANNELS - não existem canais válidos");
            case 'I': // INSTANCE - instancia não disponível para inicar o logger
                throw new EcuErrorResultException("INSTANCE - instancia não disponível para inicar o logger");
            case 'O': // OK - comando executado
                LogIotInformacao logInformacao = new LogIotInformacao();
                logInformacao.setDataIncial(new Date());
                // Response layout: instance at 28, then 2-byte fields for pass (29), buffer size
                // (31), interval (33), channel count (35) and bytes per sample (37). Accepted
                // channel ids start at 39.
                logInformacao.setInstance(resposta[28] & 0xFF);
                logInformacao.setPass(ByteUtil.bytesToInt(resposta, 29, 2));
                logInformacao.setTamanhoBuffer(ByteUtil.bytesToInt(resposta, 31, 2));
                logInformacao.setInterval(ByteUtil.bytesToInt(resposta, 33, 2));
                logInformacao.setQtdCanais(ByteUtil.bytesToInt(resposta, 35, 2));
                logInformacao.setQtdBytesAmostra(ByteUtil.bytesToInt(resposta, 37, 2));
                List<Integer> listaIdCanaisAceitos = new ArrayList<>();
                int posInicial = 39;
                // The channel count is taken from the unit's reply, not from the request, so the
                // accepted list can differ from idCanais. For example, 4 channels end at 39 + 8 =
                // 47, which must not exceed the response length.
                int posFinal = posInicial + (logInformacao.getQtdCanais() * 2);
                System.out.printf("Pos Final %d  Len: %d%n", posFinal, resposta.length);
                if (posFinal > resposta.length) {
                    throw new EcuErrorResultException("LIMIT EXCEDED - quantidade de dados por amostra diverge do retornado");
                }
                for (int i = posInicial; i < posFinal; i += 2) {
                    listaIdCanaisAceitos.add(ByteUtil.bytesToInt(resposta, i, 2));
                }
                int[] idCanaisAceitos = new int[listaIdCanaisAceitos.size()];
                for (int i = 0; i < idCanaisAceitos.length; i++) {
                    idCanaisAceitos[i] = listaIdCanaisAceitos.get(i);
                }
                logInformacao.setIdCanais(idCanaisAceitos);
                return logInformacao;
            default:
                throw new EcuErrorResultException("FAILURE - Falha no processo de iniciar o datalogger (" + status + ")");
        }
    }

    /**
     * Requests one datalogger block for an instance and pass. No status is checked here; the
     * status byte at 27 is stored in the block for the caller to act on.
     */
    public LogIotBloco dataloggerSolicita(char ordem, int instance, int pass) throws Exception {
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) ordem);
        bfComando.put((byte) (instance & 0xFF));

        bfComando.put(ByteUtil.intToBytes(pass, 2));

        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('O', 'M', 'W', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        LogIotBloco bloco = new LogIotBloco();
        bloco.setStatus((char) (resposta[27] & 0xFF));
        // Each field is read only if the response is long enough to contain it. A short reply
        // leaves the later fields unset rather than throwing.
        int posFinal = resposta.length;
        if (posFinal >= 30) {
            bloco.setQtdBytesBloco(ByteUtil.bytesToInt(resposta, 28, 2));
        }
        // A block size of 0 zeroes the remaining count and packet number and gives an empty
        // payload, whatever else the response holds.
        if (bloco.getQtdBytesBloco() > 0) {
            if (posFinal >= 32) {
                bloco.setQtdBytesBufferRestaram(ByteUtil.bytesToInt(resposta, 30, 2));
            }
            if (posFinal >= 34) {
                bloco.setPacketNumber(ByteUtil.bytesToInt(resposta, 32, 2));
            }

            if (posFinal >= 35) {
                // The payload runs from offset 34 to the end of the response, not to the declared
                // block size. A response of exactly 34 bytes yields an empty payload.
                bloco.setBytesBloco(Arrays.copyOfRange(resposta, 34, posFinal));
            } else {
                bloco.setBytesBloco(new byte[0]);
            }
        } else {
            bloco.setQtdBytesBufferRestaram(0);
            bloco.setPacketNumber(0);
            bloco.setBytesBloco(new byte[0]);
        }
        return bloco;
    }

    /**
     * Sends only the product code (1 byte). The status is read at offset 28, and unlisted statuses
     * are taken as success.
     */
    public void zerarMinimosMaximos(int codigoProduto) throws Exception {

        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);
        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'Z', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[28] & 0xFF);
        switch (status) {
            case 'I':
                // PRODUCT ID ERROR - codigo do produto inválido
                throw new EcuErrorResultException("PRODUCT ID ERROR - codigo do produto inválido");
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
        }
    }

    /**
     * Sends the stored GAS-module password, the order byte, the fine adjustment and the sync
     * tooth, 7 bytes in all. Only the low 8 bits of each int are sent, so -1 goes as 0xFF. Returns
     * the two unsigned bytes at offsets 28 and 29.
     */
    public int[] calibrarPontoIgnicao(char ordem, int ajusteFino, int denteSincronismo) throws Exception {

        // The password is read again on every call. After the password dialog succeeds, the retry
        // below sends whatever password is then stored.
        char[] senha = getSenha(ModuloCan.GAS.getId());
        ByteBuffer bfComando = ByteBuffer.allocate(1120);

        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);

        bfComando.put((byte) ordem);

        bfComando.put((byte) ajusteFino);
        bfComando.put((byte) denteSincronismo);

        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'I', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        char status = (char) (resposta[27] & 0xFF);
        switch (status) {
            // Each success code must echo the order that was sent. Success for a different order
            // still throws, with the received code in the message.
            case 'B': // BEGIN OK - sucesso na execução do comando BEGIN
                if (status != ordem) {
                    throw new EcuErrorResultException("BEGIN OK - sucesso na execução do comando BEGIN; Atual '" + status + "'");
                }
                break;
            case 'D': // DECLINE OK - sucesso na execução do comando DECLINE/CANCEL
                if (status != ordem) {
                    throw new EcuErrorResultException("DECLINE OK - sucesso na execução do comando DECLINE/CANCEL; Atual '" + status + "'");
                }
                break;
            case 'E': // END OK - sucesso na execuçaõ do comando END
                if (status != ordem) {
                    throw new EcuErrorResultException("END OK - sucesso na execuçaõ do comando END; Atual '" + status + "'");
                }
                break;
            case 'G': // GO ON OK - sucesso na execução do comando GO ON
                if (status != ordem) {
                    throw new EcuErrorResultException("GO ON OK - sucesso na execução do comando GO ON; Atual '" + status + "'");
                }
                break;
            case 'M': // MOTOR ERROR - motor está parado e por isso não pode ser feito a calibração do ponto
                throw new EcuErrorResultException("MOTOR ERROR - motor está parado e por isso não pode ser feito a calibração");
            case 'P':// PASSWORD ERROR - senha de acesso a mapas inválida
                // The dialog and retry repeat for as long as the user confirms and the unit keeps
                // answering 'P'. Cancelling the dialog throws instead.
                if (new TelaSenha(ModuloCan.GAS.getId()).abrir()) {
                    return calibrarPontoIgnicao(ordem, ajusteFino, denteSincronismo);
                } else {
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
        }
        // Statuses not listed in the switch also reach this point and return bytes 28 and 29 as if
        // the call succeeded.
        int[] retorno = new int[2];
        retorno[0] = resposta[28] & 0xFF;
        retorno[1] = resposta[29] & 0xFF;
        return retorno;

    }
}
