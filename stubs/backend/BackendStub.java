/*
 * Stand-in for the app's back end (ApiService at ApiConfig.API_BASE_URI), which cannot be had here.
 * Own code: a small HTTP server on 127.0.0.1 that serves only the calls the app makes, with real state:
 * SMS codes that it makes and "sends" by printing them, agents and their tokens, a small data set of
 * locations, clusters and zones, the clients that agents register, and choices for the data sync.
 * The runs reach it through the JVM's proxy setting (http.proxyHost / http.proxyPort), so it reads
 * absolute request URIs and matches on their paths.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendStub {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Locations, each with its clusters, each with its zones: the data set that new clients are placed in. */
    private static final String[][][] AREAS = {
            {{"Kinshasa"}, {"Gombe", "Centre-ville", "Kingabwa"}, {"Limete", "Industriel", "Résidentiel"}},
            {{"Lubumbashi"}, {"Kampemba", "Bel-Air", "Kafubu"}},
    };
    private static final String[] CHOICES = {"Carte standard", "Carte premium"};

    private final HttpServer server;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Agent> agentsByPhone = new HashMap<>();
    private final Map<String, Agent> agentsByToken = new HashMap<>();
    private final Set<String> registeredCards = new HashSet<>();
    private final List<Map<String, Object>> clusters = new ArrayList<>();
    private final Map<Integer, Map<String, Object>> zones = new HashMap<>();

    private static class Agent {
        String code, name, phone;
        final List<Map<String, String>> clients = new ArrayList<>();
        int balance;
    }

    private static class Reply extends Exception {
        final int status;

        Reply(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public BackendStub(int port) throws IOException {
        int zoneId = 0;
        for (String[][] area : AREAS) {
            for (int c = 1; c < area.length; c++) {
                Map<String, Object> cluster = new LinkedHashMap<>();
                cluster.put("name", area[c][0]);
                cluster.put("location", map("name", area[0][0]));
                List<Object> clusterZones = new ArrayList<>();
                for (int z = 1; z < area[c].length; z++) {
                    Map<String, Object> zone = new LinkedHashMap<>();
                    zone.put("id", ++zoneId);
                    zone.put("name", area[c][z]);
                    zone.put("cluster", map("name", area[c][0]));
                    clusterZones.add(zone);
                    zones.put(zoneId, zone);
                }
                cluster.put("zones", clusterZones);
                clusters.add(cluster);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on the port that the JVM's HTTP proxy setting names. */
    public static BackendStub startOnProxyPort() throws IOException {
        BackendStub stub = new BackendStub(Integer.parseInt(System.getProperty("http.proxyPort")));
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code "sent" by SMS to this phone, as the agent reads it on the phone. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.replaceFirst("^/api/", "").split("/");
        int status = 200;
        Object body;
        try {
            body = route(exchange, exchange.getRequestMethod() + " " + parts[0] + "/" + (parts.length > 1 ? parts[1] : ""), parts);
        } catch (Reply reply) {
            status = reply.status;
            body = map("message", reply.getMessage());
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange exchange, String route, String[] parts) throws Reply, IOException {
        switch (route) {
            case "GET auth/get-sms-code":
                return sendSmsCode(part(parts, 2));
            case "GET auth/check-sms-code":
                return checkSmsCode(part(parts, 2), part(parts, 3), part(parts, 4));
            case "GET android/ebiz":
                Agent agent = agent(exchange);
                switch (part(parts, 2)) {
                    case "dashboard":
                        return dashboard(agent);
                    case "register-client":
                        return map("clusters", clusters);
                    case "sync":
                        return sync();
                }
                break;
            case "POST android/ebiz":
                if ("register-client".equals(part(parts, 2))) {
                    return registerClient(agent(exchange), form(exchange));
                }
                break;
        }
        throw new Reply(404, "Service inconnu");
    }

    private Object sendSmsCode(String phone) {
        String code = String.format("%05d", RANDOM.nextInt(100000));
        smsCodes.put(phone, code);
        System.out.println("[SMS] to " + phone + ": your eBiz 242 code is " + code);
        return map("message", "Code envoyé au " + phone);
    }

    private Object checkSmsCode(String phone, String code, String name) throws Reply {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new Reply(422, "Code SMS invalide ou expiré");
        }
        smsCodes.remove(phone);
        Agent agent = agentsByPhone.get(phone);
        if (agent == null) {
            agent = new Agent();
            agent.code = String.format("AG%04d", agentsByPhone.size() + 1);
            agent.phone = phone;
            agentsByPhone.put(phone, agent);
        }
        agent.name = name;
        String token = UUID.randomUUID().toString();
        agentsByToken.put(token, agent);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("code", agent.code);
        user.put("name", agent.name);
        user.put("phone", agent.phone);
        user.put("email", agent.code.toLowerCase() + "@agents.ebiz242.test");
        user.put("api_token", token);
        return user;
    }

    private Object dashboard(Agent agent) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", agent.balance);
        data.put("clients_count", agent.clients.size());
        data.put("cards_count", agent.clients.size());
        // No call makes orders or withdrawals.
        data.put("orders_count", 0);
        data.put("withdrawals_count", 0);
        return data;
    }

    private Object sync() {
        List<Object> choices = new ArrayList<>();
        for (int i = 0; i < CHOICES.length; i++) {
            Map<String, Object> choice = new LinkedHashMap<>();
            choice.put("id", i + 1);
            choice.put("name", CHOICES[i]);
            choices.add(choice);
        }
        return map("choices", choices);
    }

    private Object registerClient(Agent agent, Map<String, String> client) throws Reply {
        Map<String, Object> zone;
        try {
            zone = zones.get(Integer.parseInt(client.getOrDefault("zone_id", "")));
        } catch (NumberFormatException e) {
            zone = null;
        }
        if (zone == null) {
            throw new Reply(422, "Zone inconnue");
        }
        String card = client.getOrDefault("card_number", "");
        if (registeredCards.contains(card)) {
            throw new Reply(422, "La carte " + card + " est déjà enregistrée");
        }
        int amount;
        try {
            amount = Integer.parseInt(client.getOrDefault("card_amount", ""));
        } catch (NumberFormatException e) {
            throw new Reply(422, "Montant invalide");
        }
        registeredCards.add(card);
        agent.clients.add(client);
        agent.balance += amount;
        return map("message", "Client " + client.get("name") + " enregistré");
    }

    private Agent agent(HttpExchange exchange) throws Reply {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Agent agent = authorization == null ? null : agentsByToken.get(authorization.replaceFirst("^Bearer ", ""));
        if (agent == null) {
            throw new Reply(401, "Session expirée : reconnectez-vous");
        }
        return agent;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String part(String[] parts, int index) {
        return index < parts.length ? parts[index] : "";
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }
}
