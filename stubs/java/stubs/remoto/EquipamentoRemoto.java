/*
 * Parte do substituto da unidade remota (IoT) de stubs/remoto/UnidadeRemota: o gerador simulado que a unidade
 * comanda. Atende os comandos 'O' (classe, subclasse, dados) de ComunicadorRemoto e devolve os dados da
 * resposta (do byte 27 em diante) a partir do que guarda: os modulos da rede CAN (EcoFuel ECU e SPEED, com
 * mapa de 256 bytes e senha), os valores de monitoramento, as calibracoes, o datalogger, o Wi-Fi (rede
 * configurada e redes ao alcance), o painel do gerador (modo, motor, disjuntores, alarmes, configuracao) e os
 * registradores Modbus do painel. O motor comeca parado: os testes e a calibracao da borboleta pedem motor
 * parado, a calibracao da ignicao pede motor girando (Start no painel).
 */
package stubs.remoto;

import br.com.galnotix.ecofuelmanager.data.enuns.DataloggerEnum;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums.DisconnectedReasonEnum;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums.DiscoveryStatusEnum;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums.IpStatusEnum;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums.NetworkStatusEnum;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums.WifiAuthEnum;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

final class EquipamentoRemoto {

    /**
     * Posicoes na resposta O/E/M (a partir do byte 27): os canais da ECU um apos o outro, na ordem e nos
     * tamanhos de gui/monitoramento/data/MotorMonitorVinculador (MAPA_REMOTO).
     */
    private static final int MON_RPM = 0, MON_RPM_MEDIA = 2, MON_MAP = 13, MON_BAT = 21, MON_BORB_OBJETIVO = 27,
            MON_BORB_ABERTURA = 29, MON_TEMP_MOTOR = 38, MON_SPEED_RPM_OBJETIVO = 49, MON_SPEED_RPM_BIAS = 53,
            MON_SPEED_RPM = 55, MON_SPEED_BAT = 57, MON_SPEED_BORB_OBJETIVO = 59, MON_SPEED_BORB_ABERTURA = 61, MON_HORIMETRO_TOTAL = 89,
            MON_HORIMETRO_PARCIAL = 93, MON_MINMAX_GAS = 139, MON_MINMAX_SPEED = 193, MON_FIM_MINMAX = 211,
            MON_MODULOS = 264, MON_LIGADA = 282, MON_TAMANHO = 289;
    private static final int RPM_NOMINAL = 1800, BATERIA = 138, TEMP_MOTOR = 85;
    private static final long MS_DECIMO_HORA = 360_000;

    /** Canais de 1 byte do datalogger (DataloggerRemotoMonitor.getCanalTamanho); os demais tem 2. */
    private static final Set<DataloggerEnum> CANAIS_1_BYTE = EnumSet.of(DataloggerEnum.H_SONDA_NARROW,
            DataloggerEnum.H_BIOGAS_OBJ_SONDA_NARROW, DataloggerEnum.H_BIOGAS_WIDE, DataloggerEnum.H_BIOGAS_OBJ_SONDA_WIDE,
            DataloggerEnum.H_BIOGAS_HEATER_SONDA_PWM, DataloggerEnum.H_BIOGAS_RPM_ESTAVEL, DataloggerEnum.H_DWELL,
            DataloggerEnum.H_AVANCO, DataloggerEnum.H_TEMP_MOTOR, DataloggerEnum.H_TEMP_AR, DataloggerEnum.H_OLEO,
            DataloggerEnum.H_GAS_FLAG_LIVRE, DataloggerEnum.H_GAS_FEEDBACK_TPS, DataloggerEnum.H_GAS_NIVEL_AGUA,
            DataloggerEnum.H_SPEED_ENTRADA_OPERACAO, DataloggerEnum.H_SPEED_RPM_ESTAVEL, DataloggerEnum.H_GCB_STATUS,
            DataloggerEnum.H_MCB_STATUS);
    private static final int ID_CANAL_BASE = 60000, BUFFER_LOG = 32768, BYTES_BLOCO = 1000;

    /** Redes Wi-Fi ao alcance: SSID, senha, canal, autenticacao e sinal (dBm). */
    private static final String[] REDES_SSID = {"Galpao", "Escritorio", "Visitantes"};
    private static final String[] REDES_SENHA = {"galpao2024", "escritorio01", ""};
    private static final int[][] REDES = {
            {6, WifiAuthEnum.WIFI_AUTH_WPA2_PSK.ordinal(), -52},
            {11, WifiAuthEnum.WIFI_AUTH_WPA_WPA2_PSK.ordinal(), -71},
            {1, WifiAuthEnum.WIFI_AUTH_OPEN.ordinal(), -83}};
    private static final byte[] MAC = {0x02, 0x57, 0x47, 0x4E, 0x00, 0x01};
    /** Endereco que o "DHCP" da rede simulada da (o par veth de stubs/rede.sh): so mostrado, nunca usado. */
    private static final byte[] CONCESSAO_DHCP = {10, 77, 0, 2, (byte) 255, (byte) 255, (byte) 255, 0, 10, 77, 0, 1, 10, 77, 0, 1};

    private static final class Modulo {
        final int codigo, placa, serial, versao;
        final String recurso;
        final byte[] mapa = new byte[256];
        char[] senha;
        boolean bootloader;
        long calibrandoTbiDesde;

        Modulo(int codigo, int serial, String recurso) {
            this.codigo = codigo;
            this.placa = 1;
            this.serial = serial;
            this.versao = 60;
            this.recurso = recurso;
            restaurar();
        }

        /** Mapa de fabrica (os 256 bytes que vao pela unidade remota) e sem senha. */
        void restaurar() {
            senha = "0000".toCharArray();
            try (InputStream in = EquipamentoRemoto.class.getResourceAsStream(recurso)) {
                byte[] lido = in == null ? new byte[0] : in.readNBytes(mapa.length);
                Arrays.fill(mapa, (byte) 0);
                System.arraycopy(lido, 0, mapa, 0, lido.length);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        boolean senhaConfere(byte[] d, int pos) {
            for (int i = 0; i < 4; i++) {
                if ((d[pos + i] & 0xFF) != senha[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    /** Uma gravacao do datalogger: canais aceitos e as amostras ainda nao lidas. */
    private static final class Gravacao {
        final int passe, intervalo;
        final List<DataloggerEnum> canais;
        final int bytesAmostra;
        final ArrayDeque<byte[]> amostras = new ArrayDeque<>();
        long proximaAmostra;
        boolean gravando = true;
        int pacote;

        Gravacao(int passe, int intervalo, List<DataloggerEnum> canais) {
            this.passe = passe;
            this.intervalo = intervalo;
            this.canais = canais;
            this.bytesAmostra = canais.stream().mapToInt(c -> CANAIS_1_BYTE.contains(c) ? 1 : 2).sum();
            this.proximaAmostra = System.currentTimeMillis() + intervalo;
        }
    }

    private final Modulo gas = new Modulo(92, 0x0A17, "/mapa_novo_gas.bin");
    private final Modulo speed = new Modulo(95, 0x0B21, "/mapa_novo_speed.bin");
    private final byte[] mon = new byte[MON_TAMANHO];
    private final long ligadaEm = System.currentTimeMillis();

    private boolean motorLigado;
    private long horimetroTotal = 12345, horimetroParcial = 678, msMotor, ultimaMedida = System.currentTimeMillis();
    private int ajusteFinoIgnicao, denteSincronismo = 1;

    private Gravacao gravacao;
    private int ultimoPasse = 100;

    private byte[] configWifi = new byte[126];
    private int redeWifi = -1, motivoDesconexao, qtdConexoes, qtdDesconexoes, proximaRedeBusca = -1;
    private long ultimaConexao, ultimaDesconexao;
    private NetworkStatusEnum estadoWifi = NetworkStatusEnum.WIFI_CONFIG_NOT_FOUND;

    private char modo = 'M';
    private boolean mcb = true, gcb, buzina = true;
    private int nivelAcesso;
    private final List<Long> alarmes = new ArrayList<>(List.of(65575L)); // manutencao requerida (1o contador)
    /**
     * Configuracao do painel (resposta O/C/R): habilitado, marca, modelo, id, formato, modo, RS485, TCP, VPN e senhas,
     * com os ids de gui/monitoramento/painel/data (modo Modbus 2 = RS485, 3 = 8 bits de dados, VPN 3 = SHARED).
     */
    private byte[] configPainel = ByteBuffer.allocate(24).put(new byte[]{1, 1, 1, 1, 0, 2})
            .put(ByteUtil.intToBytes(9600, 4)).put(new byte[]{3, 0, 1, 0, 0, 0, 0})
            .put(ByteUtil.intToBytes(502, 2)).put((byte) 3).put(ByteUtil.intToBytes(1234, 2)).put(ByteUtil.intToBytes(4321, 2)).array();
    private boolean modbusConectado;
    private byte[] respostaModbus;
    private final int[] registros = new int[64];

    EquipamentoRemoto() {
        put(MON_BAT, 2, BATERIA);
        put(MON_TEMP_MOTOR, 1, TEMP_MOTOR);
        put(MON_MAP, 2, 100); // pressao atmosferica (0 bar relativo)
        put(MON_SPEED_BAT, 2, BATERIA);
        put(MON_SPEED_RPM_BIAS, 2, 1000); // sem ajuste de rpm
        put(MON_SPEED_RPM_OBJETIVO, 2, RPM_NOMINAL);
        int p = MON_MODULOS;
        for (Modulo m : new Modulo[]{gas, speed}) {
            for (int v : new int[]{1, m.codigo, m.placa, m.serial >> 8, m.serial & 0xFF, m.versao}) {
                mon[p++] = (byte) v;
            }
        }
        // a unidade sai configurada para a primeira rede
        ByteBuffer.wrap(configWifi).put(ByteUtil.stringToBytes(REDES_SSID[0], 33)).put(ByteUtil.stringToBytes(REDES_SENHA[0], 65))
                .put(new byte[6]).put((byte) 'S').put((byte) 'D');
        conectarWifi();
        registros[0] = RPM_NOMINAL;
    }

    /** Dados da resposta ao comando, ou null (comando desconhecido: a unidade nao responde). */
    synchronized byte[] atender(char classe, char subclasse, byte[] d) {
        switch (classe) {
            case 'E':
                return ecu(subclasse, d);
            case 'M':
                return datalogger(subclasse, d);
            case 'W':
                return wifi(subclasse, d);
            case 'C':
                return painel(subclasse, d);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ rede CAN, mapa, senha, testes

    private byte[] ecu(char sub, byte[] d) {
        switch (sub) {
            case 'M':
                return monitoramento();
            case 'S': { // GAS, SPEED e WIDEBAND49 (ausente): codigo, placa, serial baixo e alto, versao, bootloader
                ByteBuffer r = ByteBuffer.allocate(18);
                for (Modulo m : new Modulo[]{gas, speed}) {
                    r.put(bytes(m.codigo, m.placa, m.serial & 0xFF, m.serial >> 8, m.versao, m.bootloader ? 'S' : 'N'));
                }
                return r.array();
            }
            case 'B': { // entrar ('B') ou sair ('X') do bootloader: ordem, produto, serial baixo e alto
                Modulo m = modulo(d[1], (d[2] & 0xFF) | (d[3] & 0xFF) << 8);
                if (m != null) {
                    m.bootloader = d[0] == 'B';
                }
                return bytes(m == null ? 'I' : 'O');
            }
            case 'W': { // bloco da flash: produto, serial, endereco, qtd de pacotes de 64 bytes, dados
                Modulo m = modulo(d[0], (d[1] & 0xFF) | (d[2] & 0xFF) << 8);
                int qtd = d[5] & 0xFF;
                char status = m == null ? 'X' : !m.bootloader ? 'B' : qtd < 1 || qtd > 16 ? 'Q' : d.length != 6 + 64 * qtd ? 'C' : 'O';
                return bytes(status);
            }
            case 'T': // teste de saida
                return bytes(motorLigado ? 'M' : 'O', d[0]);
            case 'I': { // ponto de ignicao: senha, ordem, ajuste fino, dente; motor girando
                char ordem = (char) d[4];
                if (!gas.senhaConfere(d, 0)) {
                    return bytes('P', 0, 0);
                }
                if (!motorLigado && ordem != 'D') {
                    return bytes('M', 0, 0);
                }
                if (ordem == 'B' || ordem == 'G') {
                    ajusteFinoIgnicao = d[5] & 0xFF;
                    denteSincronismo = d[6] & 0xFF;
                }
                return bytes(ordem, ajusteFinoIgnicao, denteSincronismo);
            }
            case 'O': // calibracao do MAP (motor parado): devolve a leitura atual
            case 'H': { // zera o horimetro parcial (motor parado)
                char status = !gas.senhaConfere(d, 0) ? 'P' : motorLigado ? 'M' : 'O';
                if (status == 'O' && sub == 'H') {
                    horimetroParcial = 0;
                }
                return bytes(status, mon[MON_MAP], mon[MON_MAP + 1]);
            }
            default:
                break;
        }
        // os demais comecam pelo codigo do produto; o status vai no byte 28 (27 em 'V')
        Modulo m = modulo(d[0], -1);
        if (m == null) {
            return sub == 'V' ? bytes('I') : bytes(d[0], 'I', 0, 0, 0, 0, 0);
        }
        switch (sub) {
            case 'P': // ler mapa: produto, senha
                return m.senhaConfere(d, 1) ? junta(bytes(d[0], 'O'), m.mapa) : bytes(d[0], 'P');
            case 'C': // gravar mapa: produto, senha, 256 bytes
                if (!m.senhaConfere(d, 1)) {
                    return bytes(d[0], 'P');
                }
                System.arraycopy(d, 5, m.mapa, 0, m.mapa.length);
                return bytes(d[0], 'O');
            case 'Y': // conferir senha; 'Z': modulo sem senha
                return bytes(d[0], String.valueOf(m.senha).equals("0000") ? 'Z' : m.senhaConfere(d, 1) ? 'O' : 'P');
            case 'X': // trocar senha: produto, atual, nova (4 digitos)
                if (!m.senhaConfere(d, 1)) {
                    return bytes(d[0], 'P');
                }
                for (int i = 5; i < 9; i++) {
                    if (d[i] < '0' || d[i] > '9') {
                        return bytes(d[0], 'D');
                    }
                }
                m.senha = new String(d, 5, 4, StandardCharsets.US_ASCII).toCharArray();
                return bytes(d[0], 'O');
            case 'A': // pedir a senha (modo de desenvolvedor)
                return junta(bytes(d[0], 'O'), String.valueOf(m.senha).getBytes(StandardCharsets.US_ASCII));
            case 'R': // reset de fabrica: produto, placa, serial alto e baixo
                if ((d[1] & 0xFF) != m.placa || ((d[2] & 0xFF) << 8 | (d[3] & 0xFF)) != m.serial) {
                    return bytes(d[0], 'S');
                }
                if (motorLigado) {
                    return bytes(d[0], 'M');
                }
                m.restaurar();
                return bytes(d[0], 'O');
            case 'Z': // zera minimos e maximos do modulo
                Arrays.fill(mon, m == gas ? MON_MINMAX_GAS : MON_MINMAX_SPEED, m == gas ? MON_MINMAX_SPEED : MON_FIM_MINMAX, (byte) 0);
                return bytes(d[0], 'O');
            case 'V': { // teste da borboleta: objetivo de 0 a 200 (0 a 100%)
                int objetivo = d[1] & 0xFF;
                char status = motorLigado ? 'M' : objetivo > 200 ? 'S' : 'O';
                if (status == 'O') {
                    put(m == gas ? MON_BORB_OBJETIVO : MON_SPEED_BORB_OBJETIVO, 2, objetivo * 5);
                    put(m == gas ? MON_BORB_ABERTURA : MON_SPEED_BORB_ABERTURA, 2, objetivo * 5);
                }
                return bytes(status);
            }
            case 'K': // calibracao da borboleta: produto, senha (do GAS), ordem 'B' inicia, 'S' acompanha
                return calibrarTbi(m, d);
            default:
                return null;
        }
    }

    /** produto, status, passo (1 a 18), calibrada, erro (255 em andamento), corrente (centesimos de A). */
    private byte[] calibrarTbi(Modulo m, byte[] d) {
        char ordem = (char) d[5];
        if (!gas.senhaConfere(d, 1) || motorLigado) {
            return bytes(d[0], motorLigado ? 'M' : 'P', 0, 0, 0, 0, 0);
        }
        long agora = System.currentTimeMillis();
        boolean emAndamento = m.calibrandoTbiDesde != 0 && agora - m.calibrandoTbiDesde < 17 * 300;
        if (ordem == 'B') {
            if (emAndamento) {
                return bytes(d[0], 'C', 0, 0, 0, 0, 0);
            }
            m.calibrandoTbiDesde = agora;
        }
        if (m.calibrandoTbiDesde == 0) {
            return bytes(d[0], ordem, 0, 0, 0, 0, 0);
        }
        int passo = (int) Math.min(18, 1 + (agora - m.calibrandoTbiDesde) / 300);
        boolean pronta = passo == 18;
        return bytes(d[0], ordem, passo, pronta ? 1 : 0, pronta ? 0 : 255, pronta ? 0 : 125, 0);
    }

    private Modulo modulo(int codigo, int serial) {
        for (Modulo m : new Modulo[]{gas, speed}) {
            if (m.codigo == (codigo & 0xFF) && (serial < 0 || serial == m.serial)) {
                return m;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ motor e monitoramento

    private int rpm() {
        return motorLigado ? RPM_NOMINAL - 3 + (int) (System.currentTimeMillis() / 1000 % 7) : 0;
    }

    private byte[] monitoramento() {
        long agora = System.currentTimeMillis();
        if (motorLigado) {
            msMotor += agora - ultimaMedida;
            horimetroTotal += msMotor / MS_DECIMO_HORA;
            horimetroParcial += msMotor / MS_DECIMO_HORA;
            msMotor %= MS_DECIMO_HORA;
        }
        ultimaMedida = agora;
        int rpm = rpm();
        for (int pos : new int[]{MON_RPM, MON_RPM_MEDIA, MON_SPEED_RPM}) {
            put(pos, 2, rpm);
        }
        for (int pos : new int[]{MON_MINMAX_GAS, MON_MINMAX_SPEED}) { // rpm maxima
            put(pos, 2, Math.max(rpm, ByteUtil.bytesToInt(mon, pos, 2)));
        }
        put(MON_HORIMETRO_TOTAL, 4, horimetroTotal);
        put(MON_HORIMETRO_PARCIAL, 4, horimetroParcial);
        put(MON_LIGADA, 2, (agora - ligadaEm) / 1000);
        return mon.clone();
    }

    private void ligar() {
        if (modo != 'O' && !motorLigado) {
            monitoramento();
            motorLigado = true;
        }
    }

    private void desligar() {
        monitoramento();
        motorLigado = false;
        if (gcb) {
            gcb = false;
            mcb = true;
        }
    }

    // ------------------------------------------------------------------ datalogger

    private byte[] datalogger(char sub, byte[] d) {
        if (sub == 'S') { // inicia: intervalo (ms), qtd de canais, ids (+60000)
            int intervalo = Math.max(10, ByteUtil.bytesToInt(d, 0, 2));
            List<DataloggerEnum> canais = new ArrayList<>();
            for (int i = 0; i < ByteUtil.bytesToInt(d, 2, 2); i++) {
                DataloggerEnum canal = DataloggerEnum.getById(ByteUtil.bytesToInt(d, 4 + 2 * i, 2) - ID_CANAL_BASE);
                if (canal != null) {
                    canais.add(canal);
                }
            }
            if (canais.isEmpty()) {
                return bytes('C');
            }
            gravacao = new Gravacao(++ultimoPasse, intervalo, canais);
            ByteBuffer r = ByteBuffer.allocate(12 + 2 * canais.size());
            r.put(bytes('O', 1)).put(ByteUtil.intToBytes(gravacao.passe, 2)).put(ByteUtil.intToBytes(BUFFER_LOG, 2))
                    .put(ByteUtil.intToBytes(intervalo, 2)).put(ByteUtil.intToBytes(canais.size(), 2))
                    .put(ByteUtil.intToBytes(gravacao.bytesAmostra, 2));
            canais.forEach(c -> r.put(ByteUtil.intToBytes(c.getValue() + ID_CANAL_BASE, 2)));
            return r.array();
        }
        if (sub != 'W') {
            return null;
        }
        // bloco: ordem ('R' segue gravando, 'S' para e esvazia), instancia, passe
        Gravacao g = gravacao;
        if (g == null || d[1] != 1 || ByteUtil.bytesToInt(d, 2, 2) != g.passe) {
            return bytes('I', 0, 0);
        }
        long agora = System.currentTimeMillis();
        while (g.gravando && g.proximaAmostra <= agora) {
            if (g.amostras.size() * g.bytesAmostra < BUFFER_LOG) {
                g.amostras.add(amostra(g));
            }
            g.proximaAmostra += g.intervalo;
        }
        if (d[0] == 'S') {
            g.gravando = false;
        }
        ByteBuffer bloco = ByteBuffer.allocate(BYTES_BLOCO);
        while (!g.amostras.isEmpty() && bloco.remaining() >= g.bytesAmostra) {
            bloco.put(g.amostras.poll());
        }
        if (bloco.position() > 0) {
            g.pacote = (g.pacote + 1) & 0xFFFF;
        }
        ByteBuffer r = ByteBuffer.allocate(7 + bloco.position());
        r.put((byte) (g.gravando ? 'R' : 'S')).put(ByteUtil.intToBytes(bloco.position(), 2))
                .put(ByteUtil.intToBytes(g.amostras.size() * g.bytesAmostra, 2)).put(ByteUtil.intToBytes(g.pacote, 2))
                .put(bloco.array(), 0, bloco.position());
        return r.array();
    }

    private byte[] amostra(Gravacao g) {
        ByteBuffer a = ByteBuffer.allocate(g.bytesAmostra);
        for (DataloggerEnum c : g.canais) {
            int valor;
            switch (c) {
                case H_BIOGAS_RPM:
                case H_BIOGAS_MEDIA_RPM:
                case H_SPEED_RPM:
                case H_SPEED_MEDIA_RPM:
                    valor = rpm();
                    break;
                case H_SPEED_RPM_OBJ:
                    valor = RPM_NOMINAL;
                    break;
                case H_BIOGAS_BAT:
                case H_SPEED_BAT:
                    valor = BATERIA;
                    break;
                case H_TEMP_MOTOR:
                    valor = TEMP_MOTOR + 10; // o log guarda a temperatura +10, como a ECU por USB
                    break;
                case H_MAP:
                    valor = 100; // pressao atmosferica
                    break;
                case H_BIOGAS_VELOCIDADE_RPM:
                    valor = 10000; // 0 rpm/s
                    break;
                case H_MAINS_FREQUENCY:
                    valor = 6000;
                    break;
                case H_GENERATOR_FREQUENCY:
                    valor = motorLigado ? 6000 : 0;
                    break;
                case H_MCB_STATUS:
                    valor = mcb ? 1 : 0;
                    break;
                case H_GCB_STATUS:
                    valor = gcb ? 1 : 0;
                    break;
                default:
                    valor = 0;
            }
            a.put(ByteUtil.intToBytes(valor, CANAIS_1_BYTE.contains(c) ? 1 : 2));
        }
        return a.array();
    }

    // ------------------------------------------------------------------ Wi-Fi

    private byte[] wifi(char sub, byte[] d) {
        switch (sub) {
            case 'G':
                return wifiStatus();
            case 'S': // a configuracao (126 bytes, o mesmo leiaute do fim de 'G')
                if (d.length != configWifi.length || d[0] == 0) {
                    return bytes('I');
                }
                configWifi = d.clone();
                conectarWifi();
                return bytes('S');
            case 'X': // esquecer a rede
                configWifi = new byte[126];
                conectarWifi();
                return bytes('O');
            case 'D': { // busca: 'D' inicia, 'S' segue, 'B' para; 'R' com ate 2 redes de 43 bytes, 'S' no fim
                if (d[0] == 'D') {
                    proximaRedeBusca = 0;
                }
                if (d[0] == 'B' || proximaRedeBusca < 0 || proximaRedeBusca >= REDES.length) {
                    proximaRedeBusca = -1;
                    return bytes('S');
                }
                int qtd = Math.min(2, REDES.length - proximaRedeBusca);
                ByteBuffer r = ByteBuffer.allocate(1 + 43 * qtd).put((byte) 'R');
                for (int i = proximaRedeBusca; i < proximaRedeBusca + qtd; i++) {
                    r.put(bssid(i)).put(ByteUtil.stringToBytes(REDES_SSID[i], 33))
                            .put(bytes(REDES[i][0], REDES[i][1], REDES[i][2], 0b1110)); // 11b, 11g e 11n
                }
                proximaRedeBusca += qtd;
                return r.array();
            }
            default:
                return null;
        }
    }

    /** Conecta a rede configurada se ela esta ao alcance (e o BSSID, no modo 'B') e a senha confere. */
    private void conectarWifi() {
        String ssid = ByteUtil.bytesToString(configWifi, 0, 33);
        String senha = ByteUtil.bytesToString(configWifi, 33, 65);
        boolean estavaConectada = redeWifi >= 0;
        redeWifi = -1;
        if (ssid.isEmpty()) {
            estadoWifi = NetworkStatusEnum.WIFI_CONFIG_NOT_FOUND;
            motivoDesconexao = DisconnectedReasonEnum.WIFI_REASON_ASSOC_LEAVE.getId();
        } else {
            motivoDesconexao = DisconnectedReasonEnum.WIFI_REASON_NO_AP_FOUND.getId();
            for (int i = 0; i < REDES.length; i++) {
                if (REDES_SSID[i].equals(ssid) && (configWifi[104] != 'B' || Arrays.equals(bssid(i), Arrays.copyOfRange(configWifi, 98, 104)))) {
                    if (REDES_SENHA[i].equals(senha) || REDES[i][1] == WifiAuthEnum.WIFI_AUTH_OPEN.ordinal()) {
                        redeWifi = i;
                    } else {
                        motivoDesconexao = DisconnectedReasonEnum.WIFI_REASON_AUTH_FAIL.getId();
                    }
                }
            }
            estadoWifi = redeWifi >= 0 ? NetworkStatusEnum.WIFI_CONNECTED : NetworkStatusEnum.WIFI_DISCONNECTED;
        }
        if (redeWifi >= 0) {
            qtdConexoes++;
            ultimaConexao = UnidadeRemota.agora();
        } else if (estavaConectada) {
            qtdDesconexoes++;
            ultimaDesconexao = UnidadeRemota.agora();
        }
    }

    /** Resposta O/W/G: status da conexao (bytes 27 a 0x78) e a configuracao guardada (0x79 a 0xF6). */
    private byte[] wifiStatus() {
        boolean conectada = redeWifi >= 0;
        int i = Math.max(redeWifi, 0);
        boolean manual = configWifi[105] == 'M';
        ByteBuffer r = ByteBuffer.allocate(94 + configWifi.length);
        r.put(MAC).put((byte) (conectada ? 'C' : 'D')).put((byte) estadoWifi.ordinal())
                .put((byte) (conectada ? IpStatusEnum.IP_STABLE_INTERNET : IpStatusEnum.IP_NOT_ASSIGNED).ordinal())
                .put((byte) (proximaRedeBusca >= 0 ? DiscoveryStatusEnum.WIFI_DISCOVERY_IN_PROGRESS : DiscoveryStatusEnum.WIFI_DISCOVERY_STOPPED).ordinal())
                .put((byte) (conectada ? REDES[i][2] : -128)).put((byte) (conectada ? REDES[i][1] : 0))
                .put(ByteUtil.stringToBytes(conectada ? REDES_SSID[i] : "", 33)).put(conectada ? bssid(i) : new byte[6])
                .put(configWifi[104]).put(configWifi[105])
                .put(!conectada ? new byte[16] : manual ? Arrays.copyOfRange(configWifi, 106, 122) : CONCESSAO_DHCP)
                .put((byte) (conectada ? REDES[i][0] : 0)).put(configWifi, 123, 3)
                .put(ByteUtil.intToBytes(qtdConexoes, 2)).put(ByteUtil.longToBytes(ultimaConexao, 4))
                .put(ByteUtil.intToBytes(qtdDesconexoes, 2)).put(ByteUtil.longToBytes(ultimaDesconexao, 4))
                .put((byte) (conectada ? 0 : motivoDesconexao)).put(bytes('N', 0, 0, 0)).put(new byte[4])
                .put(configWifi);
        return r.array();
    }

    private static byte[] bssid(int rede) {
        return new byte[]{0x02, 0x00, 0x5E, 0x10, 0x00, (byte) (rede + 1)};
    }

    // ------------------------------------------------------------------ painel do gerador e Modbus

    private byte[] painel(char sub, byte[] d) {
        switch (sub) {
            case 'P': // 65 ('A'): status; 66 ('B'): alarmes
                return d[0] == 'A' ? statusPainel() : d[0] == 'B' ? alarmesPainel() : null;
            case 'A': { // nivel de acesso pela senha (0 a 65535)
                int senha = ByteUtil.bytesToInt(d, 0, 2);
                nivelAcesso = senha == ByteUtil.bytesToInt(configPainel, 22, 2) ? 2 : senha == ByteUtil.bytesToInt(configPainel, 20, 2) ? 1 : 0;
                return bytes('O');
            }
            case 'S': // partida (0x41) ou parada (0x42) manual
                if (d[0] == 0x41) {
                    ligar();
                } else if (d[0] == 0x42) {
                    desligar();
                }
                return bytes('O');
            case 'B':
                modo((char) d[0]);
                return bytes('O');
            case 'R':
                return configPainel.clone();
            case 'W':
                if (d.length != configPainel.length) {
                    return bytes('X');
                }
                configPainel = d.clone();
                return bytes('O');
            case 'c':
                modbusConectado = true;
                return bytes(0);
            case 'd':
                modbusConectado = false;
                respostaModbus = null;
                return bytes(0);
            case 'm': // erro, status ('C': conectado, aguardando a resposta)
                if (modbusConectado) {
                    respostaModbus = modbus(Arrays.copyOfRange(d, 2, 2 + ByteUtil.bytesToInt(d, 0, 2)));
                }
                return bytes(0, modbusConectado ? 'C' : 'D');
            case 'n': { // status, 'Y' com tamanho e mensagem ou 'N'
                byte[] m = respostaModbus;
                respostaModbus = null;
                if (!modbusConectado || m == null) {
                    return bytes(modbusConectado ? 'C' : 'D', 'N');
                }
                return junta(junta(bytes('C', 'Y'), ByteUtil.intToBytes(m.length, 2)), m);
            }
            default:
                return null;
        }
    }

    /** Botoes do painel: Mains, Stop, Start, Generator, OFF, Test, Manual, Auto e, no alarme, Ack, Silent, Reset. */
    private void modo(char m) {
        switch (m) {
            case 'O':
                desligar();
                modo = m;
                break;
            case 'T':
                modo = m;
                ligar();
                break;
            case 'M':
            case 'A':
                modo = m;
                break;
            case 'P':
                ligar();
                break;
            case 'S':
                desligar();
                break;
            case 'R':
                mcb = true;
                gcb = false;
                break;
            case 'G':
                if (motorLigado) {
                    gcb = true;
                    mcb = false;
                }
                break;
            case 'a':
            case 's':
                buzina = false;
                break;
            case 'r':
                alarmes.clear();
                buzina = false;
                break;
            default:
                break;
        }
    }

    /** Cabecalho do status do painel (bytes 27 a 48 da resposta; marca e modelo os configurados) seguido de n bytes. */
    private ByteBuffer cabecalhoPainel(char status, int n) {
        long leds = (motorLigado || modo == 'O' ? 0 : 1) | (modo == 'M' ? 1 << 1 : 0) | (modo == 'A' ? 1 << 2 : 0)
                | (modo == 'T' ? 1 << 3 : 0) | (alarmes.isEmpty() ? 0 : 1 << 4) | (buzina ? 1 << 5 | 1 << 13 : 0)
                | (mcb ? 1 << 6 : 0) | (motorLigado ? 1 << 7 : 0) | (gcb ? 1 << 8 : 0) | (modo == 'O' ? 1 << 12 : 0);
        return ByteBuffer.allocate(22 + n).put(bytes(status, 1, 1)).put(ByteUtil.longToBytes(UnidadeRemota.agora(), 4))
                .put(bytes(configPainel[1], configPainel[2], 1)).put(ByteUtil.longToBytes(1, 4)).put(bytes(nivelAcesso, '3', modo, motorLigado ? 'R' : 'S'))
                .put(ByteUtil.longToBytes(leds, 4));
    }

    /** Status (O/C/P 65): medidas da rede, do gerador, do motor, da ECU e do SPEED nos bytes 49 a 331. */
    private byte[] statusPainel() {
        int rpm = rpm();
        int corrente = gcb ? 85 : 0;
        ByteBuffer r = cabecalhoPainel('A', 283);
        r.put(ByteUtil.intToBytes(gcb ? 75 : 0, 2)).put(ByteUtil.intToBytes(100, 2)); // carga atual e configurada (%)
        // rede: frequencia, fatores de potencia, tensoes (F-F e F-N), correntes, potencias ativa, reativa e aparente
        r.put(ByteUtil.intToBytes(6000, 2)).put(repetir(2, 920, 4));
        r.put(repetir(4, 3800, 3)).put(repetir(4, 2200, 3)).put(repetir(2, mcb ? 120 : 0, 3));
        r.put(repetir(4, mcb ? 24000 : 0, 4)).put(repetir(4, mcb ? 9000 : 0, 4)).put(repetir(4, mcb ? 26000 : 0, 4));
        // gerador: as mesmas medidas e a corrente media
        int f = motorLigado ? 6000 : 0, v = motorLigado ? 3800 : 0, vn = motorLigado ? 2200 : 0;
        r.put(ByteUtil.intToBytes(f, 2)).put(repetir(2, gcb ? 950 : 0, 4));
        r.put(repetir(4, v, 3)).put(repetir(4, vn, 3)).put(repetir(2, corrente, 4));
        r.put(repetir(4, corrente * 220, 4)).put(repetir(4, corrente * 60, 4)).put(repetir(4, corrente * 230, 4));
        // relogio, horas de motor (s), contadores de energia, mensagem e reservados
        r.put(ByteUtil.longToBytes(UnidadeRemota.agora(), 4)).put(ByteUtil.longToBytes(horimetroTotal * 360, 4))
                .put(repetir(4, 0, 4)).put(ByteUtil.intToBytes(0, 2)).put(repetir(4, 0, 3));
        // motor: oleo (pressao, temperatura, nivel), arrefecimento (temperatura, nivel), combustivel, alternador, bateria, rpm
        r.put(ByteUtil.intToBytes(motorLigado ? 45 : 0, 2)).put(ByteUtil.intToBytes(motorLigado ? 90 : 30, 2)).put((byte) 80)
                .put(ByteUtil.intToBytes(TEMP_MOTOR, 2)).put((byte) 90).put((byte) 70)
                .put(ByteUtil.intToBytes(motorLigado ? 140 : 0, 2)).put(ByteUtil.intToBytes(BATERIA, 2)).put(ByteUtil.intToBytes(rpm, 2));
        // ECU: tipo, conectada, borboleta, lambda, EGT, arrefecimento, ar, MAP, oleo, bateria, rpm, avanco
        r.put(bytes(1, 1)).put(Arrays.copyOfRange(mon, MON_BORB_OBJETIVO, MON_BORB_OBJETIVO + 6))
                .put(ByteUtil.intToBytes(100, 2)).put(ByteUtil.intToBytes(motorLigado ? 101 : 0, 2)).put((byte) 1)
                .put(ByteUtil.intToBytes(motorLigado ? 520 : 30, 2)).put(ByteUtil.intToBytes(TEMP_MOTOR, 2)).put((byte) 1)
                .put(ByteUtil.intToBytes(35, 2)).put(ByteUtil.intToBytes(1013, 2)).put(ByteUtil.intToBytes(motorLigado ? 45 : 0, 2))
                .put(ByteUtil.intToBytes(BATERIA, 2)).put(ByteUtil.intToBytes(rpm, 2)).put(ByteUtil.intToBytes(motorLigado ? 180 : 0, 2));
        // SPEED: conectado, borboleta, ajuste de rpm, rpm objetivo, bias, lenta, bateria, rpm
        r.put((byte) 1).put(Arrays.copyOfRange(mon, MON_SPEED_BORB_OBJETIVO, MON_SPEED_BORB_OBJETIVO + 6))
                .put(ByteUtil.intToBytes(0, 2)).put(ByteUtil.intToBytes(RPM_NOMINAL, 2)).put(ByteUtil.intToBytes(0, 2)).put((byte) 0)
                .put(ByteUtil.intToBytes(BATERIA, 2)).put(ByteUtil.intToBytes(rpm, 2));
        return r.array();
    }

    /** Alarmes (O/C/P 66): quantidade no byte 49 e um codigo de 4 bytes por alarme a partir do 50. */
    private byte[] alarmesPainel() {
        ByteBuffer r = cabecalhoPainel('B', 1 + 4 * alarmes.size()).put((byte) alarmes.size());
        alarmes.forEach(a -> r.put(ByteUtil.longToBytes(a, 4)));
        return r.array();
    }

    /** Modbus TCP (MBAP e PDU) ao painel: le (03, 04) e grava (06, 16) os registradores; outra funcao, excecao 01. */
    private byte[] modbus(byte[] adu) {
        if (adu.length < 12) {
            return null;
        }
        int funcao = adu[7] & 0xFF, endereco = be(adu, 8), qtd = be(adu, 10);
        ByteBuffer pdu = ByteBuffer.allocate(2 + 2 * 125).put((byte) funcao);
        switch (funcao) {
            case 3:
            case 4:
                if (qtd < 1 || qtd > 125 || endereco + qtd > registros.length) {
                    return excecaoModbus(adu, funcao, 2);
                }
                pdu.put((byte) (2 * qtd));
                for (int i = endereco; i < endereco + qtd; i++) {
                    pdu.putShort((short) registros[i]);
                }
                break;
            case 6:
                if (endereco >= registros.length) {
                    return excecaoModbus(adu, funcao, 2);
                }
                registros[endereco] = qtd;
                pdu.putShort((short) endereco).putShort((short) qtd);
                break;
            case 16:
                if (qtd < 1 || endereco + qtd > registros.length || adu.length < 13 + 2 * qtd) {
                    return excecaoModbus(adu, funcao, 2);
                }
                for (int i = 0; i < qtd; i++) {
                    registros[endereco + i] = be(adu, 13 + 2 * i);
                }
                pdu.putShort((short) endereco).putShort((short) qtd);
                break;
            default:
                return excecaoModbus(adu, funcao, 1);
        }
        return aduModbus(adu, Arrays.copyOf(pdu.array(), pdu.position()));
    }

    private static byte[] excecaoModbus(byte[] pedido, int funcao, int codigo) {
        return aduModbus(pedido, bytes(funcao | 0x80, codigo));
    }

    /** MBAP da resposta: transacao e unidade do pedido, protocolo 0 e tamanho. */
    private static byte[] aduModbus(byte[] pedido, byte[] pdu) {
        return ByteBuffer.allocate(7 + pdu.length).put(pedido, 0, 2).putShort((short) 0).putShort((short) (pdu.length + 1))
                .put(pedido[6]).put(pdu).array();
    }

    private static int be(byte[] b, int pos) {
        return (b[pos] & 0xFF) << 8 | (b[pos + 1] & 0xFF);
    }

    // ------------------------------------------------------------------ utilitarios

    private void put(int pos, int tamanho, long valor) {
        System.arraycopy(ByteUtil.longToBytes(valor, tamanho), 0, mon, pos, tamanho);
    }

    private static byte[] repetir(int tamanho, long valor, int vezes) {
        ByteBuffer b = ByteBuffer.allocate(tamanho * vezes);
        for (int i = 0; i < vezes; i++) {
            b.put(ByteUtil.longToBytes(valor, tamanho));
        }
        return b.array();
    }

    private static byte[] bytes(int... valores) {
        byte[] r = new byte[valores.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) valores[i];
        }
        return r;
    }

    private static byte[] junta(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
