// Replaces the app's PHP backend (Constantes.url_base), which can't be had here: the same
// endpoints, answered from the seed data in stubs/backend/datos.json, kept in memory and changed
// by the POSTs. Start it alone with Gson on the class path (see README.md):
//   java -cp <gson jar> stubs/backend/movilizat/backend/BackendServer.java [port [seed]]
package movilizat.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

public class BackendServer {

    static final int DEFAULT_PORT = 8765;
    static final Path DEFAULT_SEED = Paths.get("stubs", "backend", "datos.json");

    private final String appkey;
    private final List<Map<String, Object>> procedencias, entidades, ofertas, inscripciones;
    private final List<Map<String, Object>> dispositivos = new ArrayList<>();
    private final List<Map<String, Object>> avisos = new ArrayList<>();
    private HttpServer server;

    // The seed's and the replies' JSON: whole numbers stay whole, nulls are written out
    private static final Gson JSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().disableHtmlEscaping().create();

    @SuppressWarnings("unchecked")
    BackendServer(Path seed) throws IOException {
        Map<String, Object> datos = JSON.fromJson(Files.readString(seed), Map.class);
        appkey = (String) datos.get("appkey");
        procedencias = (List<Map<String, Object>>) datos.get("procedencias");
        entidades = (List<Map<String, Object>>) datos.get("entidades");
        ofertas = (List<Map<String, Object>>) datos.get("ofertas");
        inscripciones = (List<Map<String, Object>>) datos.get("inscripciones");
        // Offer dates are kept in the seed as days from today, so "ends today" stays true.
        for (Map<String, Object> oferta : ofertas) {
            oferta.put("start_date", LocalDate.now().plusDays(number(oferta.remove("inicio_en_dias"))).toString());
            oferta.put("end_date", LocalDate.now().plusDays(number(oferta.remove("fin_en_dias"))).toString());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port, args.length > 1 ? Paths.get(args[1]) : DEFAULT_SEED);
        System.out.println("Backend replacement at http://localhost:" + port + "/");
    }

    public static BackendServer start(int port, Path seed) throws IOException {
        BackendServer backend = new BackendServer(seed);
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The devices register_device.php has stored, for the tests. */
    public synchronized List<Map<String, Object>> dispositivos() {
        return new ArrayList<>(dispositivos);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/logos/") && endpoint.endsWith(".jpg")) {
                reply(exchange, 200, "image/jpeg", logo(endpoint.substring(0, endpoint.length() - 4)));
                return;
            }
            boolean post = exchange.getRequestMethod().equals("POST");
            Map<String, String> params = parseForm(post
                    ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery());
            String answer;
            if (!appkey.equals(params.get("token"))) {
                answer = post ? "NOK-Token no válido" : "NOK";
            } else {
                answer = answer(endpoint, params);
            }
            if (answer == null) {
                reply(exchange, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "text/html; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "listarProcedencias.php":
                return JSON.toJson(procedencias);
            case "listarOfertasInicio.php":
                return JSON.toJson(ofertasInicio());
            case "listarOfertas.php":
                return JSON.toJson(listarOfertas(p.get("idEntidad")));
            case "mostrarOferta.php":
                return mostrarOferta(p.get("offer_id"));
            case "listarEntidadesInicio.php":
            case "listarEntidades.php":
                return JSON.toJson(listarEntidades());
            case "listarInscripciones.php":
                return listarInscripciones(p.get("idEntidad"), p.get("offer_id"));
            case "registrarInscripcion.php":
                return registrarInscripcion(p);
            case "modificaInscripcion.php":
                return modificaInscripcion(p.get("inscription_id"), p.get("confirmed"));
            case "envioNotificacionOferta.php":
                return envioNotificacion(p.get("offer_id"), p.get("message"));
            case "register_device.php":
                return registerDevice(p);
            case "loginEntidad.php":
                return login(p.get("email"), p.get("password"));
            default:
                return null;
        }
    }

    // Offers, newest first, as listarOfertas.php gives them
    private List<Map<String, Object>> ofertasInicio() {
        List<Map<String, Object>> lista = listarOfertas(null);
        lista.sort((a, b) -> ((String) b.get("start_date")).compareTo((String) a.get("start_date")));
        return lista;
    }

    private List<Map<String, Object>> listarOfertas(String idEntidad) {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (Map<String, Object> oferta : ofertas) {
            if (idEntidad == null || idEntidad.equals(text(oferta.get("company_id")))) {
                lista.add(ofertaJson(oferta, false));
            }
        }
        return lista;
    }

    private Map<String, Object> ofertaJson(Map<String, Object> oferta, boolean ficha) {
        Map<String, Object> entidad = byId(entidades, "id", text(oferta.get("company_id")));
        Map<String, Object> o = new LinkedHashMap<>();
        for (String k : new String[]{"id", "company_id", "category_id", "cod", "ciudad", "start_date", "end_date"}) {
            o.put(k, oferta.get(k));
        }
        o.put("avatar_url", entidad.get("avatar_url"));
        o.put("user_id", entidad.get("user_id"));
        o.put("latitude", oferta.get("latitude"));
        o.put("longitude", oferta.get("longitude"));
        int aprobadas = 0;
        for (Map<String, Object> ins : inscripciones) {
            if (text(ins.get("offer_id")).equals(text(oferta.get("id"))) && number(ins.get("ins_confirmed")) == 1) {
                aprobadas++;
            }
        }
        o.put("confirmed", aprobadas);
        for (String k : ficha
                ? new String[]{"num_volunteers", "offer_sve", "description", "schedule", "target", "profile", "tareas", "learning"}
                : new String[]{"num_volunteers", "offer_sve", "description"}) {
            o.put(k, oferta.get(k));
        }
        return o;
    }

    private String mostrarOferta(String id) {
        Map<String, Object> oferta = byId(ofertas, "id", id);
        if (oferta == null) {
            return "NOK";
        }
        return JSON.toJson(List.of(ofertaJson(oferta, true)));
    }

    private List<Map<String, Object>> listarEntidades() {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (Map<String, Object> entidad : entidades) {
            Map<String, Object> e = new LinkedHashMap<>(entidad);
            e.remove("password");
            e.put("offers", listarOfertas(text(entidad.get("id"))).size());
            lista.add(e);
        }
        return lista;
    }

    private String listarInscripciones(String idEntidad, String offerId) {
        if (idEntidad == null || byId(entidades, "id", idEntidad) == null) {
            return "NOK";
        }
        List<Map<String, Object>> lista = new ArrayList<>();
        for (Map<String, Object> ins : inscripciones) {
            Map<String, Object> oferta = byId(ofertas, "id", text(ins.get("offer_id")));
            if (!text(oferta.get("company_id")).equals(idEntidad)
                    || (offerId != null && !offerId.equals(text(ins.get("offer_id"))))) {
                continue;
            }
            Map<String, Object> i = new LinkedHashMap<>();
            for (String k : new String[]{"ins_id", "offer_id", "ins_confirmed", "ins_cod"}) {
                i.put(k, ins.get(k));
            }
            i.put("offers_cod", oferta.get("cod"));
            i.put("category_id", oferta.get("category_id"));
            for (String k : new String[]{"name", "last_name1", "email", "phone", "is_volunteer", "interest", "ins_created_at"}) {
                i.put(k, ins.get(k));
            }
            lista.add(i);
        }
        return JSON.toJson(lista);
    }

    private String registrarInscripcion(Map<String, String> p) {
        if (byId(ofertas, "id", p.get("offer_id")) == null) {
            return "NOK-La oferta no existe";
        }
        long id = 0;
        for (Map<String, Object> ins : inscripciones) {
            id = Math.max(id, number(ins.get("ins_id")));
        }
        id++;
        String codigo = String.format("INS%04d", id);
        Map<String, Object> ins = new LinkedHashMap<>(p);
        ins.remove("token");
        ins.put("ins_id", id);
        ins.put("offer_id", Long.parseLong(p.get("offer_id")));
        ins.put("ins_confirmed", 0L);
        ins.put("ins_cod", codigo);
        ins.put("last_name1", p.get("lastname"));
        ins.put("is_volunteer", Long.parseLong(p.getOrDefault("is_volunteer", "0")));
        ins.put("ins_created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        inscripciones.add(ins);
        return "OK-Inscripción realizada con el código " + codigo;
    }

    private String modificaInscripcion(String id, String confirmed) {
        Map<String, Object> ins = byId(inscripciones, "ins_id", id);
        if (ins == null || !List.of("0", "1", "2").contains(confirmed)) {
            return "NOK-Inscripción no encontrada";
        }
        ins.put("ins_confirmed", Long.parseLong(confirmed));
        return "OK-Inscripción " + List.of("pendiente", "aprobada", "rechazada").get(Integer.parseInt(confirmed));
    }

    private String envioNotificacion(String offerId, String mensaje) {
        if (byId(ofertas, "id", offerId) == null) {
            return "NOK-La oferta no existe";
        }
        if (mensaje == null || mensaje.isBlank()) {
            return "NOK-El mensaje está vacío";
        }
        int inscritos = 0;
        for (Map<String, Object> ins : inscripciones) {
            if (text(ins.get("offer_id")).equals(offerId)) {
                inscritos++;
            }
        }
        Map<String, Object> aviso = new LinkedHashMap<>();
        aviso.put("offer_id", offerId);
        aviso.put("message", mensaje);
        avisos.add(aviso);
        return "OK-Notificación enviada-" + inscritos + " inscritos";
    }

    private String registerDevice(Map<String, String> p) {
        String deviceId = p.get("device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            return "NOK-Falta el dispositivo";
        }
        Map<String, Object> dispositivo = byId(dispositivos, "device_id", deviceId);
        if (dispositivo == null) {
            dispositivo = new LinkedHashMap<>();
            dispositivos.add(dispositivo);
        }
        for (String k : new String[]{"device_id", "os_name", "gcm_id", "info_hardware"}) {
            dispositivo.put(k, p.get(k));
        }
        return "OK-Dispositivo registrado";
    }

    // The session keys the app keeps in "MisDatos", all as text
    private String login(String email, String password) {
        for (Map<String, Object> entidad : entidades) {
            if (Objects.equals(entidad.get("company_email"), email) && entidad.get("password") != null
                    && entidad.get("password").equals(password)) {
                Map<String, Object> sesion = new LinkedHashMap<>();
                sesion.put("company_id", text(entidad.get("id")));
                for (String k : new String[]{"company_name", "user_id", "avatar_url", "city", "state"}) {
                    sesion.put(k, text(entidad.get(k)));
                }
                sesion.put("offers", text(listarOfertas(text(entidad.get("id"))).size()));
                for (String k : new String[]{"geo_lat", "geo_long", "company_email", "company_phone", "company_url",
                        "address", "company_acronym", "company_facebook", "company_twitter"}) {
                    sesion.put(k, text(entidad.get(k)));
                }
                return JSON.toJson(sesion);
            }
        }
        return "NOK-Usuario o contraseña incorrectos";
    }

    // A plain square of a colour taken from the logo key
    private static byte[] logo(String key) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((key.hashCode() & 0xffff) / 65535f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static Map<String, Object> byId(List<Map<String, Object>> list, String key, String id) {
        for (Map<String, Object> row : list) {
            if (text(row.get(key)).equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static long number(Object value) {
        return ((Number) value).longValue();
    }
}
