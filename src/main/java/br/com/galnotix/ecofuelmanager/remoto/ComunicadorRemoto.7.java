package br.com.galnotix.ecofuelmanager.remoto;

import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.ResultadoPainelConfig;
import br.com.galnotix.ecofuelmanager.remoto.conexao.IConexaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.RespostaRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoIpEnum;
import br.com.galnotix.ecofuelmanager.remoto.modbus.data.ResultadoModbusMessage;
import br.com.galnotix.ecofuelmanager.remoto.painel.EcuPainelVirtualStatusBase;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;
import br.com.galnotix.ecofuelmanager.remoto.util.IVerificaRetorno;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Sends commands to a remote IoT device and waits for replies, with retries. It keeps the
 * addressing, ids and handshake tokens used to build and check each frame, plus counters for
 * retries and rejected replies.
 */
public class ComunicadorRemoto {
    private byte[] ipInterno = new byte[4];
    private int portaInterna;
    private byte[] ipExterno = new byte[4];
    private int portaExterna;
    private byte[] ipExternoIot = new byte[4];
    private int portaExternaIot;
    private IConexaoRemoto conexao;
    /**
     * The default route for enviarEmpacotadoV2, which always sends with this field and idIot.
     */
    private TipoIpEnum tipoIp = TipoIpEnum.IP_EXTERNO_IOT;
    private long idChamador;
    private long idIot;
    private long handshakeChamador;
    private long handshakeIot;
    private long routerId;
    private long tempoUltimaMsg;
    private int qtdTentiativasTimeout;
    private int qtdMensagensInvalidas;

    /**
     * Reads the panel status header from fixed offsets 28 to 48, so the reply must be at least 49
     * bytes long. Offset 27 is the first data byte after the 27-byte V2 header and is not read
     * here.
     */
    private void popularHeaderPainelStatus(EcuPainelVirtualStatusBase resultado, byte[] resposta) {
        //+28      1 unsigned char   Version
        resultado.setVersion((resposta[28] & 0xff));
        //+29      1 char            Connected
        resultado.setConnected((char) (resposta[29] & 0xff));
        //+30      4 u-long          LastFullUpdate_WGNtime
        resultado.setLastFullUpdateWgntime(ByteUtil.bytesToLong(resposta, 30, 4));
        //+34      1 unsigned char   PanelMark
        resultado.setPanelMark((resposta[34] & 0xff));
        //+35      1 unsigned char   PanelModel
        resultado.setPanelModel((resposta[35] & 0xff));
        //+36      1 unsigned char   EngineDatasource
        resultado.setEngineDatasource(((resposta[36] & 0xff)));

        //+37      4 u-long          ResourcesBits
        resultado.setResourcesBits(ByteUtil.bytesToLong(resposta, 37, 4));
        // Only bit 0 of ResourcesBits is decoded; the other 31 bits are kept only inside the raw
        // value.
        resultado.setResourcesBitsLoadLevel(ByteUtil.bitFlag(resultado.getResourcesBits(), 0));

        //+41      1 unsigned char   AccessLevel
        resultado.setAccessLevel(((resposta[41] & 0xff)));
        //+42      1 char            ConfiguredPhase
        resultado.setConfiguredPhase((char) (resposta[42] & 0xff));
        //+43      1 char            OperationMode
        resultado.setOperationMode((char) (resposta[43] & 0xff));
        //+44      1 char            EngineState
        resultado.setEngineState((char) (resposta[44] & 0xff));
        //+45      4 u-long          LedsBits
        resultado.setLedsBits(ByteUtil.bytesToLong(resposta, 45, 4));
        // Bits 0 to 13 of LedsBits map to one flag each; bits 14 to 31 are not decoded.
        resultado.setLedsBitsStop(ByteUtil.bitFlag(resultado.getLedsBits(), 0));
        resultado.setLedsBitsManual(ByteUtil.bitFlag(resultado.getLedsBits(), 1));
        resultado.setLedsBitsAuto(ByteUtil.bitFlag(resultado.getLedsBits(), 2));
        resultado.setLedsBitsTest(ByteUtil.bitFlag(resultado.getLedsBits(), 3));
        resultado.setLedsBitsAlarm(ByteUtil.bitFlag(resultado.getLedsBits(), 4));
        resultado.setLedsBitsMainsPresent(ByteUtil.bitFlag(resultado.getLedsBits(), 5));
        resultado.setLedsBitsMcb(ByteUtil.bitFlag(resultado.getLedsBits(), 6));
        resultado.setLedsBitsGeneratorPresent(ByteUtil.bitFlag(resultado.getLedsBits(), 7));
        resultado.setLedsBitsGcb(ByteUtil.bitFlag(resultado.getLedsBits(), 8));
        resultado.setLedsBitsBusLoad(ByteUtil.bitFlag(resultado.getLedsBits(), 9));
        resultado.setLedsBitsCrankStarter(ByteUtil.bitFlag(resultado.getLedsBits(), 10));
        resultado.setLedsBitsFuelValve(ByteUtil.bitFlag(resultado.getLedsBits(), 11));
        resultado.setLedsBitsOffline(ByteUtil.bitFlag(resultado.getLedsBits(), 12));
        resultado.setLedsBitsHorn(ByteUtil.bitFlag(resultado.getLedsBits(), 13));


    }



    //
    // Comandos controlador Modbus
    //
    public int modbusConnectToDevice() throws Exception {
        // The reply keeps its 27-byte V2 header, so data starts at index 27. An empty array means
        // no valid reply came before the retries ran out.
        byte[] resposta = enviarEmpacotadoV2('O', 'C', 'c', new byte[0]);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // A non-empty reply shorter than 28 bytes throws ArrayIndexOutOfBoundsException here.
        return (resposta[27] & 0xff);
    }
    
    public int modbusDisconnectToDevice() throws Exception {
        byte[] resposta = enviarEmpacotadoV2('O', 'C', 'd', new byte[0]);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        return (resposta[27] & 0xff);
    }
    
    public ResultadoModbusMessage modbusSend(byte[] message) throws Exception {
        // The payload is a 2-byte length followed by the message. Because of the 1120-byte buffer,
        // a message over 1118 bytes throws BufferOverflowException.
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put(ByteUtil.intToBytes(message.length, 2));
        bfComando.put(message);
        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        byte[] resposta = enviarEmpacotadoV2('O', 'C', 'm', comando);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        ResultadoModbusMessage resultado = new ResultadoModbusMessage();
        // Byte 27 carries the error code and byte 28 the status.
        resultado.setMsgError(resposta[27] & 0xff);
        resultado.setStatus((char) (resposta[28] & 0xff));

        return resultado;
    }
    
    public ResultadoModbusMessage modbusGetNew() throws Exception {
        byte[] resposta = enviarEmpacotadoV2('O', 'C', 'n', new byte[0]);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        ResultadoModbusMessage resultado = new ResultadoModbusMessage();
        resultado.setStatus((char) (resposta[27] & 0xff));
        resultado.setResponse((char) (resposta[28] & 0xff));

        // Only a 'Y' response carries a message: a 2-byte length at 29 and the bytes from 31.
        // copyOfRange zero-pads if the reply is shorter than 31 plus that length.
        if (resultado.getResponse() == 'Y') {
            resultado.setLength(ByteUtil.bytesToInt(resposta, 29, 2));
            resultado.setMessage(Arrays.copyOfRange(resposta, 31, 31 + resultado.getLength()));
        }

        return resultado;
    }
    
    //
    // Get/Set configuração do Painel
    //
    public ResultadoPainelConfig painelGetConfig() throws Exception {
        byte[] resposta = enviarEmpacotadoV2('O', 'C', 'R', new byte[0]);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        ResultadoPainelConfig resultado = new ResultadoPainelConfig();
        // Only the exact value 1 counts as enabled; any other byte reads as disabled.
        resultado.setEnabled(((resposta[27] & 0xff) == 1));
        resultado.setMark((resposta[28] & 0xff));
        resultado.setModel(resposta[29] & 0xff);
        resultado.setDeviceId(resposta[30] & 0xff);
        resultado.setRegisterFormat((resposta[31] & 0xff));
        resultado.setModbusCommMode(((resposta[32] & 0xff)));

        // RS485 Config
        resultado.setRs485Baudrate(ByteUtil.bytesToInt(resposta, 33, 4));
        // The RS485 baud rate takes bytes 33 to 36, so the single-byte fields continue at 37.
        resultado.setRs485Databits(resposta[37] & 0xff);
        resultado.setRs485Parity(resposta[38] & 0xff);
        resultado.setRs485Stopbits(resposta[39] & 0xff);

        // TCPIP Config
        resultado.setTcpIpAddress(Arrays.copyOfRange(resposta, 40, 44));
        // The IP takes 4 bytes at 40 to 43, then a 2-byte port at 44. Reading up to byte 50 needs
        // a reply of at least 51 bytes.
        resultado.setTcpPort(ByteUtil.bytesToInt(resposta, 44, 2));
        resultado.setVpnCommMode((resposta[46] & 0xff));
        resultado.setAccessPassword(ByteUtil.bytesToInt(resposta, 47, 2));
        resultado.setCommandPassword(ByteUtil.bytesToInt(resposta, 49, 2));


        return resultado;
    }
    
    public void painelSetConfig(ResultadoPainelConfig config) throws Exception {
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        // Field order and widths mirror painelGetConfig, offset by 27: payload byte 0 is reply
        // byte 27. That gives 24 bytes in total (6 + 4 + 3 + 4 + 2 + 1 + 2 + 2).
        bfComando.put((byte)(config.isEnabled() ? 1 : 0));
        bfComando.put((byte)config.getMark());
        bfComando.put((byte)config.getModel());
        bfComando.put((byte)config.getDeviceId());
        bfComando.put((byte)config.getRegisterFormat());
        bfComando.put((byte)config.getModbusCommMode());

        bfComando.put(ByteUtil.intToBytes(config.getRs485Baudrate(), 4));
        bfComando.put((byte)config.getRs485Databits());
        bfComando.put((byte)config.getRs485Parity());
        bfComando.put((byte)config.getRs485Stopbits());

        // The array is written as-is, so its length decides how many bytes go out. Any length
        // other than 4 shifts the port and passwords.
        bfComando.put(config.getTcpIpAddress());
        bfComando.put(ByteUtil.intToBytes(config.getTcpPort(), 2));
        bfComando.put((byte)config.getVpnCommMode());
        bfComando.put(ByteUtil.intToBytes(config.getAccessPassword(), 2));
        bfComando.put(ByteUtil.intToBytes(config.getCommandPassword(), 2));

        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        byte[] resposta = enviarEmpacotadoV2('O', 'C', 'W', comando);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // 'O' returns normally, 'X' means rejected, and any other byte is treated as a write
        // failure.
        char status = (char) (resposta[27] & 0xff);
        switch (status) {
            case 'O': // OK - comando foi aceito
            {
                return;
            }
            case 'X' : {
                throw new EcuErrorResultException("ERROR - comando não foi aceito");
            }
            default: {
                throw new EcuErrorResultException("FAILURE - Falha no processo de gravar configurações do painel");
            }
        }
    }

    public byte[] enviarEmpacotadoV2(char content, char classe, char subclasse, byte[] pacote) {
        // Uses identifier '!', the eight-step retry schedule, handshakes, a single send per
        // attempt, and acceptance of any reply that passes receberValidando.
        return enviarV2('!', content, classe, subclasse, pacote, tipoIp, idIot, false, false, true, true, false, 1, null);
    }

    public byte[] enviarEmpacotado(char classe, byte[] pacote) {
        return enviarEmpacotado(classe, pacote, true);
    }
    
    /**
     * Uses the older '?' framing. With validaResposta true, pacote needs at least 2 bytes, because
     * bytes 0 and 1 are compared with the reply.
     */
    public synchronized byte[] enviarEmpacotado(char classe, byte[] pacote, boolean validaResposta) {
        if (conexao == null) {
            return new byte[0];
        }
        int sequence = getMessageSequence();

        // Criar comando
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) 63);            //@00      1      char  '?' identificador
        bfComando.put((byte) classe);        //@01      1      char  classe do comando
        // The reply byte is compared unsigned, so only sequence values 0 to 255 can match.
        bfComando.put((byte) sequence);      //@02      1      unsigned char  sequência da mensagem
        bfComando.put(pacote);               //@03      n      byte[ n ] conteúdo do comando
        // A 20-byte trailer follows the payload: IoT id, IoT handshake, caller id.
        bfComando.put(ByteUtil.longToBytes(idIot, 8));             // +8       8   u-long   ID do IoT de destino
        bfComando.put(ByteUtil.longToBytes(handshakeIot, 4));      // +4       4   u-long   handshake do IoT
        bfComando.put(ByteUtil.longToBytes(idChamador, 8));        // +8       8   u-long   ID do chamador
        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Eight attempts, 10300 ms of timeouts in total. The wait ends once now minus
        // tempoUltimaMsg exceeds the current timeout, not at a time measured from the send. After
        // the last attempt the IoT is marked disconnected.
        int timeoutMs[] = {500, 800, 1000, 1200, 1400, 1600, 1800, 2000};
        for (int i = 0; i < 8; i++) {
            // A null connection at any step returns an empty array without marking the IoT
            // disconnected.
            if (conexao == null) {
                return new byte[0];
            }
            // Nova tentativa após timeout
            if (i > 0) {
                // Only retries are counted, so a full failure adds 7.
                qtdTentiativasTimeout++;
            }

            enviar(comando);
            if (conexao == null) {
                return new byte[0];
            }
            conexao.setTimeout(timeoutMs[i]);

            // Aguardar resposta
            long tempoResposta;
            do {
                if (conexao == null) {
                    return new byte[0];
                }
                byte[] resposta = receber();

                // Se veio alguma resposta
                if (resposta.length > 0) {

                    // Verificar se a mensagem é para nós
                    if (validaResposta) {
                        // A match needs the ':' marker, the same class, the same sequence and an
                        // echo of the first payload byte. Only a failure here is counted as
                        // invalid.
                        if (resposta[0] == ':' && resposta[1] == classe
                                && (resposta[2] & 0xff) == sequence
                                && resposta[3] == pacote[0]) {
                            // The command subclass must be uppercase, but the reply may use either
                            // case: command 'R' matches 'r' or 'R'.
                            char subClasseComando = (char) pacote[1];
                            char subClasseResposta = (char) resposta[4];

                            // Se a subclasse é a mesma considerar a pesquisa concluída
                            if (subClasseComando == Character.toUpperCase(subClasseResposta)) {
                                // Verificar pelo IOT ID e Handshake ID
                                long idIotRetorno = ByteUtil.bytesToLong(resposta, resposta.length - 8, 8);
                                // The reply trailer is read from the end: the last 8 bytes are the
                                // IoT id, the 4 before them the caller handshake, and the 8 before
                                // those the caller id. A mismatch here keeps waiting and is not
                                // counted as invalid.
                                long handshakeChamadorRetorno = ByteUtil.bytesToLong(resposta, resposta.length - 8 - 4, 4);
                                long idChamadorRetorno = ByteUtil.bytesToLong(resposta, resposta.length - 8 - 4 - 8, 8);
                                
                                if (idIotRetorno == idIot &&
                                    handshakeChamador == handshakeChamadorRetorno &&
                                    idChamador == idChamadorRetorno) {
                                    return resposta;
                                }
                            }
                        } else {
                            qtdMensagensInvalidas++;
                        }
                    } else {
                        // Without validation, only marker, class and sequence are checked.
                        if (resposta[0] == ':' && resposta[1] == classe
                                && (resposta[2] & 0xff) == sequence) {
                            return resposta;
                        } else {
                            qtdMensagensInvalidas++;
                        }
                    }
                }
                tempoResposta = System.currentTimeMillis();
            } while (tempoResposta - tempoUltimaMsg <= timeoutMs[i]);
        }

        //
        // Desconectar
        //
        setIotConectado(false);

        return new byte[0];
    }

    /**
     * Sends pacote unframed. Four attempts, 4700 ms in total; acceptance depends entirely on
     * verificaRetorno.
     */
    public synchronized byte[] enviarVerificando(byte[] pacote, IVerificaRetorno verificaRetorno) {
        if (conexao == null) {
            return new byte[0];
        }

        int timeoutMs[] = {500, 800, 1400, 2000};

        for (int i = 0; i < 4; i++) {
            if (conexao == null) {
                return new byte[0];
            }
            // Nova tentativa após timeout
            if (i > 0) {
                qtdTentiativasTimeout++;
            }

            enviar(pacote);
            if (conexao == null) {
                return new byte[0];
            }
            conexao.setTimeout(timeoutMs[i]);

            // Aguardar resposta
            long tempoResposta;
            do {
                if (conexao == null) {
                    return new byte[0];
                }
                byte[] resposta = receber();

                // Se veio alguma resposta
                if (resposta.length > 0) {
                    // Verificar se a mensagem é para nós
                    if (verificaRetorno.verificar(resposta)) {
                        return resposta;
                    } else {
                        qtdMensagensInvalidas++;
                    }
                }
                tempoResposta = System.currentTimeMillis();
            } while (tempoResposta - tempoUltimaMsg <= timeoutMs[i]);
        }

        //
        // Desconectar
        //
        setIotConectado(false);

        return new byte[0];
    }

    /**
     * unicaTentativa gives one 3000 ms window, and tentativaConexao gives two. qtdEnvios copies of
     * the same frame go out per attempt. With identifier 'I' or aguardaResposta false, the call
     * returns empty right after the first send.
     */
    private synchronized byte[] enviarV2(
            char identificador,
            char content,
            char classe,
            char subclasse,
            byte[] pacote,
            TipoIpEnum tipoIp,
            long idIotDestino,
            boolean unicaTentativa,
            boolean duplicaTimeout,
            boolean usaHandshake,
            boolean aguardaResposta,
            boolean tentativaConexao,
            int qtdEnvios,
            IVerificaRetorno criterio
    ) {
        if (conexao == null) {
            return new byte[0];
        }

        int sequence = getMessageSequence();
        // External addressing is the default. The chosen address is used only inside the OTP
        // token; it is not written to the frame.
        byte[] ipOrigem = ipExterno;
        int portaOrigem = this.portaExterna;
        long tokenHandshakeOrigem = usaHandshake ? handshakeChamador : 0;
        long tokenHandshakeDestino = usaHandshake ? handshakeIot : 0;
        // Rede local usa o IP interno
        if (tipoIp == TipoIpEnum.IP_BROADCAST || tipoIp == TipoIpEnum.IP_INTERNO_IOT) {
            ipOrigem = this.ipInterno;
            portaOrigem = this.portaInterna;
        }
        // Para content 'T' com estes identificadores o endereçamento e os handshakes vão zerados
        if (content == 'T' && (identificador == '$' || identificador == '!' || identificador == '@') ) {
            // idIotDestino is reassigned here, so the zeroed destination is written into the frame
            // at +14 and also fed into the token.
            ipOrigem = new byte[4];
            portaOrigem = 0;
            idIotDestino = 0;
            tokenHandshakeOrigem = 0;
            tokenHandshakeDestino = 0;
        }

        // 0    4   Unsigned Integer otpToken
        // 4    1   Char Message Identifier
        // 5    1   Unsigned Byte Message Sequence
        // 6    8   Unsigned Long Source IOT ID
        // 14   8   UnsignedLong Destination IOT ID
        // 22   1   Char Content Type 1
        // 23   1   Char Content Type 2
        // 24   1   Char Content Type 3
        // 25   1   Char Content Category
        // 26   1   Char Content Control Code (or Command/Message Class)
        // 27+      N Bytes arbitrary data
        long crcOtpTokenCalculado = getOtpToken(idChamador, idIotDestino, ipOrigem, portaOrigem, tokenHandshakeOrigem, tokenHandshakeDestino, sequence, identificador, content, classe, subclasse, 85, 85);

        // Criar comando
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        // The token covers the same values written below. Changing any header field without
        // changing the getOtpToken arguments makes the receiver reject the frame.
        bfComando.put(ByteUtil.longToBytes(crcOtpTokenCalculado, 4));           // +0       4   Unsigned Integer otpToken
        bfComando.put((byte)identificador);                                     // +4       1   Char Message Identifier
        bfComando.put((byte)sequence);                                          // +5       1   Unsigned Byte Message Sequence
        bfComando.put(ByteUtil.longToBytes(idChamador, 8 ));                    // +6       8   Unsigned Long Source IOT ID
        bfComando.put(ByteUtil.longToBytes(idIotDestino, 8 ));                  // +14      8   UnsignedLong Destination IOT ID
        bfComando.put((byte)content);                                           // +22      1   Char Content Type 1
        // The two 85 bytes are also passed to getOtpToken and must stay equal to those arguments.
        bfComando.put((byte)85);                                                // +23      1   Char Content Type 2
        bfComando.put((byte)85);                                                // +24      1   Char Content Type 3
        bfComando.put((byte)classe);                                            // +25      1   Char Content Category
        bfComando.put((byte)subclasse);                                         // +26      1   Char Content Control Code
        // The data starts at 27, so a pacote over 1093 bytes overflows the 1120-byte buffer.
        bfComando.put(pacote);                                                  // +27          Arbitrary Data Content
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        if (conexao == null) {
            return new byte[0];
        }

        int timeoutMs[] = null;
        if (unicaTentativa) {
            timeoutMs = new int[]{3000};
        } else if (tentativaConexao) {
            timeoutMs = new int[]{3000, 3000};
        } else {
            timeoutMs = new int[]{500, 800, 1000, 1200, 1400, 1600, 1800, 2000};
        }

        // Repete
        for (int i = 0; i < timeoutMs.length; i++) {
            if (conexao == null) {
                return new byte[0];
            }
            // Nova tentativa após timeout
            if (i > 0) {
                qtdTentiativasTimeout++;
            }

            // Enviar
            for (int n = 0; n < qtdEnvios; n++) {
                // Every copy and every retry reuses the same sequence and token.
                enviar(comando, tipoIp);
            }

            // Não esperar resposta...
            if (identificador == 'I' || aguardaResposta == false) {
                return new byte[0];
            }

            int timeoutAtual = timeoutMs[i];
            if (duplicaTimeout) {
                // Every attempt gets a fixed 4000 ms, whatever timeoutMs[i] holds.
                timeoutAtual = 4000;
            }

            if (conexao == null) {
                return new byte[0];
            }
            conexao.setTimeout(timeoutAtual);

            // Aguardar resposta
            long tempoResposta;
            do {
                // Aguardar a resposta
                if (conexao == null) {
                    return new byte[0];
                }
                RespostaRemoto respostaComIp = receberComIp();
                // Verificar se a resposta é dessa mensagem
                byte[] resposta = receberValidando(respostaComIp, sequence, content, classe, subclasse, usaHandshake);

                // Verificar resposta usando critério especificado ...
                if (criterio != null) {
                    // The criterion also receives the empty arrays. A validated reply that it
                    // rejects keeps the loop waiting.
                    if (criterio.verificar(resposta)) {
                        return resposta;
                    }
                }
                // Caso contrário dar como bem sucedida a comunicação se temos uma resposta válida
                else {
                    if (resposta.length > 0) {
                        return resposta;
                    }
                }

                tempoResposta = System.currentTimeMillis();
            } while (tempoResposta - tempoUltimaMsg <= timeoutAtual);
        }

        //
        // Desconectar
        //
        if (aguardaResposta && !unicaTentativa) {
            // Single-attempt calls and calls that do not wait never mark the IoT disconnected;
            // connection attempts that wait do.
            setIotConectado(false);
        }
        return new byte[0];
    }

    /**
     * Returns the reply unchanged when it answers this message, otherwise an empty array. An empty
     * read counts as invalid, but a non-empty reply under 27 bytes is dropped without counting.
     */
    private byte[] receberValidando(RespostaRemoto respostaComIp, int sequence, char content, char classe, char subclasse, boolean usaHandshake) {
        byte[] resposta = respostaComIp.getResposta();
        // Se veio alguma resposta
        if (resposta.length > 0) {
            // Cabeçalho completo até o Content Control Code (offset 26)
            int minSize = 4 + 1 + 1 +8+8+ 1+1+1+1 + 1;

            // The header covers 4+1+1+8+8+1+1+1+1+1 = 27 bytes, indices 0 to 26.
            if (resposta.length >= minSize) {
                long otpToken                                 = ByteUtil.bytesToLong(resposta, 0, 4);
                char identificador                                 = (char)(resposta[4] & 0xFF);
                int msgSequenceReply                                 = (resposta[5] & 0xFF);
                long idIotOrigem = ByteUtil.bytesToLong(resposta, 6, 8);
                long idIotDestino = ByteUtil.bytesToLong(resposta, 14, 8);
                char contentReply                                = (char)(resposta[22] & 0xFF);
                // The received bytes 23 and 24 go into the token check as they arrived, rather
                // than the constant 85.
                int reservado1                              = (char)(resposta[23] & 0xFF);
                int reservado2                              = (char)(resposta[24] & 0xFF);
                char classeReply                            = (char)(resposta[25] & 0xFF);
                char subclasseReply                         = (char)(resposta[26] & 0xFF);
                // The handshake roles are mirrored from sending: the origin is the IoT and the
                // destination is the caller.
                long handshakeOrigem = usaHandshake ? handshakeIot : 0;
                long handshakeDestino = usaHandshake ? handshakeChamador : 0;

                long wgnTime = 0;

                byte[] ipOrigem = respostaComIp.getIp();
                int portaOrigem = respostaComIp.getPorta();

                // Behind a router with handshakes, the token is checked against the configured
                // external IoT address, not the packet's source.
                if ( routerId > 0 && usaHandshake) {
                    ipOrigem = ipExternoIot;
                    portaOrigem = portaExternaIot;
                }

                // wgnTime is read only for response identifiers '&', '%' and '#': at 27 for
                // content 'T', at 28 for 'B', and left at 0 otherwise.
                boolean isResponse = identificador == '&' || identificador == '%' || identificador == '#';
                if ((contentReply == 'T' || contentReply == 'B') && isResponse) {
                    int pos = contentReply == 'T' ? 27 : 28;
                    wgnTime = ByteUtil.bytesToLong(resposta, pos, 4);
                }

                boolean isValid = isOtpTokenValid(idIotOrigem, idIotDestino, ipOrigem, portaOrigem, handshakeOrigem, handshakeDestino, msgSequenceReply, identificador, contentReply, classeReply, subclasseReply, reservado1, reservado2, otpToken, wgnTime);

                // Error contents throw only when the token validates; otherwise such replies are
                // just counted as invalid.
                if (isValid) {
                    switch (contentReply) {
                        case 'A': {
                            throw new RuntimeException("Falha de acesso (Content A)");
                        }
                        case 'X': {
                            throw new RuntimeException("Comando não reconhecido (Content X)");
                        }
                        case 'F': {
                            throw new RuntimeException("Falha ao processar a mensagem (Content F)");
                        }
                        case 'L': {
                            throw new RuntimeException("Logout (Content L)");
                        }
                    }
                }

                // The reply must be addressed to idChamador. A sequence of 0 accepts any reply
                // sequence.
                if (isValid && idChamador == idIotDestino ) {
                    // Verificar se o pacote atual corresponde ao recebido ...
                    if( content == contentReply && classe == classeReply && subclasse == subclasseReply
                            && (sequence == msgSequenceReply || sequence == 0)) {
                        // Se tudo correspondeu a ação realizada deu certo
                        return resposta;
                    } else {
                        qtdMensagensInvalidas++;
                    }
                } else {
                    qtdMensagensInvalidas++;
                }
            }
        } else {
            qtdMensagensInvalidas++;
        }

        return new byte[0];
    }
}
