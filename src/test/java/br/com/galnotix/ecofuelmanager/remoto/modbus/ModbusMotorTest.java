package br.com.galnotix.ecofuelmanager.remoto.modbus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import br.com.galnotix.ecofuelmanager.remoto.UnidadeConectada;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

/**
 * VPN Modbus Gateway (TelaModbusConexao "Iniciar servico VPN"): o servidor TCP local repassa os pedidos de um
 * cliente Modbus TCP qualquer em 127.0.0.1 a unidade remota e devolve as respostas do painel. So dentro de
 * stubs/rede.sh (a conexao com a unidade pela rede local faz broadcast; a porta fica na rede propria).
 */
public class ModbusMotorTest {

    private static final int PORTA = 15020;

    @Test
    public void repassaPedidosModbusAUnidade() throws Exception {
        assumeTrue(UnidadeConectada.redePropria(), "conexao pela rede local: so dentro de stubs/rede.sh");
        UnidadeConectada unidade = UnidadeConectada.conectar();
        ModbusMotor motor = ModbusMotor.getCurrentInstance();
        motor.iniciar(PORTA);
        try (Socket cliente = new Socket("127.0.0.1", PORTA)) {
            cliente.setSoTimeout(5000);
            Thread.sleep(1000); // o gateway conecta ao painel ao aceitar o cliente, antes do primeiro pedido
            // 06: grava 777 no registrador 2; 03: le os registradores 2 e 3
            assertArrayEquals(new byte[]{6, 0, 2, 3, 9}, pedir(cliente, 1, 6, 2, 777));
            assertArrayEquals(new byte[]{3, 4, 3, 9, 0, 0}, pedir(cliente, 2, 3, 2, 2));
            // funcao que o painel nao atende: excecao 01
            assertArrayEquals(new byte[]{(byte) 0x85, 1}, pedir(cliente, 3, 5, 0, 0));
        } finally {
            motor.parar();
            unidade.desconectar();
        }
        assertFalse(motor.isStarted());
    }

    /** Um pedido Modbus TCP (MBAP com unidade 1 e PDU funcao, endereco, valor/quantidade); devolve a PDU da resposta. */
    private static byte[] pedir(Socket cliente, int transacao, int funcao, int endereco, int valor) throws IOException {
        cliente.getOutputStream().write(ByteBuffer.allocate(12).putShort((short) transacao).putShort((short) 0).putShort((short) 6)
                .put((byte) 1).put((byte) funcao).putShort((short) endereco).putShort((short) valor).array());
        DataInputStream in = new DataInputStream(cliente.getInputStream());
        assertEquals(transacao, in.readUnsignedShort());
        assertEquals(0, in.readUnsignedShort());
        byte[] pdu = new byte[in.readUnsignedShort() - 1];
        assertEquals(1, in.readUnsignedByte());
        in.readFully(pdu);
        return pdu;
    }
}
