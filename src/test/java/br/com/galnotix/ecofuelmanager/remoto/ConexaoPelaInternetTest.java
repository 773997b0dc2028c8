package br.com.galnotix.ecofuelmanager.remoto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.api.ContaNaNuvem;
import br.com.galnotix.ecofuelmanager.api.LoginApiManager;
import br.com.galnotix.ecofuelmanager.config.catalogo.CatalogoManager;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.remoto.conexao.RetornoIpPorta;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoConexaoRemotoEnum;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoIpEnum;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiConfigRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemotoItem;
import br.com.galnotix.ecofuelmanager.util.CUtil;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.api.ServidorApi;
import stubs.remoto.UnidadeRemota;

/**
 * A unidade pela internet, pelo caminho que TelaConexaoGradeAccessListIot e TelaConexaoIot juntam: app/loginunit, STUN,
 * app/unitconnect, handshake e efetuarConexaoIot; desconectar e conectar de novo com os ids que ficaram; e o Wi-Fi
 * da unidade (configuracao/wifi). Contra stubs.api.ServidorApi e a unidade de stubs.remoto no endereco do STUN
 * (stun1/stun2.iot.example no hosts file de src/test/resources). Portas fixas (41230 e a do STUN): com outros testes
 * rodando ao mesmo tempo, rode dentro de stubs/rede.sh.
 */
public class ConexaoPelaInternetTest {

    private static final String UNIDADE = "0000000000000B01";
    private static final long IOT = 0x1001L;
    private static ServidorApi servidor;
    private static UnidadeRemota unidade;
    private static ComunicadorRemoto comunicador;

    static {
        // O hosts file e lido na primeira resolucao de nome da JVM; se o argLine ja o da, vale o dele.
        if (System.getProperty("jdk.net.hosts.file") == null) {
            try {
                System.setProperty("jdk.net.hosts.file", Path.of(ConexaoPelaInternetTest.class.getResource("/hosts").toURI()).toString());
            } catch (Exception e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    @BeforeAll
    public static void iniciar(@TempDir Path dir) throws Exception {
        // Como no programa: ComunicadorEcu primeiro e o ouvinte prioritario de TelaPrincipal
        ComunicadorEcu.getCurrentInstance().setListenerPrioritario(new ComunicadorEcuListener() {
            @Override
            public void dispositivoConectado(TipoConexaoEcu tipo) {
            }

            @Override
            public void dispositivoDesconectado(TipoConexaoEcu tipo) {
            }
        });
        Thread.sleep(1000);
        comunicador = ComunicadorRemoto.getCurrentInstance();

        RetornoIpPorta stun = comunicador.getServerIpStun();
        unidade = new UnidadeRemota(List.of(stun.getIp()), 41230, stun.getPorta(), IOT, CUtil.strHexToLong(UNIDADE), System.out);
        unidade.iniciar();
        servidor = ContaNaNuvem.entrar(dir, stun.getIp().getHostAddress() + ":41230");
    }

    @AfterEach
    public void desconectar() {
        comunicador.setIotConectado(false);
    }

    @AfterAll
    public static void parar() throws Exception {
        ContaNaNuvem.sair(servidor);
        unidade.parar();
    }

    /** Como confirmar nas telas: entra na unidade e conecta pelo servidor ('D', ou 'R' pelo roteador). */
    private static void conectar(long idUnidade, char tipo) throws Exception {
        LoginApiManager api = LoginApiManager.getInstance();
        assertTrue(api.isTokenUnitValid(api.loginUnit(String.format("%016X", idUnidade))));
        // o iot_uuid do catalogo e hexadecimal
        long idIot = Long.parseUnsignedLong(CatalogoManager.pesquisarCatalogoItemPorUnitId(String.format("%016X", idUnidade)).getIotUuid(), 16);
        comunicador.setIotConectado(false);
        comunicador.iniciar(TipoConexaoRemotoEnum.UDP);
        comunicador.pedirDataHoraIpExterno();
        assertEquals('A', comunicador.solicitaConexaoApi(idUnidade, idIot, tipo));
        comunicador.executarHandshakeIot(true, tipo != 'R', tipo == 'D');
        comunicador.efetuarConexaoIot();
        assertTrue(comunicador.isIotConectado());
        assertEquals(IOT, comunicador.getIdIot());
        comunicador.pingIot();
    }

    @Test
    public void conectaPelaInternetDesconectaEConectaDeNovo() throws Exception {
        conectar(CUtil.strHexToLong(UNIDADE), 'D');
        assertNotEquals(TipoIpEnum.IP_SERVIDOR, comunicador.getTipoIp());

        // TelaConexaoIot: Desconectar, e Conectar de novo com a unidade que ficou, agora pelo roteador
        comunicador.efetuarDesconexaoIot();
        assertFalse(comunicador.isIotConectado());
        assertNotNull(comunicador.getDataConexaoFinal());
        conectar(comunicador.getIdUnit(), 'R');
        assertEquals(TipoIpEnum.IP_ROUTER_IOT, comunicador.getTipoIp());
    }

    @Test
    public void configuraOWifiDaUnidade() throws Exception {
        conectar(CUtil.strHexToLong(UNIDADE), 'D');
        WifiConfigRemoto config = comunicador.wifiSolicitarConfig();
        assertEquals('C', config.getWifiStatus());

        // Procurar redes: 'D' inicia, 'S' segue ate o status 'S'
        List<WifiDiscorevyRemotoItem> redes = new ArrayList<>();
        WifiDiscorevyRemoto busca = comunicador.wifiDiscovery('D');
        while (busca.getStatus() == 'R') {
            redes.addAll(busca.getRedes());
            busca = comunicador.wifiDiscovery('S');
        }
        assertEquals('S', busca.getStatus());
        WifiDiscorevyRemotoItem rede = redes.stream().filter(r -> r.getWifiSSID().equals("Escritorio")).findFirst().orElseThrow();

        // Conectar a rede achada (TelaConfiguracaoWifiConectar): com a senha errada nao conecta
        config.setConfigWifiConnectionMode('S');
        config.setConfigWifiBssid(rede.getWifiBSSID());
        config.setConfigWifiDhcpMode('D');
        config.setConfigWifiSsid(rede.getWifiSSID());
        config.setConfigWifiChannel(rede.getWifiChannel());
        config.setConfigWifiPassword("errada");
        comunicador.wifiConexao(config);
        assertNotEquals('C', comunicador.wifiSolicitarConfig().getWifiStatus());
        config.setConfigWifiPassword("escritorio01");
        comunicador.wifiConexao(config);
        config = comunicador.wifiSolicitarConfig();
        assertEquals('C', config.getWifiStatus());
        assertEquals("Escritorio", config.getConnectedWifiSsid());

        // Editar (TelaConfiguracaoWifiEditar): IP manual
        byte[] ip = {(byte) 192, (byte) 168, 0, 50};
        config.setConfigWifiDhcpMode('M');
        config.setConfigWifiIp(ip);
        config.setConfigWifiMask(new byte[]{(byte) 255, (byte) 255, (byte) 255, 0});
        comunicador.wifiConexao(config);
        config = comunicador.wifiSolicitarConfig();
        assertEquals('M', config.getConnectedWifiDhcpMode());
        assertArrayEquals(ip, config.getConnectedWifiIp());

        // Esquecer a rede
        comunicador.wifiEsquecerRede();
        config = comunicador.wifiSolicitarConfig();
        assertEquals("", config.getConfigWifiSsid());
        assertNotEquals('C', config.getWifiStatus());
    }
}
