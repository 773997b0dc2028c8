/*
 * Substituto (stand-in) da API REST da nuvem, https://api.service.example (BaseApi.URL_BASE): um
 * servico de login simples, nao o real. Serve por HTTPS num endereco de loopback o que as classes
 * de endpoint do programa chamam (session/time, logon, checkcode, create, upuser, login e
 * app/accesslist, loginunit, monitoralarmstring, unitconnect). Guarda usuarios, sessoes e codigos
 * de verificacao em memoria; o codigo "enviado por e-mail" sai no console. O programa chega aqui
 * sem mudar codigo: -Djdk.net.hosts.file mapeia api.service.example para o endereco de bind e
 * -Djavax.net.ssl.trustStore confia no certificado (feito com keytool no inicio).
 *
 * Uso: java stubs.api.ServidorApi <endereco de loopback> <porta> <keystore PKCS12> <senha>
 * Ajustes: -Dstubs.api.unidade=<ip>:<porta> (onde esta a unidade que app/unitconnect indica; sem
 * ele a unidade fica fora de linha), -Dstubs.api.iot=<iot_uuid da unidade> (16 hex),
 * -Dstubs.api.jwt.segundos=<validade dos JWT, 3600>.
 */
package stubs.api;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import stubs.remoto.UnidadeRemota;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorApi {

    private static final String PARCEIRO = "00000000000000A1";
    private static final String CLIENTE = "00000000000000C1";
    private static final String UNIDADE_EM_LINHA = "0000000000000B01";
    private static final int NIVEL_ACESSO = 100;
    private static final long VALIDADE_CODIGO_SEG = 300; // a contagem de TelaCheckcode
    private static final Set<String> ROTAS = Set.of("POST session/time", "POST session/logon", "POST session/checkcode",
            "POST session/create", "POST session/upuser", "POST session/login", "GET app/accesslist",
            "POST app/loginunit", "GET app/monitoralarmstring", "POST app/unitconnect");

    private static class Usuario {
        final String email;
        final String userUuid;
        final String masterUuid;
        String senha;

        Usuario(String email, String userUuid, String masterUuid) {
            this.email = email;
            this.userUuid = userUuid;
            this.masterUuid = masterUuid;
        }
    }

    private static class Sessao {
        final String uuid;
        final String email;
        final String deviceUuid;
        final boolean criacao; // de session/create (conta nova ou senha perdida), senao de logon
        String codigo;
        Instant expiraCodigo;
        boolean codigoConfirmado;
        String sessionToken; // preenchido quando a sessao entra

        Sessao(String uuid, String email, String deviceUuid, boolean criacao) {
            this.uuid = uuid;
            this.email = email;
            this.deviceUuid = deviceUuid;
            this.criacao = criacao;
        }
    }

    private final HttpsServer servidor;
    private final PrintStream console;
    private final String enderecoUnidade;
    private final long validadeJwtSeg;
    private final SecureRandom aleatorio = new SecureRandom();
    private final Algorithm algoritmo;
    private final JWTVerifier verificador;
    private final ObjectMapper json = new ObjectMapper();
    private final long asts = System.currentTimeMillis();

    private final Map<String, Usuario> usuarios = new HashMap<>();
    private final Map<String, Sessao> sessoes = new HashMap<>();
    // unit_uuid -> {unit_label, iot_uuid}; so UNIDADE_EM_LINHA tem endereco
    private final Map<String, String[]> unidades = new LinkedHashMap<>();
    private static final Map<Long, String> TEXTOS_ALARME_PT = Map.of(
            0x00010001L, "Parada de emergencia acionada",
            0x00010002L, "Falha na partida",
            0x00010003L, "Baixa pressao do oleo",
            0x00010004L, "Alta temperatura do motor",
            0x00010027L, "Manutencao requerida",
            0x00020001L, "Falha da rede");

    /**
     * enderecoUnidade: "ip:porta" da unidade que app/unitconnect devolve, ou null (fora de linha).
     * Atende numa unica thread, entao o estado em memoria nao precisa de trava.
     */
    public ServidorApi(InetSocketAddress endereco, SSLContext ssl, PrintStream console, String enderecoUnidade, String iotUuid, long validadeJwtSeg) throws IOException {
        // Unlike the public cloud service, this server will not bind to anything but a loopback
        // address, so only programs on the same machine can reach it; any other address fails here
        // with IllegalArgumentException before a socket is opened.
        if (!endereco.getAddress().isLoopbackAddress()) {
            throw new IllegalArgumentException("Somente loopback: " + endereco);
        }
        this.console = console;
        this.enderecoUnidade = enderecoUnidade;
        this.validadeJwtSeg = validadeJwtSeg;
        byte[] segredo = new byte[32];
        aleatorio.nextBytes(segredo);
        algoritmo = Algorithm.HMAC256(segredo);
        verificador = JWT.require(algoritmo).build();
        unidades.put(UNIDADE_EM_LINHA, new String[]{"Gerador 1", iotUuid});
        unidades.put("0000000000000B02", new String[]{"Gerador 2", "0000000000001002"});
        servidor = HttpsServer.create(endereco, 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servidor.createContext("/", this::tratar);
    }

    public void iniciar() {
        servidor.start();
    }

    public void parar() {
        servidor.stop(0);
    }

    public int getPorta() {
        return servidor.getAddress().getPort();
    }

    public static SSLContext contextoSsl(Path keystore, char[] senha) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, senha);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, senha);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("Uso: ServidorApi <endereco de loopback> <porta> <keystore PKCS12> <senha>");
            System.exit(2);
        }
        ServidorApi api = new ServidorApi(
                new InetSocketAddress(InetAddress.getByName(args[0]), Integer.parseInt(args[1])),
                contextoSsl(Path.of(args[2]), args[3].toCharArray()),
                System.out,
                System.getProperty("stubs.api.unidade"),
                System.getProperty("stubs.api.iot", "0000000000001001"),
                Long.getLong("stubs.api.jwt.segundos", 3600));
        api.iniciar();
        System.out.printf("API substituta em https://%s:%d/ (unidade: %s)%n", args[0], api.getPorta(), System.getProperty("stubs.api.unidade", "fora de linha"));
    }

    private void tratar(HttpExchange troca) throws IOException {
        try {
            String caminho = troca.getRequestURI().getPath().substring(1);
            String chave = troca.getRequestMethod() + " " + caminho;
            int status = 404;
            ObjectNode resposta = null;
            try {
                if (ROTAS.contains(chave)) {
                    JsonNode pedido = "POST".equals(troca.getRequestMethod()) ? json.readTree(troca.getRequestBody()) : null;
                    if (caminho.startsWith("session/")) {
                        resposta = sessao(chave, pedido);
                        status = 200;
                    } else {
                        // app/*: "Authorization: Bearer <jwt>" valido e nao vencido, senao 401
                        DecodedJWT jwt = tokenValido(troca.getRequestHeaders().getFirst("Authorization"));
                        resposta = jwt == null ? null : app(chave, pedido, jwt, troca.getRequestURI().getRawQuery());
                        status = jwt == null ? 401 : (resposta == null ? 403 : 200);
                    }
                }
            } catch (IOException | RuntimeException e) {
                console.println("[api] pedido invalido: " + e);
                resposta = null;
                status = 400;
            }
            console.printf("[api] %s -> %d %s%n", chave, status, resposta == null ? "" : resposta.path("response").asText(resposta.path("status_result").asText()));
            if (resposta == null) {
                troca.sendResponseHeaders(status, -1);
            } else {
                byte[] corpo = json.writeValueAsBytes(resposta);
                troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                troca.sendResponseHeaders(status, corpo.length);
                troca.getResponseBody().write(corpo);
            }
        } finally {
            troca.close();
        }
    }

    private DecodedJWT tokenValido(String autorizacao) {
        if (autorizacao == null || !autorizacao.startsWith("Bearer ")) {
            return null;
        }
        try {
            return verificador.verify(autorizacao.substring(7));
        } catch (JWTVerificationException e) {
            console.println("[api] token recusado: " + e.getMessage());
            return null;
        }
    }

    // ------------------------------------------------------------------ session/* (sem token)

    private ObjectNode sessao(String chave, JsonNode p) {
        switch (chave) {
            case "POST session/time": {
                long wgntime = BaseApi.getWgnTimeUtc(true);
                ObjectNode r = resposta("OK");
                r.put("utc_timestamp", Instant.now().getEpochSecond());
                r.put("utc_wogentime", wgntime);
                r.put("token_otp", BaseApi.getOtpToken(txt(p, "device_uuid"), wgntime));
                return r;
            }
            case "POST session/logon":
                return logon(p);
            case "POST session/checkcode":
                return checkcode(p);
            case "POST session/create": {
                if (!otpValido(p, "session_type", "email", "device_uuid")) {
                    return resposta("OTP");
                }
                Sessao s = novaSessao(txt(p, "email"), txt(p, "device_uuid"), true);
                return resposta("OK").put("session_uuid", s.uuid);
            }
            case "POST session/upuser":
                return upuser(p);
            case "POST session/login": {
                if (!otpValido(p, "session_type", "user_uuid", "device_uuid", "session_uuid", "session_token", "master_uuid")) {
                    return resposta("OTP");
                }
                Sessao s = sessoes.get(txt(p, "session_uuid"));
                if (!sessaoConfere(s, p)) {
                    return resposta("ERR");
                }
                return resposta("OK").put("token_jwt", jwt(usuarios.get(s.email).userUuid, s.deviceUuid, null));
            }
            default:
                throw new IllegalStateException(chave);
        }
    }

    private ObjectNode logon(JsonNode p) {
        if (!otpValido(p, "session_type", "email", "password", "device_uuid", "user_uuid", "session_uuid", "session_token", "master_uuid")) {
            return resposta("OTP");
        }
        Usuario u = usuarios.get(txt(p, "email"));
        if (u == null || !u.senha.equals(txt(p, "password"))) {
            return resposta("ERR");
        }
        // Sessao ja confirmada deste dispositivo: entra direto; senao pede o codigo por e-mail
        Sessao s = sessoes.get(txt(p, "session_uuid"));
        if (sessaoConfere(s, p) && s.email.equals(u.email)) {
            return resposta("OK").put("session_token", s.sessionToken).put("token_jwt", jwt(u.userUuid, s.deviceUuid, null));
        }
        s = novaSessao(u.email, txt(p, "device_uuid"), false);
        return resposta("NEWSESSION").put("session_uuid", s.uuid).put("channels", "E");
    }

    private ObjectNode checkcode(JsonNode p) {
        if (!otpValido(p, "session_uuid", "device_uuid", "option", "wgncode")) {
            return resposta("OTP");
        }
        Sessao s = sessoes.get(txt(p, "session_uuid"));
        String opcao = txt(p, "option");
        if (s == null || s.sessionToken != null || !s.deviceUuid.equals(txt(p, "device_uuid"))) {
            return resposta("ERR");
        }
        if (opcao.equals("RE")) {
            enviarCodigo(s);
            return resposta("VIAEMAIL");
        }
        if (!opcao.equals("W")) {
            return resposta("ERR");
        }
        if (Instant.now().isAfter(s.expiraCodigo)) {
            sessoes.remove(s.uuid);
            return resposta("TIMEOUT");
        }
        if (!s.codigo.equals(txt(p, "wgncode"))) {
            return resposta("WGNCODE");
        }
        s.codigoConfirmado = true;
        if (s.criacao) {
            // O e-mail ja tem conta: recuperar a senha; senao, conta nova (os dois seguem em upuser)
            return resposta(usuarios.containsKey(s.email) ? "LOSTPASS" : "NEWUSER");
        }
        return entrar(s, usuarios.get(s.email));
    }

    private ObjectNode upuser(JsonNode p) {
        if (!otpValido(p, "session_uuid", "device_uuid", "wgncode", "password", "fullname", "birthday", "wgncode")) {
            return resposta("OTP");
        }
        Sessao s = sessoes.get(txt(p, "session_uuid"));
        if (s == null || !s.criacao || !s.codigoConfirmado || s.sessionToken != null
                || !s.deviceUuid.equals(txt(p, "device_uuid")) || !s.codigo.equals(txt(p, "wgncode"))
                || txt(p, "password").isEmpty()) {
            return resposta("ERR");
        }
        Usuario u = usuarios.get(s.email);
        boolean senhaPerdida = txt(p, "fullname").equals("LOSTPASS") && txt(p, "birthday").equals("LOSTPASS");
        if (senhaPerdida != (u != null)) {
            return resposta("ERR");
        }
        if (u == null) {
            u = new Usuario(s.email, hex(), hex());
            usuarios.put(u.email, u);
            console.printf("[api] conta criada: %s (%s, %s)%n", u.email, txt(p, "fullname"), txt(p, "birthday"));
        }
        u.senha = txt(p, "password");
        return entrar(s, u);
    }

    private ObjectNode entrar(Sessao s, Usuario u) {
        s.sessionToken = hex() + hex();
        return resposta("OK")
                .put("master_uuid", u.masterUuid)
                .put("user_uuid", u.userUuid)
                .put("session_token", s.sessionToken)
                .put("token_jwt", jwt(u.userUuid, s.deviceUuid, null));
    }

    private Sessao novaSessao(String email, String deviceUuid, boolean criacao) {
        Sessao s = new Sessao(hex(), email, deviceUuid, criacao);
        sessoes.put(s.uuid, s);
        enviarCodigo(s);
        return s;
    }

    private void enviarCodigo(Sessao s) {
        // No mail is sent: the code, a random number below one million padded to six digits
        // (nextInt 42 gives "000042"), reaches the user only through the console line below, and a
        // new call here replaces the previous code and restarts its 300-second window.
        s.codigo = String.format("%06d", aleatorio.nextInt(1_000_000));
        s.expiraCodigo = Instant.now().plusSeconds(VALIDADE_CODIGO_SEG);
        console.printf("[api] e-mail para %s: codigo de verificacao %s%n", s.email, s.codigo);
    }

    /** Sessao que ja entrou, do mesmo dispositivo, com token, usuario e master do pedido. */
    private boolean sessaoConfere(Sessao s, JsonNode p) {
        if (s == null || s.sessionToken == null) {
            return false;
        }
        Usuario u = usuarios.get(s.email);
        return s.sessionToken.equals(txt(p, "session_token")) && s.deviceUuid.equals(txt(p, "device_uuid"))
                && u.userUuid.equals(txt(p, "user_uuid")) && u.masterUuid.equals(txt(p, "master_uuid"));
    }

    // ------------------------------------------------------------------ app/* (com token)

    /** null: pedido recusado (403). */
    private ObjectNode app(String chave, JsonNode p, DecodedJWT jwt, String query) {
        String unidadeToken = jwt.getClaim("unit").asString();
        if (chave.equals("POST app/unitconnect")) {
            return unidadeToken == null ? null : unitconnect(unidadeToken, p);
        }
        if (unidadeToken != null) {
            return null; // token de unidade so serve para unitconnect
        }
        switch (chave) {
            case "GET app/accesslist": {
                ObjectNode r = json.createObjectNode();
                ArrayNode lista = r.putArray("datalist").addObject().put("partner_uuid", PARCEIRO).put("partner_label", "Parceiro Local")
                        .putArray("client_list").addObject().put("client_uuid", CLIENTE).put("client_label", "Cliente Local")
                        .putArray("unit_list");
                unidades.forEach((uuid, u) -> lista.addObject().put("unit_uuid", uuid).put("unit_label", u[0]));
                return r.put("lastkey", "");
            }
            case "POST app/loginunit": {
                String[] unidade = unidades.get(txt(p, "unit_uuid"));
                if (unidade == null || !PARCEIRO.equals(txt(p, "partner_uuid")) || !CLIENTE.equals(txt(p, "client_uuid"))) {
                    return null;
                }
                long wgntime = BaseApi.getWgnTimeUtc(true);
                return json.createObjectNode()
                        .put("jwt_unit", jwt(jwt.getSubject(), jwt.getClaim("upn").asString(), txt(p, "unit_uuid")))
                        .put("jwt_unit_wogentime", wgntime)
                        // o que a unidade confere: CRC (como token_otp) de iot_uuid + user_uuid + nivel
                        .put("directconnect_token", BaseApi.getOtpToken(unidade[1] + jwt.getSubject() + NIVEL_ACESSO, wgntime))
                        .put("access_level", NIVEL_ACESSO)
                        .put("iot_uuid", unidade[1]);
            }
            case "GET app/monitoralarmstring": {
                String idioma = "";
                for (String par : query == null ? new String[0] : query.split("&")) {
                    if (par.startsWith("idiom=")) {
                        idioma = URLDecoder.decode(par.substring(6), StandardCharsets.UTF_8);
                    }
                }
                // "??" so pergunta o asts; "pt" leva os textos
                ObjectNode r = json.createObjectNode().put("asts", asts);
                if (idioma.equals("pt")) {
                    ObjectNode lista = r.putObject("datalist");
                    TEXTOS_ALARME_PT.forEach((codigo, texto) -> lista.put(String.valueOf(codigo), texto));
                }
                return r;
            }
            default:
                throw new IllegalStateException(chave);
        }
    }

    private ObjectNode unitconnect(String unitUuid, JsonNode p) {
        String tipo = txt(p, "connect_type");
        if (!unidades.containsKey(unitUuid) || !(tipo.equals("D") || tipo.equals("T") || tipo.equals("R"))) {
            return null;
        }
        console.printf("[api] conexao pedida a unidade %s por %s:%d (lan %s:%d), tipo %s, handshake %08X%n", unitUuid,
                txt(p, "wan_ip"), p.path("wan_port").asInt(), txt(p, "lan_ip"), p.path("lan_port").asInt(), tipo, p.path("token_handshake").asLong());
        ObjectNode r = json.createObjectNode().put("udpconnect_uuid", hex());
        if (enderecoUnidade == null || !unitUuid.equals(UNIDADE_EM_LINHA)) {
            return r.put("status_result", "U"); // unidade fora de linha
        }
        String ip = enderecoUnidade.substring(0, enderecoUnidade.lastIndexOf(':'));
        int porta = Integer.parseInt(enderecoUnidade.substring(enderecoUnidade.lastIndexOf(':') + 1));
        long handshake;
        try {
            // como o servidor real, avisa a unidade, que devolve o handshake dela
            handshake = UnidadeRemota.avisarConexao(enderecoUnidade, txt(p, "lan_ip"), p.path("lan_port").asInt(),
                    txt(p, "wan_ip"), p.path("wan_port").asInt(), p.path("token_handshake").asLong());
        } catch (IOException ex) {
            return r.put("status_result", "U"); // a unidade nao respondeu
        }
        return r.put("status_result", "A")
                .put("router_ip", ip).put("router_port", porta)
                .put("iot_lan_ip", ip).put("iot_lan_port", porta)
                .put("iot_wan_ip", ip).put("iot_wan_port", porta)
                .put("iot_token_handshake", handshake);
    }

    // ------------------------------------------------------------------ utilitarios

    /** token_otp do pedido contra os campos concatenados, com a janela de BaseApi.isValidOtpToken. */
    private boolean otpValido(JsonNode p, String... campos) {
        StringBuilder carga = new StringBuilder();
        for (String campo : campos) {
            carga.append(txt(p, campo));
        }
        return BaseApi.isValidOtpToken(carga.toString(), p.path("token_otp").asLong(), BaseApi.getWgnTimeUtc(true));
    }

    /** JWT com exp, upn (device uuid) e sub (user uuid); o de unidade leva tambem a claim unit. */
    private String jwt(String userUuid, String deviceUuid, String unitUuid) {
        JWTCreator.Builder token = JWT.create()
                .withSubject(userUuid)
                .withClaim("upn", deviceUuid)
                .withExpiresAt(Instant.now().plusSeconds(validadeJwtSeg));
        if (unitUuid != null) {
            token.withClaim("unit", unitUuid);
        }
        return token.sign(algoritmo);
    }

    private ObjectNode resposta(String status) {
        return json.createObjectNode().put("response", status);
    }

    private String hex() {
        return String.format("%016X", aleatorio.nextLong());
    }

    private static String txt(JsonNode p, String campo) {
        return p.path(campo).asText();
    }
}
