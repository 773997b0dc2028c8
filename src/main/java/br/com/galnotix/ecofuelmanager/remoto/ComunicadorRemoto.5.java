package br.com.galnotix.ecofuelmanager.remoto;

import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.ecu.DispositivoRedeCan;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaSenha;
import br.com.galnotix.ecofuelmanager.remoto.calibracao.TbiCalibracaoRetorno;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiConfigRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiConfigSetRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemotoItem;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds command payloads, sends each under a three-letter code through enviarEmpacotadoV2, and
 * decodes replies at fixed byte offsets. An empty reply is treated as a communication failure. A
 * non-empty reply shorter than the offsets read raises ArrayIndexOutOfBoundsException.
 */
public class ComunicadorRemoto {

    /**
     * Sends a 6-byte payload: product code, four password chars, then the order char. Status 'P'
     * opens the password screen. If it is confirmed, the call repeats itself, so retries continue
     * until the user cancels or a non-'P' status comes back.
     */
    public TbiCalibracaoRetorno calibrarTbi(int codigoProduto, char ordem) throws Exception {
        // The password must hold at least 4 chars, or the puts below throw. Only the low 8 bits of
        // each char are sent.
        char[] senha = getSenha(ModuloCan.GAS.getId());

        // Gera o buffer
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        // The cast keeps only the low 8 bits. For example, a product code of 300 is sent as 44.
        bfComando.put((byte) codigoProduto);
        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);
        bfComando.put((byte) ordem);
        // flip sets the limit to the bytes actually written (6 here), so comando gets the payload
        // and not all 1120 bytes.
        bfComando.flip();

        // Obtem os bytes
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'K', comando);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Status
        char status = (char) (resposta[0x1C] & 0x00FF);
        // The status is read at offset 0x1C here, while the other commands read it at 0x1B. The
        // calibration fields follow from 0x1D to 0x21.
        switch (status) {
            case 'M':
                throw new EcuErrorResultException("MOTOR ERROR - motor está ligado e por isso não é possível executar a calibração");
            case 'E':
                throw new EcuErrorResultException("ERROR - falha ao tentar iniciar a calibração pois o TBI não está conectado");
            case 'T':
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'X':
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            case 'P':
                // The recursive call runs getSenha again, so the retry builds its payload from
                // whatever password getSenha now returns.
                if (new TelaSenha(ModuloCan.GAS.getId()).abrir()) {
                    return calibrarTbi(codigoProduto, ordem);
                } else {
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
            case 'C':
                throw new EcuErrorResultException("CALIBRANDO - já está em calibração, não pode iniciar novamente");
            case 'B':
                // 'B' and 'S' are accepted only when they echo the order that was sent. Any letter
                // not listed falls through, and the fields are decoded.
                if (status != ordem) {
                    throw new EcuErrorResultException("BEGIN OK - ordem de INICIO da calibração do TBI aceita com sucesso; Atual '" + status + "'");
                }
                break;
            case 'S':
                if (status != ordem) {
                    throw new EcuErrorResultException("STATUS OK - responde ao status; Atual '" + status + "'");
                }
                break;
        }

        // Retorno
        TbiCalibracaoRetorno retorno = new TbiCalibracaoRetorno();
        retorno.setStepCalibracao(resposta[0x1D] & 0x00FF);
        retorno.setCalibracaoRealizada((resposta[0x1E] & 0x00FF) == 1);
        retorno.setErro(resposta[0x1F] & 0x00FF);
        // The current is 2 bytes at 0x20-0x21. Byte order is whatever ByteUtil.bytesToInt uses.
        retorno.setCorrente(ByteUtil.bytesToInt(resposta, 0x20, 0x02));
        return retorno;
    }

    /**
     * Sends only the four password chars. Status letters not listed in the switch fall through to
     * returning the data bytes.
     */
    public byte[] calibrarMap() throws Exception {
        char[] senha = getSenha(ModuloCan.GAS.getId());

        // Gera o buffer
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);
        bfComando.flip();

        // Obtem os bytes
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'O', comando);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Status
        char status = (char) (resposta[0x1B] & 0x00FF);
        switch (status) {
            case 'M':
                throw new EcuErrorResultException("MOTOR ERROR - motor está ligado e por isso não é possível executar a calibração");
            case 'E':
                throw new EcuErrorResultException("ERROR - falha ao tentar calibrar o map");
            case 'T':
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'X':
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            case 'P':
                if (new TelaSenha(ModuloCan.GAS.getId()).abrir()) {
                    return calibrarMap();
                } else {
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
        }

        // Retorno
        return Arrays.copyOfRange(resposta, 0x1C, 0x1E);
    }

    /**
     * Any status letter not listed in the switch counts as success.
     */
    public void resetarHorimetroParcial() throws Exception {
        char[] senha = getSenha(ModuloCan.GAS.getId());

        // Gera o buffer
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);
        bfComando.flip();

        // Obtem os bytes
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'H', comando);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Status
        char status = (char) (resposta[0x1B] & 0x00FF);
        switch (status) {
            case 'M':
                throw new EcuErrorResultException("MOTOR ERROR - motor está ligado e por isso não é possível executar a calibração");
            case 'T':
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'X':
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            case 'P':
                if (new TelaSenha(ModuloCan.GAS.getId()).abrir()) {
                    // After the retry returns, break leaves the switch, so the reset is not
                    // handled twice.
                    resetarHorimetroParcial();
                } else {
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
                break;
        }
    }

    /**
     * Sends an empty payload. Offsets up to 0xF6 are read, so the reply must be at least 0xF7
     * bytes.
     */
    public WifiConfigRemoto wifiSolicitarConfig() throws Exception {
        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'W', 'G', new byte[0]);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Retorno
        WifiConfigRemoto config = new WifiConfigRemoto();

        config.setMacWfifSta(Arrays.copyOfRange(resposta, 0x1B, 0x21));
        config.setWifiStatus((char) (resposta[0x21] & 0x00FF));
        config.setNetworkStatus((char) (resposta[0x22] & 0x00FF));
        config.setIpStatus((char) (resposta[0x23] & 0x00FF));
        config.setDiscoveryStatus((char) (resposta[0x24] & 0x00FF));

        // Kept as a signed byte, unlike the surrounding fields masked with 0xFF.
        config.setConnectedWifiRssiSignal(resposta[0x25]); // byte
        config.setConnectedWifiAuth(resposta[0x26] & 0x00FF);
        // The SSID field is 0x21 = 33 bytes, spanning 0x27 to 0x47, which is why the BSSID starts
        // at 0x48.
        config.setConnectedWifiSsid(ByteUtil.bytesToString(resposta, 0x27, 0x21));
        config.setConnectedWifiBssid(Arrays.copyOfRange(resposta, 0x48, 0x4E));
        config.setConnectedWifiConnectionMode((char) (resposta[0x4E] & 0x00FF));

        config.setConnectedWifiDhcpMode((char) (resposta[0x4F] & 0x00FF));
        config.setConnectedWifiIp(Arrays.copyOfRange(resposta, 0x50, 0x54));
        config.setConnectedWifiMask(Arrays.copyOfRange(resposta, 0x54, 0x58));
        config.setConnectedWifiGateway(Arrays.copyOfRange(resposta, 0x58, 0x5C));
        config.setConnectedWifiDns(Arrays.copyOfRange(resposta, 0x5C, 0x60));

        config.setConnectedWifiChannel(resposta[0x60] & 0x00FF);

        config.setConnectedWifiSetRoaming((char) (resposta[0x61] & 0x00FF));
        config.setConnectedWifiSetTransitionBss((char) (resposta[0x62] & 0x00FF));
        config.setConnectedWifiSetMbo((char) (resposta[0x63] & 0x00FF));
        config.setConnectedWifiConnectCount(ByteUtil.bytesToInt(resposta, 0x64, 0x02));

        config.setConnectedWifiLastConnect(ByteUtil.bytesToInt(resposta, 0x66, 0x04));
        config.setConnectedWifiDisconnectCount(ByteUtil.bytesToInt(resposta, 0x6A, 0x02));
        config.setConnectedWifiLastDisconnect(ByteUtil.bytesToInt(resposta, 0x6C, 0x04));
        config.setConnectedWifiLastDisconnectReason(resposta[0x70] & 0x00FF); // byte

        config.setConnectedWifiDiscoveryInUse((char) (resposta[0x71] & 0x00FF));
        config.setConnectedWifiDiscoveryRequester(resposta[0x72] & 0x00FF);
        config.setConnectedWifiDiscoverySessionCode(resposta[0x73] & 0x00FF);
        config.setConnectedWifiDiscoverySessionCode(resposta[0x74] & 0x00FF);

        config.setConnectedWifiExternalIp(Arrays.copyOfRange(resposta, 0x75, 0x79));

        ///// AQUI INICIA A CONFIG

        config.setConfigWifiSsid(ByteUtil.bytesToString(resposta, 0x79, 0x21)); // CONFIG
        // The password field is 65 bytes (64 plus a terminator) at 0x9A to 0xDA, so the config
        // BSSID starts at 0xDB.
        config.setConfigWifiPassword(ByteUtil.bytesToString(resposta, 0x9A, 0x41)); //064 + #00
        config.setConfigWifiBssid(Arrays.copyOfRange(resposta, 0xDB, 0xE1));
        config.setConfigWifiConnectionMode((char) (resposta[0xE1] & 0x00FF));
        config.setConfigWifiDhcpMode((char) (resposta[0xE2] & 0x00FF));

        config.setConfigWifiIp(Arrays.copyOfRange(resposta, 0xE3, 0xE7));
        config.setConfigWifiMask(Arrays.copyOfRange(resposta, 0xE7, 0xEB));
        config.setConfigWifiRouter(Arrays.copyOfRange(resposta, 0xEB, 0xEF));
        config.setConfigWifiDns(Arrays.copyOfRange(resposta, 0xEF, 0xF3));

        config.setConfigWifiChannel(resposta[0xF3] & 0x00FF);
        config.setConfigWifiRoaming((char) (resposta[0xF4] & 0x00FF));
        config.setConfigWifiTransitionBss((char) (resposta[0xF5] & 0x00FF));
        config.setConfigWifiMbo((char) (resposta[0xF6] & 0x00FF));

        return config;
    }

    /**
     * The payload order must mirror the config section of the wifiSolicitarConfig reply (0x79 to
     * 0xF6): 33 + 65 + 6 + 1 + 1 + 4 × 4 + 1 + 1 + 1 + 1 = 126 bytes. A BSSID or address array of
     * any other length shifts every later field.
     */
    public void wifiConexao(WifiConfigSetRemoto config) throws Exception {
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put(ByteUtil.stringToBytes(config.getConfigWifiSsid(), 33));
        bfComando.put(ByteUtil.stringToBytes(config.getConfigWifiPassword(), 65));
        bfComando.put(config.getConfigWifiBssid());
        bfComando.put((byte) config.getConfigWifiConnectionMode());
        bfComando.put((byte) config.getConfigWifiDhcpMode());
        bfComando.put(config.getConfigWifiIp());
        bfComando.put(config.getConfigWifiMask());
        bfComando.put(config.getConfigWifiRouter());
        bfComando.put(config.getConfigWifiDns());
        bfComando.put((byte) config.getConfigWifiChannel());
        bfComando.put((byte) config.getConfigWifiRoaming());
        bfComando.put((byte) config.getConfigWifiTransitionBss());
        bfComando.put((byte) config.getConfigWifiMbo());
        bfComando.flip();

        // Obtem os bytes
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'W', 'S', comando);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Status
        char status = (char) (resposta[0x1B] & 0x00FF);

        // Only 'S' is success. Any letter not listed throws FAILURE.
        switch (status) {
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'X':
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            case 'T':
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'I':
                throw new EcuErrorResultException("INVALID CONFIG - configuração enviada inválida");
            case 'E':
                throw new EcuErrorResultException("ERROR - Ordem não foi aceita");
            case 'P':
                if (new TelaSenha(ModuloCan.GAS.getId()).abrir()) {
                    wifiConexao(config);
                } else {
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
                break;
            case 'S': // OK
                break;
            default:
                throw new EcuErrorResultException("FAILURE - Falha ao salvar conexão");
        }
    }

    /**
     * The reply is only checked for being non-empty; no status is read.
     */
    public void wifiEsquecerRede() throws Exception {
        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'W', 'X', new byte[0]);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
    }

    /**
     * The payload is the single order byte. After the status, the reply carries consecutive
     * 43-byte records, one per network.
     */
    public WifiDiscorevyRemoto wifiDiscovery(char ordem) throws Exception {
        // Gera o buffer
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) ordem);
        bfComando.flip();

        // Obtem os bytes
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'W', 'D', comando);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Status
        char status = (char) (resposta[0x1B] & 0x00FF);

        // Retorno
        WifiDiscorevyRemoto retorno = new WifiDiscorevyRemoto();
        retorno.setStatus(status);

        // Itens retornados
        final int POS_INI_DADOS = 0x1C;
        final int QTD_BYTES_PACOTE = 0x2B; // 43 bytes
        int qtdBytesDados = resposta.length - POS_INI_DADOS;
        // Integer division drops a trailing partial record. For example, 100 data bytes give 2
        // networks and 14 ignored bytes. A reply of exactly 0x1C bytes gives an empty list.
        int qtdRedesRecebidas = qtdBytesDados / QTD_BYTES_PACOTE;

        // For para ler os dados
        for (int i = 0; i < qtdRedesRecebidas; i++) {
            // Posição de onde os dados estão
            int pos = POS_INI_DADOS + (i * QTD_BYTES_PACOTE);

            // Carrega as informações
            byte[] wifiBSSID = Arrays.copyOfRange(resposta, pos, pos + 6);
            // Each record is laid out as follows: BSSID at 0-5, SSID at 6-38 (33 bytes), channel
            // at 39, auth at 40 and signal at 41, kept signed. Byte 42 holds flags: bit 0 WPS, bit
            // 1 11b, bit 2 11g, bit 3 11n.
            String wifiSSID = ByteUtil.bytesToString(resposta, pos + 6, 33);
            int wifiChannel = resposta[pos + 39] & 0x00FF;
            int wifiAuth = resposta[pos + 40] & 0x00FF;
            int wifiSignal = resposta[pos + 41];
            boolean wifiWps = (resposta[pos + 42] & 0x01) == 1;
            boolean wifi11b = ((resposta[pos + 42] >> 1) & 0x01) == 1;
            boolean wifi11g = ((resposta[pos + 42] >> 2) & 0x01) == 1;
            boolean wifi11n = ((resposta[pos + 42] >> 3) & 0x01) == 1;

            // Cria o item
            WifiDiscorevyRemotoItem rede = new WifiDiscorevyRemotoItem();
            rede.setWifiBSSID(wifiBSSID);
            rede.setWifiSSID(wifiSSID);
            rede.setWifiChannel(wifiChannel);
            rede.setWifiAuth(wifiAuth);
            rede.setWifiSignal(wifiSignal);
            rede.setWifiWps(wifiWps);
            rede.setWifi11b(wifi11b);
            rede.setWifi11g(wifi11g);
            rede.setWifi11n(wifi11n);

            // Adiciona a rede encontrada ao "retorno"
            retorno.getRedes().add(rede);
        }

        // Retorno
        return retorno;
    }

    /**
     * The reply holds three fixed 6-byte slots from 0x1B, checked in the order GAS, SPEED,
     * WIDEBAND49. A slot is listed only when its first byte equals the expected module id, so the
     * result can hold 0 to 3 devices.
     */
    public List<DispositivoRedeCan> redeCanListarDispositivos() {
        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'S', new byte[0]);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Lista dispositivos
        List<DispositivoRedeCan> lista = new ArrayList<>();

        // Posição inicial
        int posicao = 0x1B;

        // Tem que converter para inteiro para comparar
        if ((resposta[posicao] & 0x00FF) == ModuloCan.GAS.getId()) {
            lista.add(redeCanCarregarDadosDispositivo(posicao, resposta));
        }
        // The 6-byte step matches the six bytes read by redeCanCarregarDadosDispositivo.
        posicao += 0x06;

        // Tem que converter para inteiro para comparar
        if ((resposta[posicao] & 0x00FF) == ModuloCan.SPEED.getId()) {
            lista.add(redeCanCarregarDadosDispositivo(posicao, resposta));
        }
        posicao += 0x06;

        // Tem que converter para inteiro para comparar
        if ((resposta[posicao] & 0x00FF) == ModuloCan.WIDEBAND49.getId()) {
            lista.add(redeCanCarregarDadosDispositivo(posicao, resposta));
        }

        return lista;
    }

    /**
     * Slot layout: product code, board id, serial low byte, serial high byte, software version,
     * bootloader char.
     */
    private DispositivoRedeCan redeCanCarregarDadosDispositivo(int posicao, byte[] resposta) {
        int p = posicao; // Para não reduzir a variável de posição
        int codigoProduto = resposta[p++] & 0x00FF;
        int idPlaca = resposta[p++] & 0x00FF;
        byte numSerieLo = resposta[p++];
        byte numSerieHi = resposta[p++];
        int versaoSoftware = resposta[p++] & 0x00FF; // byte
        char bootloader = (char) resposta[p];

        DispositivoRedeCan disp = new DispositivoRedeCan();
        disp.setCodigoProduto(codigoProduto);
        disp.setNumSerieLo(numSerieLo);
        disp.setNumSerieHi(numSerieHi);
        disp.setIdPlaca(idPlaca);
        disp.setVersaoSofware(versaoSoftware);
        disp.setBootloader(bootloader);
        // Every device built from the listing is marked 'V'.
        disp.setReplicando('V');

        return disp;
    }

    /**
     * Queries the network on every call. Throws RuntimeException when no listed device matches
     * both product code and serial.
     */
    public DispositivoRedeCan redeCanIdentificarDispositivo(int codigoProduto, int numSerie) {
        // Lista os dispositivos e faz uma iteração até localizar o solicitado
        List<DispositivoRedeCan> lista = redeCanListarDispositivos();
        for (DispositivoRedeCan disp : lista) {
            if (disp.getCodigoProduto() == codigoProduto && disp.getNumSerie() == numSerie) {
                return disp;
            }
        }

        // Se chegou aqui é porque é pq não achou, se acha, já teria retornado
        throw new RuntimeException("Dispositivo não localizado...");
    }

    /**
     * Splits the serial into two bytes; for example, 0x1234 sends low 0x34 then high 0x12, and
     * bits above 16 are dropped. The order byte is 'B' when entrada is true and 'X' otherwise.
     * Only an empty reply is treated as an error.
     */
    public void redeCanBootloader(boolean entrada, int codigoProduto, int numSerie) {
        int numSerieLo = numSerie & 0x00FF;
        int numSerieHi = (numSerie >> 8) & 0x00FF;

        // Gera o buffer
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) (entrada ? 'B' : 'X'));
        bfComando.put((byte) codigoProduto);
        bfComando.put((byte) numSerieLo);
        bfComando.put((byte) numSerieHi);
        bfComando.flip();

        // Obtem os bytes
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'B', comando);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
    }

}
