package br.com.galnotix.ecofuelmanager.remoto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoConexaoRemotoEnum;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

import stubs.remoto.UnidadeRemota;

/**
 * Para os testes das tarefas feitas pela unidade remota: a unidade substituta de stubs/remoto e o programa
 * conectado a ela pela rede local, como TelaConexaoGradeAccessListIot faz ('D', 'U' com o token de
 * app/loginunit, handshake e efetuarConexaoIot). A busca faz broadcast: so dentro de stubs/rede.sh (wgn0).
 */
public final class UnidadeConectada {

    private static final long IOT = 0x1001L, UNIDADE = 0xB01L, PARCEIRO = 0xA1L, CLIENTE = 0xC1L, USUARIO = 0x5E1L;
    private static ComunicadorRemoto comunicador;

    private final UnidadeRemota unidade;

    private UnidadeConectada(UnidadeRemota unidade) {
        this.unidade = unidade;
    }

    public static boolean redePropria() throws Exception {
        return NetworkInterface.getByName("wgn0") != null;
    }

    /**
     * Como no programa: ComunicadorEcu primeiro (a thread dele cria o ComunicadorRemoto) e o ouvinte
     * prioritario de TelaPrincipal, sem o qual setIotConectado espera para sempre.
     */
    public static synchronized ComunicadorRemoto comunicador() throws Exception {
        if (comunicador == null) {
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
        }
        return comunicador;
    }

    /** Liga uma unidade nova (motor parado, mapa de fabrica) e conecta o programa a ela. */
    public static UnidadeConectada conectar() throws Exception {
        ComunicadorRemoto c = comunicador();
        UnidadeRemota unidade = new UnidadeRemota(List.of(InetAddress.getByName("0.0.0.0")), 41230, 0, IOT, UNIDADE, System.out);
        unidade.iniciar();
        c.setIotConectado(false);
        c.iniciar(TipoConexaoRemotoEnum.UDP);
        assertEquals('F', c.broadcast('D', IOT, PARCEIRO, CLIENTE, UNIDADE, 'X', 0, 0, 0, 0));
        long hora = BaseApi.getWgnTimeUtc(true);
        long token = BaseApi.getOtpToken(String.format("%016X%016X%d", IOT, USUARIO, 100), hora);
        assertEquals('A', c.broadcast('U', 0, 0, 0, 0, ' ', USUARIO, 100, hora, token));
        c.executarHandshakeIot(false, true, false);
        c.efetuarConexaoIot();
        return new UnidadeConectada(unidade);
    }

    public void desconectar() throws Exception {
        unidade.parar();
        comunicador.setIotConectado(false);
    }
}
