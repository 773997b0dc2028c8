package br.com.galnotix.ecofuelmanager.ecu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.data.enuns.SenhaEnum;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ecu.EcuSimulada;

/**
 * Calibrar o TBI, o sensor MAP e o ponto de ignicao por USB: os comandos que TelaCalibrarBorboleta,
 * TelaCalibrarMap e TelaCalibrarIgnicao mandam por ComunicadorEcu depois que o painel leu o mapa (com a senha),
 * contra a ECU simulada de stubs/ecu. MAP e ignicao so existem na ECU de gas (modulo '0'), o TBI do speed e o '1'.
 */
public class CalibracaoEcuTest {

    private static final BlockingQueue<String> eventos = new LinkedBlockingQueue<>();
    private static ComunicadorEcu comunicador;

    @BeforeAll
    public static void ouvirConexao() throws Exception {
        comunicador = ComunicadorEcu.getCurrentInstance();
        comunicador.setListenerPrioritario(new ComunicadorEcuListener() {
            @Override
            public void dispositivoConectado(TipoConexaoEcu tipo) {
                eventos.add("conectado " + tipo);
            }

            @Override
            public void dispositivoDesconectado(TipoConexaoEcu tipo) {
                eventos.add("desconectado " + tipo);
            }
        });
        // a busca do USB ja pode ter achado a ECU padrao da simulada: deixa a conexao dela terminar
        Thread.sleep(2000);
    }

    private static void esperar(String evento) throws InterruptedException {
        String recebido;
        do {
            recebido = eventos.poll(20, TimeUnit.SECONDS);
        } while (recebido != null && !recebido.equals(evento));
        assertEquals(evento, recebido);
    }

    /** Tira a ECU do USB e espera o programa ver; sem isso a proxima plugada passaria sem evento. */
    @AfterAll
    public static void desplugar() throws Exception {
        if (comunicador.isEcuConectada()) {
            EcuSimulada.desplugar();
            esperar("desconectado ECU");
        }
    }

    private static void plugar(EcuSimulada ecu) throws Exception {
        desplugar();
        EcuSimulada.plugar(ecu);
        esperar("conectado ECU");
        comunicador.getIdentificacao();
    }

    @Test
    public void ecuDeGasCalibraTbiMapEIgnicao() throws Exception {
        plugar(new EcuSimulada(false, "1234"));
        assertEquals(SenhaEnum.ACERTOU_SENHA, comunicador.enviarSenha("1234"));
        comunicador.lerMapaEcoFuel('1');

        comunicador.calibrarBorboleta(0);
        comunicador.calibrarMap();
        // ajuste fino -10 graus (byte 40: 80 e 0 grau, passos de 0,25) no dente 4
        assertTrue(comunicador.calibrarIgnicao(40, 4));
        // nao ha TBI speed nesta ECU
        assertThrows(EcuErrorResultException.class, () -> comunicador.calibrarBorboleta(1));
    }

    @Test
    public void ecuSpeedSoCalibraOTbi() throws Exception {
        plugar(new EcuSimulada(true, "0000"));

        comunicador.calibrarBorboleta(1);
        EcuErrorResultException erro = assertThrows(EcuErrorResultException.class, () -> comunicador.calibrarMap());
        assertEquals("Falha ao calibrar o MAP...", erro.getMessage());
        assertFalse(comunicador.calibrarIgnicao(80, 4));
    }
}
