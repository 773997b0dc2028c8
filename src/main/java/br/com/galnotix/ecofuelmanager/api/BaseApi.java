/*
 * Base for REST endpoint wrappers that share one lazily built JAX-RS client. Each instance holds a
 * resource path and an optional unit UUID, plus per-request path segments, query parameters and
 * headers. inicializarValoresPadrao must fill these before requisitar reads them. requisitar
 * builds the URL, sends the call and records the status and body. A 406 clears the login token,
 * and a 401 triggers one login and a retry. Static helpers derive and check one-time tokens from a
 * CRC32 of a load and a 16-aligned wgnTime, and track the offset between the local and server
 * clocks.
 */
package br.com.galnotix.ecofuelmanager.api;

import br.com.galnotix.ecofuelmanager.api.util.ConfigObjectMapperProvider;
import br.com.galnotix.ecofuelmanager.api.util.EntityLoggingFilter;
import br.com.galnotix.ecofuelmanager.api.util.ResponseResult;
import br.com.galnotix.ecofuelmanager.config.catalogo.CatalogoManager;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.CatalogoItem;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.remoto.util.wgntime.WgnTimeUtil;
import br.com.galnotix.ecofuelmanager.util.CrcCalc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

public abstract class BaseApi {
    public static final String URL_BASE = "https://api.service.example";
    /**
     * Built by inicializeClient on the first request and then shared by every instance.
     */
    public static Client client = null;

    public String urlPath;
    public String unitUuid;
    public List<String> paths;

    public Map<String, Object> headers;
    public Map<String, Object> queryParam;

    /**
     * Holds, per thread, the urlPaths now being re-authenticated. It stops a 401 during the retry
     * from starting another login.
     */
    private static final ThreadLocal<Set<String>> reautenticando = ThreadLocal.withInitial(HashSet::new);

    /**
     * Server wgnTime minus local wgnTime. It is 0 until setDataHoraRecebida runs, and
     * getWgnTimeUtc() adds it.
     */
    public static long diferencaHoraLocalEServidor;

    public BaseApi(String urlPath) {
        this(urlPath, null);
    }

    public BaseApi(String urlPath, String unitUuid) {
        this.urlPath = urlPath;
        this.unitUuid = unitUuid;
    }

    /**
     * Replaces all three maps, so segments or headers set before this call are lost. Paths
     * starting with "session" get no Authorization header. With a unitUuid the header uses the
     * unit token, otherwise the global JWT.
     */
    public void inicializarValoresPadrao() {
        headers = new LinkedHashMap<>();
        paths = new ArrayList<>();
        queryParam = new LinkedHashMap<>();

        headers.put("Content-Type", "application/json; charset=UTF-8");

        if (!urlPath.startsWith("session")) {
            if (unitUuid == null) {
                headers.put("Authorization", "Bearer " + LoginApiManager.getInstance().getJwtToken());
            }
            else {
                headers.put("Authorization", "Bearer " + getUnitToken());
            }
        }
    }

    /**
     * The synchronized null check means concurrent first requests build only one client.
     */
    public static synchronized void inicializeClient() {
        if (client == null) {
            client = ClientBuilder.newBuilder()
                    .register(ConfigObjectMapperProvider.class)
                    .register(EntityLoggingFilter.class)
                    .build();
        }
    }

    public static synchronized void closeClient() {
        if (client != null) {
            client.close();
        }
    }

    public <T, R> ResponseResult<R> requisitar(String method, T request, Class<R> responseType) {
        String path = urlPath;

        if (!paths.isEmpty()) {
            // Null and empty segments are dropped. For example, urlPath "a" with paths ["b", null,
            // "", "c"] gives "a/b/c", and paths [null] gives "a/".
            path += "/" + paths.stream().filter(s -> !(s == null || s.isEmpty())).collect(Collectors.joining("/"));
        }

        ResponseResult<R> result = new ResponseResult<>();

        inicializeClient();

        WebTarget target = client.target(URL_BASE);
        // With an empty path the call goes to URL_BASE itself.
        if (!path.isEmpty()) {
            target = target.path(path);
        }

        if (!queryParam.isEmpty()) {
            // Null-valued entries are skipped, and the LinkedHashMap keeps insertion order.
            for (Map.Entry<String, Object> param : queryParam.entrySet().stream().filter(e -> !(e.getValue() == null)).collect(Collectors.toList())) {
                target = target.queryParam(param.getKey(), param.getValue());
            }
        }

        Invocation.Builder builder = target.request("application/json");

        if (!headers.isEmpty()) {
            for (Map.Entry<String, Object> header : headers.entrySet().stream().filter(e -> !(e.getValue() == null)).collect(Collectors.toList())) {
                builder = builder.header(header.getKey(), header.getValue());
            }
        }

        Invocation invocation;
        // A null request sends no body.
        if (request != null) {
            invocation = builder.build(method, Entity.json(request));
        }
        else {
            invocation = builder.build(method);
        }

        // try-with-resources closes the response. The body is left unset when the response has no
        // entity.
        try (Response response = invocation.invoke()) {
            result.setStatusCode(response.getStatus());
            result.setStatusMessage(response.getStatusInfo().getReasonPhrase());
            if (response.hasEntity()) {
                result.setBody(response.readEntity(responseType));
            }
        }

        if (!urlPath.startsWith("session")) { // verificar se o token espirou
            LoginApiManager loginApiManager = LoginApiManager.getInstance();
            // A 406 only clears the token and returns the 406 result without retrying.
            if (result.getStatusCode() == 406) {
                loginApiManager.limparToken();
            }
            else if (result.getStatusCode() == 401 && reautenticando.get().add(urlPath)) {
                // O recurso fica marcado nesta thread ate o fim da nova tentativa: um 401 dele nesse
                // meio tempo (no pedido repetido ou num pedido que o login faz) volta sem entrar de novo.
                try {
                    // On a unit login, an empty or null token leaves the original 401 result. In
                    // the global branch, login() must return exactly "OK", otherwise the token is
                    // cleared. The retry reuses this instance's maps with the Authorization header
                    // replaced.
                    if (unitUuid != null) {
                        String jwtToken = loginApiManager.loginUnit(unitUuid);
                        if (jwtToken != null && !jwtToken.isEmpty()) {
                            headers.put("Authorization", "Bearer " + jwtToken);

                            result = requisitar(method, request, responseType);
                        }
                    }
                    else {
                        String responseLogin = loginApiManager.login();
                        if (responseLogin.equals("OK")) {
                            headers.put("Authorization", "Bearer " + loginApiManager.getJwtToken());

                            result = requisitar(method, request, responseType);
                        }
                        else {
                            loginApiManager.limparToken();
                        }
                    }
                } finally {
                    // Runs in finally so a throwing login still unmarks the path, and later 401s
                    // on this thread can retry again.
                    reautenticando.get().remove(urlPath);
                }
            }
        }

        return result;
    }

    /**
     * Returns "" when no catalog item matches or the lookup throws IOException, which is logged.
     * It reuses the stored unit JWT while isTokenUnitValid accepts it, and otherwise logs in the
     * unit again.
     */
    private String getUnitToken() {
        LoginApiManager loginApiManager = LoginApiManager.getInstance();
        String jwtUnit = "";
        try {
            CatalogoItem catalogoItem = CatalogoManager.pesquisarCatalogoItemPorUnitId(unitUuid);
            if (catalogoItem != null) {
                jwtUnit = catalogoItem.getJwtUnit();

                if (!loginApiManager.isTokenUnitValid(jwtUnit)) {
                    jwtUnit = loginApiManager.loginUnit(catalogoItem.getUnitUuid());
                }
            }
        } catch (IOException e) {
            TrataErro.gravarLog(e);
        }

        return jwtUnit;
    }

    /**
     * Clearing the low 4 bits makes every wgnTime in the same 16-unit window give the same token.
     * For example, 0x12345678 and 0x1234567F both format as "12345670".
     */
    public static long getOtpToken(String load, long wgnTime) {
        // Alinha o wgnTime para um múltiplo de 16 e converte para uma string hexadecimal em maiúsculas
        String wgnTimeHex = String.format("%08X", (wgnTime & 0xFFFFFFF0L));

        // Calcula o CRC32 do load
        long crc = CrcCalc.crc32_le(load.getBytes(StandardCharsets.UTF_8));

        // Calcula o CRC32 do wgnTimeHex usando o CRC32 anterior como base
        crc = CrcCalc.crc32_le(wgnTimeHex.getBytes(StandardCharsets.UTF_8), crc,0);

        return crc;
    }

    public static boolean isValidOtpToken(String load, long otpToken, long wgnTime) {
        /*********************************************************************************************
         * Verifica o OtpToken (ou senha de uso único) em até três tentativas:
         *
         * 1. Com o wgnTime recebido.
         *
         * 2. Se não corresponder, com o wgnTime subtraído de 16.
         *
         * 3. Se ainda não corresponder, com o wgnTime da tentativa anterior adicionado de 32.
         *********************************************************************************************/

        for (int tentativa = 1; tentativa <= 3; tentativa++) {
            // Because wgnTime is a parameter copy, the caller's value is unchanged. For example,
            // 100 is tried as 100, 84 and 116, which align to windows 96, 80 and 112: the current
            // window and one on each side.
            if (tentativa == 2)
                wgnTime -= 16;
            else if (tentativa == 3)
                wgnTime += 32;

            long otpTokenCalculado = BaseApi.getOtpToken(load, wgnTime);
            if (otpTokenCalculado == otpToken)
                return true;
        }

        return false;
    }

    public void setDataHoraRecebida(long wgntime) {
        // The raw local time is used so an earlier offset is not folded into the new one. For
        // example, server 1000 and local 990 store 10.
        long localWgntime = BaseApi.getWgnTimeUtc(true);

        diferencaHoraLocalEServidor = wgntime - localWgntime;

        System.out.printf("Hora local: %d servidor: %d diferença: %d%n", localWgntime, wgntime, diferencaHoraLocalEServidor);
    }

    public static long getWgnTimeUtc() {
        return getWgnTimeUtc(false);
    }

    /**
     * Passing true returns the unadjusted local clock. The default adds the stored server offset.
     */
    public static long getWgnTimeUtc(boolean semCalculo) {
        Instant instant = Instant.now();

        long localTime = WgnTimeUtil.unixTimeToWgntime(instant.getEpochSecond());

        if (semCalculo) {
            return localTime;
        }

        return localTime + diferencaHoraLocalEServidor;
    }
}
