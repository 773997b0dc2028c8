package br.com.galnotix.ecofuelmanager.remoto;

import br.com.galnotix.ecofuelmanager.config.catalogo.CatalogoManager;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.CatalogoItem;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.ConexaoRecenteItem;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaSenha;
import br.com.galnotix.ecofuelmanager.remoto.conexao.IConexaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.RespostaRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.ResultadoHandshake;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoConexaoRemotoEnum;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoIpEnum;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;
import br.com.galnotix.ecofuelmanager.remoto.util.ValidacaoRemoto;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Date;

public class ComunicadorRemoto {
    private static final SecureRandom RANDOM_HANDSHAKE = new SecureRandom();
    private IConexaoRemoto conexao;
    private TipoIpEnum tipoIp = TipoIpEnum.IP_EXTERNO_IOT;
    private Date dataConexaoInicial = new Date();
    private Date dataConexaoFinal;
    private long idChamador;
    private long idIot;
    private long handshakeChamador;
    private long handshakeIot;
    private long routerId;
    private long ultimoNotificarHandshake = 0;
    private boolean recebeuHandshakeRedeLocal = false;
    private TipoConexaoRemotoEnum ultimoTipoConexaoTentato = TipoConexaoRemotoEnum.UDP_LOCAL;
    private String senhaConexao;
    

    /**
     * Asks the IOT on the internal IP ('L') and/or the external IP ('W', or 'R' when routerId is
     * nonzero) while a second thread counts replies and escalates. 'N' leads to 'A' (local), 'S'
     * to 'C' and 'E' to 'B' (external). It ends on a final 'A', 'B' or 'C' and binds the
     * connection, or throws RuntimeException.
     */
    public void executarHandshakeIot(boolean notificarIpExterno, boolean notificarIpInterno, boolean lenta) throws InterruptedException, UnknownHostException{
        // Each receive in the reply thread waits at most 2000 ms. So once questions stop, the
        // reader exits no more than one timeout later.
        conexao.setTimeout(2000);
        
        recebeuHandshakeRedeLocal = false;
        final ResultadoHandshake result = new ResultadoHandshake();
        
        //Thread que realiza o envio da pergunta para o Iot
        Thread procPergunta = new Thread(() -> {
            try{
                long tempoL = System.currentTimeMillis();
                // Up to 20 questions per enabled path. The first waits 1500 ms when lenta,
                // otherwise 150 ms, and every later one waits 150 ms. With both flags false
                // nothing is asked, and the result fails unless a final reply still arrives.
                int interacaoL = notificarIpInterno?20:0;
                long tempoW = System.currentTimeMillis();
                int interacaoW = notificarIpExterno?20:0;
                int tempoEsperaL = lenta?1500:150;
                int tempoEsperaW = lenta?1500:150;
                
                while((interacaoL > 0 || interacaoW > 0) && result.isContinuarPergunta()){
                    if(notificarIpInterno && interacaoL > 0 && ((System.currentTimeMillis() - tempoL) >= tempoEsperaL || result.isPerguntaHandshakeLNow())){
                        notificarHandshake('L', result.getQtdRespostaL(), true, TipoIpEnum.IP_INTERNO_IOT);
                        result.setPerguntaHandshakeLNow(false);
                        interacaoL--;
                        tempoEsperaL = 150;
                        tempoL = System.currentTimeMillis();
                    }

                    if(notificarIpExterno && interacaoW > 0 && ((System.currentTimeMillis() - tempoW) >= tempoEsperaW || result.isPerguntaHandshakeWRNow())){
                        // routerId 0 means questions go as 'W'. Any other value sends 'R', with
                        // the count of 'R' replies.
                        if(routerId==0){
                            notificarHandshake('W', result.getQtdRespostaW(), true, TipoIpEnum.IP_EXTERNO_IOT);
                        }else{
                            notificarHandshake('R', result.getQtdRespostaR(), true, TipoIpEnum.IP_EXTERNO_IOT);
                        }
                        result.setPerguntaHandshakeWRNow(false);
                        interacaoW--;
                        tempoEsperaW = 150;
                        tempoW = System.currentTimeMillis();
                    }

                    Thread.sleep(5);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // Always clears continuarPergunta, even after an exception, so the reader stops at
                // its next timeout and join() returns.
                result.setContinuarPergunta(false);
            }
        });
        
        //Thread que processa a resposta do IOT (pode ser que o IOT algum momento não receba a pergunta pois ela acontece ao mesmot tempo, então apenas responder)
        Thread procResposta = new Thread(() ->{
            try{
                boolean continuarLeitura = true;
                while(continuarLeitura){
                    RespostaRemoto respostaComIp = receberComIp();
                    // An empty array means no valid 'H' reply arrived within the timeout.
                    byte[] resposta = receberValidando(respostaComIp, 0, 'H', 'H', 'H', true);
                    
                    if(resposta.length != 0){
                        // The reply type is the byte at offset 27 and the device counter the byte
                        // at offset 28, both read as unsigned.
                        char tipo = (char) (resposta[27] & 255);
                        int contador = resposta[28] & 255;
                        result.setRecebeuContato(true);
                        switch(tipo){
                            case 'L':
                                result.setQtdRespostaL(result.getQtdRespostaL()+1);
                                break;
                            case 'W':
                                result.setQtdRespostaW(result.getQtdRespostaW()+1);
                                break;
                            case 'R':
                                result.setQtdRespostaR(result.getQtdRespostaR()+1);
                                break;
                                
                            case 'N':
                                recebeuHandshakeRedeLocal = true;
                                // Once an option has been chosen, later replies only repeat it
                                // with its IP type, so the choice can never switch to another
                                // path.
                                if(result.getOpcaoEscolhida() != ' '){
                                    notificarHandshake(result.getOpcaoEscolhida(), 0, true, result.getTipoIpOpcaoEscolhida());
                                }else{
                                    // Chooses local option 'A' only after at least 2 'L' replies
                                    // were counted here and the device's own counter is at least
                                    // 2. Until then the 'N' is echoed back with the device's
                                    // counter, as a reply rather than a question.
                                    if(result.getQtdRespostaL() >= 2 && contador >= 2){
                                        result.setContinuarPergunta(false);
                                        result.setOpcaoEscolhida('A');
                                        result.setTipoIpOpcaoEscolhida(TipoIpEnum.IP_INTERNO_IOT);
                                        notificarHandshake('A', 0, true, TipoIpEnum.IP_INTERNO_IOT);
                                    }else{
                                        notificarHandshake('N', contador, false, TipoIpEnum.IP_INTERNO_IOT);
                                    }
                                }
                                // Makes the asking thread send its next 'L' question right away
                                // instead of waiting out the interval.
                                result.setPerguntaHandshakeLNow(true);
                                break;
                            case 'S':
                                if(result.getOpcaoEscolhida() != ' '){
                                    notificarHandshake(result.getOpcaoEscolhida(), 0, true, result.getTipoIpOpcaoEscolhida());
                                }else{
                                    // External option 'C' needs at least 3 'R' replies and a
                                    // device counter of at least 3. Otherwise 'S' is echoed.
                                    if(result.getQtdRespostaR() >= 3 && contador >= 3){
                                        result.setContinuarPergunta(false);
                                        result.setOpcaoEscolhida('C');
                                        result.setTipoIpOpcaoEscolhida(TipoIpEnum.IP_EXTERNO_IOT);
                                        notificarHandshake('C', 0, true, TipoIpEnum.IP_EXTERNO_IOT);
                                    }else{
                                        notificarHandshake('S', contador, false, TipoIpEnum.IP_EXTERNO_IOT);
                                    }
                                }
                                result.setPerguntaHandshakeWRNow(true);
                                break;
                            case 'E':
                                if(result.getOpcaoEscolhida() != ' '){
                                    notificarHandshake(result.getOpcaoEscolhida(), 0, true, result.getTipoIpOpcaoEscolhida());
                                }else{
                                    // External option 'B' needs at least 4 'W' replies and a
                                    // device counter of at least 4. Otherwise 'E' is echoed.
                                    if(result.getQtdRespostaW() >= 4 && contador >= 4){
                                        result.setContinuarPergunta(false);
                                        result.setOpcaoEscolhida('B');
                                        result.setTipoIpOpcaoEscolhida(TipoIpEnum.IP_EXTERNO_IOT);
                                        notificarHandshake('B', 0, true, TipoIpEnum.IP_EXTERNO_IOT);
                                    }else{
                                        notificarHandshake('E', contador, false, TipoIpEnum.IP_EXTERNO_IOT);
                                    }
                                }
                                result.setPerguntaHandshakeWRNow(true);
                                break;
                            case 'C':
                            case 'B':
                                //WIFI REMOTO
                                result.setSucessoEscolhaRede(true);
                                result.setTipoIpSelecionado(TipoIpEnum.IP_EXTERNO_IOT);
                                continuarLeitura = false;
                                break;
                            case 'A':
                                //WIFI LOCAL
                                result.setSucessoEscolhaRede(true);
                                result.setTipoIpSelecionado(TipoIpEnum.IP_INTERNO_IOT);
                                continuarLeitura = false;
                                break;
                            default:
                                break;
                        }
                    }else{
                        System.out.println("Timeout - Aguardando resposta IOT Handshake");
                        // A timeout ends reading only after the asking thread has stopped. While
                        // questions are still going out, the reader keeps waiting.
                        if(!result.isContinuarPergunta()){
                            break;
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        });
        procPergunta.start();
        procResposta.start();
        
        // Both threads must finish before result is read, since each of them writes to it.
        procPergunta.join();
        procResposta.join();
        
        if(result.isSucessoEscolhaRede()){
            conexao.bind(result.getTipoIpSelecionado());
            
            //Como o comunicador consegue se conectar via UDP para comandos remoto no router ele vai forçar a usar desta forma
            if(result.getTipoIpSelecionado()==TipoIpEnum.IP_EXTERNO_IOT && routerId != 0){
                tipoIp = TipoIpEnum.IP_ROUTER_IOT;
                ultimoTipoConexaoTentato = TipoConexaoRemotoEnum.UDP_ROUTER;
            }else{
                tipoIp = result.getTipoIpSelecionado();
                // Internal maps to UDP_LOCAL and anything else to UDP. This value is later stored
                // as the connection type of the recent connection.
                ultimoTipoConexaoTentato = (result.getTipoIpSelecionado()==TipoIpEnum.IP_INTERNO_IOT?TipoConexaoRemotoEnum.UDP_LOCAL:TipoConexaoRemotoEnum.UDP);
            }
            
            System.out.println("Sucesso conectado");
        }else{
            throw new RuntimeException("Falha ao se conectar com o IOT");
        }
    }
    
    /**
     * Sends on a new thread so the asking loop and the reading loop never block on a send. The
     * order between two such sends is not fixed; only their transmission is serialized.
     */
    private void notificarHandshake(final char tipo, final int contador, final boolean pergunta, final TipoIpEnum tipoIp) throws InterruptedException{
        new Thread(() -> {
            try{
                notificarHandshakePool(tipo, contador, pergunta, tipoIp);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }).start();
    }
    
    /**
     * Synchronized so that handshake packets from the many short-lived sender threads go out one
     * at a time, and ultimoNotificarHandshake is read and written by one thread at a time.
     */
    private synchronized void notificarHandshakePool(final char tipo, final int contador, final boolean pergunta, final TipoIpEnum tipoIp) throws InterruptedException{
        long diferencaTransmissao = System.currentTimeMillis() - ultimoNotificarHandshake;
        // If the previous handshake packet went out less than 5 ms ago, this waits for the same
        // elapsed time before sending. For example, 3 ms since the last send gives a 3 ms sleep. A
        // gap of 0 ms or 5 ms and above sends at once.
        if(diferencaTransmissao < 5 && diferencaTransmissao > 0){
            Thread.sleep(diferencaTransmissao);
        }
        
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) tipo);
        bfComando.put((byte) contador);
        bfComando.flip();

        // flip() and copy trim the 1120-byte buffer to the bytes actually written.
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        
        // '!' marks a question and '&' a reply-only notification. The payload is just the 2 bytes,
        // type and counter.
        enviarV2(pergunta ? '!' : '&', 'H', 'H', 'H', comando, tipoIp, idIot, true, false, true, false, false, 1, null);
        
        ultimoNotificarHandshake = System.currentTimeMillis();
    }
    
    public void executarHandshakeSerial(){
        executarHandshakeSerial(0);
    }
    
    /**
     * Sends '$','S', 8 zero bytes, a 4-byte random handshake and the 8-byte caller id, 22 bytes in
     * all. An empty reply is retried recursively: the first try plus 3 retries, then
     * RuntimeException.
     */
    public void executarHandshakeSerial(int tentativas){
        // Masking keeps the random int as its unsigned 32-bit value, for example -1 becomes
        // 4294967295, so it fits the 4-byte field.
        handshakeChamador = RANDOM_HANDSHAKE.nextInt() & 0xFFFFFFFFL;
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) '$');
        bfComando.put((byte) 'S');
        bfComando.put(ByteUtil.longToBytes(0, 8));
        bfComando.put(ByteUtil.longToBytes(handshakeChamador, 4));
        bfComando.put(ByteUtil.longToBytes(idChamador, 8));
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        
        enviar(comando);
        byte[] resposta = receber();
        if(resposta.length == 0){
           if(tentativas < 3){
                executarHandshakeSerial(tentativas+1);
                return;
            }else{
                throw new RuntimeException("Falha na comunicação");
            }
        }
        if(resposta[0] == '&'){
            long idChamadorRetorno = ByteUtil.bytesToLong(resposta, 2, 8);
            long handshakeChamadorRetorno = ByteUtil.bytesToLong(resposta, 10, 4);
            long handshakeIotRetorno = ByteUtil.bytesToLong(resposta, 14, 4);
            long idIotRetorno = ByteUtil.bytesToLong(resposta, 18, 8);
            // handshakeIot and idIot change only when both the caller id and the handshake echo
            // match. A mismatch returns without any exception.
            if(idChamador == idChamadorRetorno && handshakeChamador == handshakeChamadorRetorno){
                handshakeIot = handshakeIotRetorno;
                idIot = idIotRetorno;
                //Já que tudo correu bem, vamos ver se conhecemos este item
                try{
                    CatalogoItem itemCatalogo = CatalogoManager.pesquisarCatalogoItemPorIotId(ValidacaoRemoto.convertDispositivoIdToSerial(idIotRetorno));
                    if(itemCatalogo != null){
                        CatalogoManager.adicionarConexaoRecente(new ConexaoRecenteItem(itemCatalogo.getUnitUuid(), System.currentTimeMillis(), TipoConexaoRemotoEnum.SERIAL_TENTATIVA.ordinal()));
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    TrataErro.gravarLog(ex);
                }
            }
        }else{
            throw new RuntimeException("Falha na comunicação");
        }
    }
    
    public void efetuarConexaoIot(){
        dataConexaoInicial = new Date();
        dataConexaoFinal = null;
        setIotConectado(true);
        iniciarPingIot();
    }
    
    /**
     * Procedimento ANTIGO NUNCA MAIS USAR
     */
    public char efetuarConexaoIotOld(String senha){
        int permissao = 0x32;
        
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) (permissao));
        bfComando.put(ByteUtil.stringToBytes(senha,16));
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('U', 'U', 'C', comando);
        if(resposta.length == 0){
            throw new RuntimeException("Falha na comunicação");
        }
        
        // Only 'O' marks the link connected. Any other status is returned to the caller as is.
        char status = (char)resposta[27];
        
        if(status == 'O'){
            dataConexaoInicial = new Date();
            dataConexaoFinal = null;
            senhaConexao = senha;
            setIotConectado(true);
            iniciarPingIot();
            
            try{
                CatalogoItem itemCatalogo = CatalogoManager.pesquisarCatalogoItemPorIotId(ValidacaoRemoto.convertDispositivoIdToSerial(idIot));
                if(itemCatalogo != null){
                    CatalogoManager.adicionarConexaoRecente(new ConexaoRecenteItem(itemCatalogo.getUnitUuid(), System.currentTimeMillis(), ultimoTipoConexaoTentato.ordinal()));
                }
            }catch(Exception ex){
                ex.printStackTrace();
                TrataErro.gravarLog(ex);
            }
        }

        return status;
    }
    
    public void pingIot(){
        byte[] resposta = enviarEmpacotadoV2('P','P','P', new byte[]{});
        if(resposta.length == 0){
            throw new RuntimeException("Falha na comunicação");
        }
    }
    
    public void efetuarDesconexaoIot(){
        // Ping stops before the disconnect is sent. If the reply is empty, the exception leaves
        // the connected flag set to true.
        pararPingIot();
        byte[] resposta = enviarEmpacotadoV2('U', 'U', 'D', new byte[]{});
        if(resposta.length == 0){
            throw new RuntimeException("Falha na comunicação");
        }
        
        setIotConectado(false);
    }
    
    public byte[] lerMonitoramentoIot(){
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'M', new byte[]{});
        if(resposta.length == 0){
            throw new RuntimeException("Falha na comunicação");
        }
        return resposta;
    }
    
    public byte[] lerMapaEcoFuel(int codigoProduto) throws Exception{
        return lerMapaEcoFuel(codigoProduto, 0);
    }
    
    private byte[] lerMapaEcoFuel(int codigoProduto, int flagTentativa) throws Exception{
        // Only the first 4 chars of the password are sent, after the product code byte.
        char[] senha = getSenha(codigoProduto);
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);
        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'P', comando);
        if(resposta.length == 0){
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[28] & 255);
        // 'T', 'R', 'C' and 'Q' are retried with 100 ms pauses while flagTentativa is below 3.
        // That gives up to 4 attempts, and the last answer falls into the switch and throws.
        if( (status == 'T' || status == 'R' || status == 'C' || status == 'Q') && flagTentativa < 3 ){
            System.err.printf("Leitura do mapa tentativa %d resposta %c%n", flagTentativa, status);
            Thread.sleep(100);
            flagTentativa++;
            return lerMapaEcoFuel(codigoProduto, flagTentativa);
        }
        switch(status){
            case 'I':
                throw new EcuErrorResultException("ID PRODUCT ERROR - erro na identificação do produto solicitado");
            case 'P':
                // A confirmed password screen restarts with flagTentativa 0, so each new password
                // gets the full retries. This repeats for as long as the user confirms.
                if(new TelaSenha(codigoProduto).abrir()){
                    return lerMapaEcoFuel(codigoProduto, 0);
                }else{
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
            case 'T':
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera o mapa e não foi recebido o mapa");
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'C':
                throw new EcuErrorResultException("CRC ERROR - erro de CRC ao receber pacotes do PIC18");
            case 'Q':
                throw new EcuErrorResultException("QTD ERROR - erro na quantidade de pacotes recebidos do PIC18");
            case 'X':
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            default:
                // The map data starts at offset 29. The returned array is 512 bytes, of which only
                // the first 256 are filled from the reply.
                final int TAMANHO_MAPA = 256;
                byte[] mapa = new byte[TAMANHO_MAPA*2];
                System.arraycopy(resposta, 29, mapa, 0, TAMANHO_MAPA);
                return mapa;
        }
    }
    
    /**
     * Sends the product code, 4 password chars and the first 256 bytes of mapa, 261 bytes in all.
     * A mapa shorter than 256 makes put() throw. Unlike the read, there is no retry on 'T', 'R',
     * 'C' or 'Q', and any unlisted status counts as success.
     */
    public void enviarMapaEcoFuel(int codigoProduto, byte[] mapa) throws Exception{
        char[] senha = getSenha(codigoProduto);
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);
        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);
        bfComando.put(mapa,0,256);
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        
        byte[] resposta = enviarEmpacotadoV2('O','E','C', comando);
        if(resposta.length == 0){
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[28] & 255);
        
        switch(status){
            case 'I':
                throw new EcuErrorResultException("ID PRODUCT ERROR - erro na identificação do produto solicitado");
            case 'P':
                if(new TelaSenha(codigoProduto).abrir()){
                    enviarMapaEcoFuel(codigoProduto, mapa);
                    return;
                }else{
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
            case 'T':
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera o mapa e não foi recebido o mapa");
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'C':
                throw new EcuErrorResultException("CRC ERROR - erro de CRC ao receber pacotes do PIC18");
            case 'Q':
                throw new EcuErrorResultException("QTD ERROR - erro na quantidade de pacotes recebidos do PIC18");
            case 'X':
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            default:
                //Sucesso
                break;
        }
    }

}
