/*
 * Replacement for the shop's REST API, which cannot be had here. Plain Java: the JDK's HTTP server and
 * Jackson 1.9. It serves the calls the app makes (login, capture, walk-in, the pushes and pulls of a sync)
 * from state loaded from seed.json and changed by what the app sends. Appointments are dated the day the
 * server runs. Listens on 127.0.0.1, port from -Dapi.port or API_PORT (default 8802); paths may carry the
 * /index.php prefix.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class ApiServer implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();
    /** AgendamentoRequest fields that the app's PUT and finalizar bodies change. */
    private static final List<String> WRITABLE = Arrays.asList("astusua_id_consultor", "desc_km", "astpaco_id",
            "desc_assinatura", "desc_observacao", "desc_combustivel", "dthr_atendimento_recepcao",
            "dthr_atendimento_consultor", "desc_telefone", "desc_ddd", "desc_email", "dthr_agendamento_finalizado");

    private final HttpServer server;
    private final String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    private final ObjectNode state;
    /** What the app sent, by kind: avarias, pertences, reclamacoes, their media, answers, kits, passengers... */
    private final ObjectNode received = JSON.createObjectNode();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private final Map<String, Long> linkIds = new HashMap<String, Long>();
    private long nextId = 100000;

    private ApiServer(int port) throws IOException {
        state = (ObjectNode) JSON.readTree(ApiServer.class.getResourceAsStream("seed.json"));
        for (JsonNode agendamento : state.get("agendamentos")) {
            ObjectNode a = (ObjectNode) agendamento;
            a.put("dthr_agendamento", today + " " + a.remove("hora").getTextValue());
            a.put("astentd_id", a.get("cliente").get("id").getLongValue());
            a.put("astveic_id", a.get("veiculo").get("id").getLongValue());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        String port = System.getProperty("api.port", System.getenv("API_PORT"));
        ApiServer api = start(port == null ? 8802 : Integer.parseInt(port));
        System.out.println("API listening on http://127.0.0.1:" + api.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of what the app sent of one kind (for example "avarias" or "passageiros"). */
    public synchronized ArrayNode received(String kind) {
        return copy(list(received, kind));
    }

    /** A copy of what the server holds under this id in one of its lists ("agendamentos", "servicos_adicionais"), or null. */
    public synchronized JsonNode held(String kind, long id) {
        JsonNode node = find(state.get(kind), "id", id);
        return node == null ? null : copy(node);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/index\\.php", "");
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = text(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Object[] reply;
        synchronized (this) {
            try {
                reply = route(exchange.getRequestMethod(), parts, query, body.isEmpty() ? null : (ObjectNode) JSON.readTree(body), auth);
            } catch (IOException | RuntimeException e) {
                reply = error(400, "Requisição inválida: " + e.getMessage());
            }
        }
        byte[] bytes = reply[1] == null ? new byte[0] : JSON.writeValueAsBytes(reply[1]);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object[] route(String method, String[] p, Map<String, String> q, ObjectNode body, String auth) {
        String call = method + " " + p[0] + (p.length > 2 ? "/" + p[2] : "") + (p.length > 4 ? "/" + p[4] : "");
        if (call.equals("POST login")) {
            return login(body);
        }
        Long user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        if (user == null) {
            return error(401, "Sessão inválida, faça login novamente.");
        }
        long id = p.length > 1 && p[1].matches("\\d+") ? Long.parseLong(p[1]) : -1;
        JsonNode agendamento = find(state.get("agendamentos"), "id", id);
        switch (call) {
            case "GET agendamento":
                return ok(agendamentos(q));
            case "PUT agendamento":
            case "POST negociacao/finalizar-negociacao":
                if (agendamento == null) {
                    return error(404, "Agendamento não encontrado.");
                }
                update((ObjectNode) agendamento, body, call.startsWith("POST") ? "F" : null);
                return ok(id(id));
            case "POST agendamento":
                return "S".equals(q.get("indr_tipo")) ? ok(id(passante(body))) : error(404, "Tipo de agendamento inválido.");
            case "GET negociacao/checklist":
                return ok(checklists(agendamento));
            case "POST negociacao/checklist":
                return ok(id(resposta(id, Long.parseLong(p[3]), body)));
            case "POST negociacao/kit":
                return ok(id(save("kits", body, "astagen_id", id)));
            case "POST negociacao/campanha":
                return ok(id(save("campanhas", body, "astagen_id", id)));
            case "POST negociacao/reclamacao":
                return ok(id(save("reclamacoes", body, "astagen_id", id)));
            case "GET negociacao":
                return ok(pacotes(agendamento));
            case "GET empresa":
                return id == state.get("empresa").get("id").getLongValue() ? ok(state.get("empresa")) : error(404, "Empresa não encontrada.");
            case "GET kits":
                return ok(filter(state.get("kits"), q.get("astempr_id")));
            case "GET pacote/itens":
                return ok(itens(id));
            case "GET pertence":
                return ok(state.get("pertences"));
            case "GET transcliente":
                return ok(horarios());
            case "POST transcliente":
                return ok(id(save("passageiros", body, null, 0)));
            case "POST agendamento/avaria":
                return ok(id(save("avarias", body, "astagen_id", id)));
            case "POST agendamento/avaria/midia":
                return ok(id(save("avaria_midias", body, "astavar_id", Long.parseLong(p[3]))));
            case "POST agendamento/pertence":
                return ok(id(save("pertences", body, "astagen_id", id)));
            case "POST pertenceMidia":
                return ok(id(save("pertence_midias", body, "astagpe_id", id)));
            case "POST reclamacao/midia":
                return ok(id(save("reclamacao_midias", body, "astrecl_id", id)));
            case "POST servico-adicional":
                body.put("id", 0);
                body.put("indr_status", "P");
                return ok(find(state.get("servicos_adicionais"), "id", save(state, "servicos_adicionais", body)));
            case "PUT servico-adicional":
                JsonNode servico = find(state.get("servicos_adicionais"), "id", id);
                if (servico == null) {
                    return error(404, "Serviço adicional não encontrado.");
                }
                for (String field : Arrays.asList("desc_servico", "valr_servico", "desc_observacao")) {
                    ((ObjectNode) servico).put(field, body.get(field));
                }
                return ok(servico);
            case "POST servico-adicional/midia-adicional":
                return ok(id(save("midias_adicionais", body, "astsead_id", id)));
            case "GET servico-adicional-get":
                servico = find(state.get("servicos_adicionais"), "id", id);
                return servico == null ? new Object[]{404, null} : ok(servico);
            default:
                return error(404, "Recurso não encontrado: " + call);
        }
    }

    private Object[] login(ObjectNode body) {
        for (JsonNode u : state.get("usuarios")) {
            ObjectNode usuario = (ObjectNode) u.get("usuario");
            if (usuario.get("desc_login").getTextValue().equals(body.path("desc_login").getTextValue())
                    && u.get("senha").getTextValue().equals(body.path("desc_senha").getTextValue())) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, usuario.get("id").getLongValue());
                ObjectNode reply = copy(usuario);
                reply.put("desc_uid", token);
                return ok(reply);
            }
        }
        return error(401, "Usuário ou senha inválidos");
    }

    private ArrayNode agendamentos(Map<String, String> q) {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode a : state.get("agendamentos")) {
            String status = a.get("indr_status").getTextValue();
            if (String.valueOf(a.get("astempr_id").getLongValue()).equals(q.get("astempr_id"))
                    && a.get("dthr_agendamento").getTextValue().startsWith(String.valueOf(q.get("dthr_agendamento")))
                    && (q.get("indr_status") == null || q.get("indr_status").equals(status)
                    || (q.get("indr_status").equals("O") && !status.equals("F")))) {
                ObjectNode copy = copy(a);
                JsonNode consultor = find(state.get("usuarios"), "id", a.get("astusua_id_consultor").getLongValue());
                copy.put("consultor", consultor == null ? null : consultor.get("usuario"));
                list.add(copy);
            }
        }
        return list;
    }

    private void update(ObjectNode agendamento, ObjectNode body, String status) {
        for (String field : WRITABLE) {
            agendamento.put(field, body.get(field));
        }
        if (status != null) {
            agendamento.put("indr_status", status);
        } else if ("O".equals(agendamento.get("indr_status").getTextValue())
                && !body.path("dthr_atendimento_recepcao").isNull() && !body.path("dthr_atendimento_recepcao").isMissingNode()) {
            agendamento.put("indr_status", "E");
        }
    }

    /** A walk-in becomes an appointment of its day with its own client and vehicle. */
    private long passante(ObjectNode body) {
        ObjectNode a = JSON.createObjectNode();
        long id = ++nextId;
        a.put("id", id);
        a.put("astempr_id", body.get("astempr_id").getLongValue());
        a.put("astusua_id_consultor", body.get("astusua_id_consultor").getLongValue());
        a.put("dthr_agendamento", body.get("dthr_agendamento").getTextValue() + ":00");
        a.put("indr_status", "O");
        ObjectNode cliente = a.putObject("cliente");
        cliente.put("id", ++nextId);
        cliente.put("nome_razao_social", body.get("nome_razao_social"));
        cliente.put("fone_contato", body.get("fone_contato"));
        ObjectNode veiculo = a.putObject("veiculo");
        veiculo.put("id", ++nextId);
        veiculo.put("astmode_id", body.get("astmode_id"));
        veiculo.put("numr_licenca", body.get("numr_licenca"));
        veiculo.put("desc_veiculo", body.get("desc_veiculo"));
        veiculo.put("astempr_id", body.get("astempr_id"));
        a.put("astentd_id", cliente.get("id").getLongValue());
        a.put("astveic_id", veiculo.get("id").getLongValue());
        ((ArrayNode) state.get("agendamentos")).add(a);
        return id;
    }

    private ArrayNode checklists(JsonNode agendamento) {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode c : filter(state.get("checklists"), agendamento == null ? "" : agendamento.get("astempr_id").asText())) {
            ObjectNode checklist = copy(c);
            for (JsonNode item : checklist.get("items")) {
                ((ObjectNode) item).put("kit", find(state.get("kits"), "id", item.get("astkit_id").getLongValue()));
            }
            list.add(checklist);
        }
        return list;
    }

    /** One answer per appointment and checklist item: a new answer replaces the old one. */
    private long resposta(long agendamento, long item, ObjectNode body) {
        for (JsonNode r : list(received, "respostas")) {
            if (r.get("astagen_id").getLongValue() == agendamento && r.get("astchit_id").getLongValue() == item) {
                ((ObjectNode) r).put("indr_resposta", body.get("indr_resposta"));
                return r.get("id").getLongValue();
            }
        }
        body.put("id", 0);
        body.put("astchit_id", item);
        return save("respostas", body, "astagen_id", agendamento);
    }

    /** The packages offered to an appointment, each with the kits it brings to it (ids kept between calls). */
    private ArrayNode pacotes(JsonNode agendamento) {
        ArrayNode list = JSON.createArrayNode();
        if (agendamento == null) {
            return list;
        }
        long a = agendamento.get("id").getLongValue();
        for (JsonNode p : filter(state.get("pacotes"), agendamento.get("astempr_id").asText())) {
            ObjectNode pacote = copy(p);
            pacote.remove("itens");
            for (JsonNode k : pacote.get("kits")) {
                ObjectNode kit = (ObjectNode) k;
                JsonNode catalogo = find(state.get("kits"), "id", kit.get("astkit_id").getLongValue());
                String key = a + "/" + p.get("id") + "/" + kit.get("astkit_id");
                if (!linkIds.containsKey(key)) {
                    linkIds.put(key, ++nextId);
                }
                kit.put("id", linkIds.get(key));
                kit.put("valr_venda", catalogo.get("valr_pacote"));
                kit.put("astagen_id", a);
                kit.put("astpaco_id", p.get("id").getLongValue());
                kit.putNull("astchit_id");
                kit.put("kit", catalogo);
                kit.put("produtos", catalogo.get("produtos"));
            }
            list.add(pacote);
        }
        return list;
    }

    private ArrayNode itens(long pacoteId) {
        ArrayNode list = JSON.createArrayNode();
        JsonNode pacote = find(state.get("pacotes"), "id", pacoteId);
        for (JsonNode i : pacote == null ? JSON.createArrayNode() : pacote.get("itens")) {
            ObjectNode item = copy(i);
            item.put("astpaco_id", pacoteId);
            item.put("kit", find(state.get("kits"), "id", i.get("astkit_id").getLongValue()));
            for (JsonNode midia : item.has("midia") ? item.get("midia") : item.putArray("midia")) {
                ((ObjectNode) midia).put("desc_arquivo", base64(((ObjectNode) midia).remove("arquivo").getTextValue()));
            }
            list.add(item);
        }
        return list;
    }

    /** The time slots, their free seats less the passengers the app booked (which are not sent back). */
    private ArrayNode horarios() {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode h : state.get("transcliente")) {
            ObjectNode horario = copy(h);
            int vagas = horario.get("vagas_disponiveis").getIntValue();
            for (JsonNode passageiro : list(received, "passageiros")) {
                if (passageiro.get("asttrho_id").getLongValue() == horario.get("id").getLongValue()) {
                    vagas--;
                }
            }
            horario.put("vagas_disponiveis", Math.max(vagas, 0));
            list.add(horario);
        }
        return list;
    }

    /** Stores what the app sent under its parent; a row sent again with its server id is updated. */
    private long save(String kind, ObjectNode body, String parentField, long parentId) {
        if (parentField != null) {
            body.put(parentField, parentId);
        }
        return save(received, kind, body);
    }

    private long save(ObjectNode where, String kind, ObjectNode body) {
        JsonNode old = find(list(where, kind), "id", body.path("id").getLongValue());
        if (old != null && body.path("id").getLongValue() > 0) {
            ((ObjectNode) old).putAll(body);
            return body.get("id").getLongValue();
        }
        body.put("id", ++nextId);
        list(where, kind).add(body);
        return nextId;
    }

    private static ArrayNode list(ObjectNode where, String kind) {
        return where.has(kind) ? (ArrayNode) where.get(kind) : where.putArray(kind);
    }

    private static JsonNode find(JsonNode list, String field, long value) {
        for (JsonNode node : list) {
            JsonNode object = node.has("usuario") ? node.get("usuario") : node;
            if (object.path(field).asLong() == value) {
                return node;
            }
        }
        return null;
    }

    private static ArrayNode filter(JsonNode list, String astemprId) {
        ArrayNode result = JSON.createArrayNode();
        for (JsonNode node : list) {
            if (astemprId == null || node.get("astempr_id").asText().equals(astemprId)) {
                result.add(node);
            }
        }
        return result;
    }

    /** A media file of the seed (a kit's video), as the Base64 text the app decodes. */
    private static String base64(String file) {
        try {
            return Base64.getMimeEncoder().encodeToString(bytes(ApiServer.class.getResourceAsStream(file)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ObjectNode id(long id) {
        ObjectNode node = JSON.createObjectNode();
        node.put("id", id);
        return node;
    }

    @SuppressWarnings("unchecked")
    private static <T extends JsonNode> T copy(JsonNode node) {
        try {
            return (T) JSON.readTree(JSON.writeValueAsBytes(node));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] ok(JsonNode json) {
        return new Object[]{200, json};
    }

    /** The error format the app reads: a message holding the JSON text [["..."]]. */
    private static Object[] error(int status, String message) {
        try {
            String text = JSON.writeValueAsString(Collections.singletonList(Collections.singletonList(message)));
            ObjectNode node = JSON.createObjectNode();
            node.put("message", text);
            return new Object[]{status, node};
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    /** The body as UTF-8, or as ISO-8859-1 when it is not valid UTF-8 (the app sends both). */
    private static String text(InputStream in) throws IOException {
        byte[] bytes = bytes(in);
        try {
            return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, "ISO-8859-1");
        }
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
