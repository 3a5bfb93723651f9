/*
 * Stand-in for the remote services the program talks to, which cannot be had here: the keyword
 * service (users, countries, personal locations and events, keyword lookup) under
 * remote.service.base.url, the static map image at google.maps.api.url, and the geocoder that
 * geocoder-java asks at its fixed host, reached when the program runs with this port as its HTTP
 * proxy. One in-memory store on localhost; places come from gazetteer.txt beside this folder.
 */
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class RemoteServicesStandIn {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final List<String[]> places = loadGazetteer();
    private final AtomicLong ids = new AtomicLong();

    public static void main(String[] args) throws IOException {
        HttpServer server = start();
        System.out.println("Stand-in services listening on " + server.getAddress());
    }

    /**
     * Starts the services on the localhost port of remote.service.base.url.
     */
    public static HttpServer start() throws IOException {
        ResourceBundle app = ResourceBundle.getBundle("application");
        URI base = URI.create(app.getString("remote.service.base.url"));
        final RemoteServicesStandIn standIn = new RemoteServicesStandIn();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", base.getPort()), 0);
        final String apiPath = StringUtils.stripEnd(base.getPath(), "/");
        server.createContext(apiPath + "/", new Handler() {
            Object answer(HttpExchange exchange, Map<String, String> params) throws Exception {
                return standIn.api(exchange.getRequestURI().getPath().substring(apiPath.length()), params);
            }
        });
        server.createContext(URI.create(app.getString("google.maps.api.url")).getPath(), new Handler() {
            Object answer(HttpExchange exchange, Map<String, String> params) throws Exception {
                return standIn.staticMap(params);
            }
        });
        server.createContext("/maps/api/geocode/json", new Handler() {
            Object answer(HttpExchange exchange, Map<String, String> params) {
                return standIn.geocode(params.get("address"));
            }
        });
        server.start();
        return server;
    }

    private Object api(String path, Map<String, String> params) throws ParseException {
        if ("/users/check".equals(path)) {
            Account account = accounts.get(lower(params.get("email")));
            return single(account != null && account.password.equals(params.get("password")));
        }
        if ("/users/create".equals(path)) {
            return createAccount(params.get("email"), params.get("password"));
        }
        Account account = verifySignature(params);
        if ("/users/get".equals(path)) {
            return account.toUser();
        } else if ("/users/update".equals(path)) {
            account.name = params.get("name");
            account.countryIso2 = params.get("countryIso2");
            return account.toUser();
        } else if ("/countries/list".equals(path)) {
            return countries();
        } else if ("/locations/list".equals(path)) {
            return page(account.locations, params);
        } else if ("/locations/add".equals(path)) {
            return addLocation(account, params);
        } else if ("/locations/delete".equals(path)) {
            return remove(account.locations, params.get("locationId"), "Location");
        } else if ("/events/list".equals(path)) {
            return page(account.events, params);
        } else if ("/events/add".equals(path)) {
            return addEvent(account, params);
        } else if ("/events/delete".equals(path)) {
            return remove(account.events, params.get("eventId"), "Event");
        } else if ("/keywords/find".equals(path)) {
            return findKeywords(account, params);
        }
        throw new ServiceError("NOT_FOUND", "Unknown service path [" + path + "]");
    }

    private Object createAccount(String email, String password) {
        if (StringUtils.isBlank(email) || StringUtils.isBlank(password)) {
            throw new ServiceError("INVALID_USER", "Email and password must be filled");
        }
        if (accounts.containsKey(lower(email))) {
            throw new ServiceError("USER_EXISTS", "User [" + email + "] is already registered");
        }
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.name = email;
        accounts.put(lower(email), account);
        return single(true);
    }

    /**
     * Checks apiSig the way the client signs: sha1hex of the sorted, lower-cased name+value strings
     * of the other parameters, joined, followed by the lower-cased password hash.
     */
    private Account verifySignature(Map<String, String> params) {
        String email = params.get("apiEmail");
        Account account = accounts.get(lower(email));
        if (account == null) {
            throw new ServiceError("USER_NOT_FOUND", "User [" + email + "] is not registered");
        }
        List<String> parts = new ArrayList<String>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!"apiSig".equals(param.getKey())) {
                parts.add((param.getKey() + param.getValue()).toLowerCase());
            }
        }
        Collections.sort(parts);
        String passwordHash = DigestUtils.sha1Hex(account.password + "{" + lower(email) + "}");
        String expected = DigestUtils.sha1Hex(StringUtils.join(parts, "") + passwordHash.toLowerCase());
        if (!expected.equals(params.get("apiSig"))) {
            throw new ServiceError("INVALID_SIGNATURE", "Request signature is not valid for user [" + email + "]");
        }
        return account;
    }

    private static List<Map<String, Object>> countries() {
        Map<String, Map<String, Object>> byName = new TreeMap<String, Map<String, Object>>();
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
            byName.put(name, map("iso2", code, "name", name));
        }
        return new ArrayList<Map<String, Object>>(byName.values());
    }

    private static Object page(List<Map<String, Object>> items, Map<String, String> params) {
        long size = Long.parseLong(StringUtils.defaultIfEmpty(params.get("pageSize"), "" + Integer.MAX_VALUE));
        long from = Math.min(items.size(), size * Long.parseLong(StringUtils.defaultIfEmpty(params.get("pageNumber"), "0")));
        return map("result", items.subList((int) from, (int) Math.min(items.size(), from + size)));
    }

    private Object addLocation(Account account, Map<String, String> params) {
        double top = number(params, "top");
        double bottom = number(params, "bottom");
        double left = number(params, "left");
        double right = number(params, "right");
        List<Object> points = new ArrayList<Object>();
        for (double[] corner : new double[][]{{top, left}, {top, right}, {bottom, right}, {bottom, left}, {top, left}}) {
            points.add(map("latitude", corner[0], "longitude", corner[1]));
        }
        Map<String, Object> location = map("id", ids.incrementAndGet(), "keywords", list(params.get("keywords")),
                "points", points);
        account.locations.add(location);
        return location;
    }

    private Object addEvent(Account account, Map<String, String> params) throws ParseException {
        if (params.get("startDate") == null || params.get("endDate") == null) {
            throw new ServiceError("INVALID_EVENT", "Start and end date must be given");
        }
        Map<String, Object> event = map("id", ids.incrementAndGet(),
                "eventKeywords", list(params.get("eventKeywords")),
                "locationKeywords", list(params.get("locationKeywords")),
                "startDate", parseDate(params.get("startDate")).getTime(),
                "endDate", parseDate(params.get("endDate")).getTime(),
                "recurrentType", params.get("recurrentType"),
                "awaitingPublication", Boolean.valueOf(params.get("makePublic")));
        account.events.add(event);
        return event;
    }

    private static Object remove(List<Map<String, Object>> items, String id, String kind) {
        for (Map<String, Object> item : items) {
            if (item.get("id").toString().equals(id)) {
                items.remove(item);
                return item;
            }
        }
        throw new ServiceError("NOT_FOUND", kind + " [" + id + "] does not exist");
    }

    /**
     * The picture's own keywords, the keywords of the user's locations that hold the point and of
     * the user's events that hold the date, then the country, state and city of the gazetteer.
     */
    private Object findKeywords(Account account, Map<String, String> params) throws ParseException {
        Map<String, Object> found = new LinkedHashMap<String, Object>();
        add(found, list(params.get("keywords")), "KEYWORD");
        String lat = params.get("latitude");
        String lng = params.get("longitude");
        if (lat != null && lng != null) {
            double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lng);
            for (Map<String, Object> location : account.locations) {
                if (holds(location, latitude, longitude)) {
                    add(found, (List<?>) location.get("keywords"), "KEYWORD");
                }
            }
            String[] place = smallestPlace(latitude, longitude);
            if (place != null) {
                add(found, Arrays.asList(place[3]), "COUNTRY_NAME");
                add(found, Arrays.asList(place[2]), "PROVINCE_OR_STATE");
                add(found, Arrays.asList(place[1]), "CITY");
            }
        }
        if (params.get("date") != null) {
            Date date = parseDate(params.get("date"));
            for (Map<String, Object> event : account.events) {
                if (holds(event, date)) {
                    add(found, (List<?>) event.get("eventKeywords"), "KEYWORD");
                    add(found, (List<?>) event.get("locationKeywords"), "SUBLOCATION");
                }
            }
        }
        return new ArrayList<Object>(found.values());
    }

    /** Adds each name once per type, whatever its case. */
    private static void add(Map<String, Object> found, List<?> names, String type) {
        for (Object name : names) {
            String key = type + " " + name.toString().toLowerCase();
            if (!found.containsKey(key)) {
                found.put(key, map("name", name.toString(), "type", type));
            }
        }
    }

    private static boolean holds(Map<String, Object> location, double latitude, double longitude) {
        double[] box = box((List<?>) location.get("points"));
        return box[0] <= latitude && latitude <= box[1] && box[2] <= longitude && longitude <= box[3];
    }

    /**
     * {minimum latitude, maximum latitude, minimum longitude, maximum longitude} of the points.
     */
    private static double[] box(List<?> points) {
        double[] box = {90, -90, 180, -180};
        for (Object point : points) {
            double latitude = ((Number) ((Map<?, ?>) point).get("latitude")).doubleValue();
            double longitude = ((Number) ((Map<?, ?>) point).get("longitude")).doubleValue();
            box = new double[]{Math.min(box[0], latitude), Math.max(box[1], latitude),
                    Math.min(box[2], longitude), Math.max(box[3], longitude)};
        }
        return box;
    }

    /**
     * A span whose end falls on midnight holds that whole day. A yearly event holds the same span
     * in every year.
     */
    private static boolean holds(Map<String, Object> event, Date date) {
        Calendar start = calendar((Long) event.get("startDate"));
        Calendar end = calendar((Long) event.get("endDate"));
        if (end.get(Calendar.HOUR_OF_DAY) == 0 && end.get(Calendar.MINUTE) == 0 && end.get(Calendar.SECOND) == 0) {
            end.add(Calendar.DAY_OF_MONTH, 1);
            end.add(Calendar.MILLISECOND, -1);
        }
        if (!"YEAR".equals(event.get("recurrentType"))) {
            return !date.before(start.getTime()) && !date.after(end.getTime());
        }
        Calendar day = calendar(date.getTime());
        int years = day.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        for (int shift = years - 1; shift <= years; shift++) {
            Calendar from = (Calendar) start.clone();
            Calendar to = (Calendar) end.clone();
            from.add(Calendar.YEAR, shift);
            to.add(Calendar.YEAR, shift);
            if (!day.before(from) && !day.after(to)) {
                return true;
            }
        }
        return false;
    }

    private String[] smallestPlace(double latitude, double longitude) {
        String[] smallest = null;
        for (String[] place : places) {
            if (Double.parseDouble(place[4]) <= latitude && latitude <= Double.parseDouble(place[6])
                    && Double.parseDouble(place[5]) <= longitude && longitude <= Double.parseDouble(place[7])
                    && (smallest == null || area(place) < area(smallest))) {
                smallest = place;
            }
        }
        return smallest;
    }

    private static double area(String[] place) {
        return (Double.parseDouble(place[6]) - Double.parseDouble(place[4]))
                * (Double.parseDouble(place[7]) - Double.parseDouble(place[5]));
    }

    /**
     * Answers in the geocoding JSON shape: the places whose name is the address's first part.
     */
    private Object geocode(String address) {
        List<Object> results = new ArrayList<Object>();
        // A missing address is taken as empty and answered with ZERO_RESULTS, whereas Google's
        // Geocoding API answers such a request with INVALID_REQUEST. Google also geocodes the
        // whole free-form address, but this stub compares only the text before the first comma
        // with gazetteer names, ignoring case.
        String name = StringUtils.substringBefore(StringUtils.defaultString(address), ",").trim();
        for (String[] place : places) {
            if (place[0].equalsIgnoreCase(name)) {
                double south = Double.parseDouble(place[4]);
                double west = Double.parseDouble(place[5]);
                double north = Double.parseDouble(place[6]);
                double east = Double.parseDouble(place[7]);
                Map<String, Object> viewport = map("northeast", map("lat", north, "lng", east),
                        "southwest", map("lat", south, "lng", west));
                Set<String> parts = new LinkedHashSet<String>(Arrays.asList(place[0], place[1], place[2], place[3]));
                // Each result has only formatted_address and geometry, with bounds always equal to
                // the viewport; Google's results also carry address_components and types, and give
                // bounds only for some places.
                results.add(map("formatted_address", StringUtils.join(parts, ", "),
                        "geometry", map("location", map("lat", (north + south) / 2, "lng", (east + west) / 2),
                                "viewport", viewport, "bounds", viewport)));
            }
        }
        return map("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
    }

    /**
     * A PNG of the asked size on a Web Mercator projection: fitted to the path and marker, or
     * centred on the marker at the asked zoom, with the path and marker drawn where they lie.
     */
    private byte[] staticMap(Map<String, String> params) throws IOException {
        String[] size = params.get("size").split("x");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        List<double[]> path = new ArrayList<double[]>();
        float weight = 5;
        Color color = Color.BLUE;
        if (params.get("path") != null) {
            for (String part : params.get("path").split("\\|")) {
                if (part.startsWith("color:")) {
                    // Integer.decode takes only single numbers such as 0xRRGGBB; Google Static
                    // Maps also accepts 32-bit 0xRRGGBBAA values and colour names like red, which
                    // throw here and come back as HTTP 500.
                    color = new Color(Integer.decode(part.substring(6)));
                } else if (part.startsWith("weight:")) {
                    weight = Float.parseFloat(part.substring(7));
                } else {
                    // Every other part must be a lat,lng pair; Google also takes addresses, enc:
                    // polylines and options such as fillcolor and geodesic, which fail to parse
                    // here.
                    path.add(point(part));
                }
            }
        }
        // The whole markers value is read as one lat,lng pair, unlike Google, where it can carry
        // style parts such as color: or label: and several locations split by |. The center
        // parameter is never read, though Google centres the map on it.
        double[] marker = params.get("markers") == null ? null : point(params.get("markers"));
        List<double[]> shown = new ArrayList<double[]>(path);
        if (marker != null) {
            shown.add(marker);
        }
        if (shown.isEmpty()) {
            throw new ServiceError("INVALID_REQUEST", "A map needs a path or a marker");
        }
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (double[] point : shown) {
            double[] xy = project(point);
            minX = Math.min(minX, xy[0]);
            maxX = Math.max(maxX, xy[0]);
            minY = Math.min(minY, xy[1]);
            maxY = Math.max(maxY, xy[1]);
        }
        double scale;
        if (path.isEmpty()) {
            scale = 256 * Math.pow(2, Integer.parseInt(StringUtils.defaultIfEmpty(params.get("zoom"), "10")));
        } else {
            scale = Math.min((width - 20) / Math.max(maxX - minX, 1e-9), (height - 20) / Math.max(maxY - minY, 1e-9));
        }
        double centerX = (minX + maxX) / 2;
        double centerY = (minY + maxY) / 2;

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xE8, 0xF0, 0xE0));
        // Only a flat background is filled before the path and marker are drawn; Google draws map
        // imagery beneath them.
        g.fillRect(0, 0, width, height);
        g.setColor(color);
        g.setStroke(new BasicStroke(weight));
        Path2D line = new Path2D.Double();
        for (double[] point : path) {
            double[] xy = project(point);
            double x = width / 2.0 + (xy[0] - centerX) * scale;
            double y = height / 2.0 + (xy[1] - centerY) * scale;
            if (line.getCurrentPoint() == null) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        g.draw(line);
        if (marker != null) {
            double[] xy = project(marker);
            g.setColor(Color.RED);
            g.fillOval((int) (width / 2.0 + (xy[0] - centerX) * scale) - 5, (int) (height / 2.0 + (xy[1] - centerY) * scale) - 5, 10, 10);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /**
     * Web Mercator position of a {latitude, longitude} point, in units of the whole world's width.
     */
    private static double[] project(double[] point) {
        double sin = Math.sin(Math.toRadians(point[0]));
        return new double[]{(point[1] + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private static List<String[]> loadGazetteer() {
        List<String[]> places = new ArrayList<String[]>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    RemoteServicesStandIn.class.getResourceAsStream("/gazetteer.txt"), StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    places.add(line.split("\\|"));
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read gazetteer.txt", e);
        }
        return places;
    }

    private static Date parseDate(String date) throws ParseException {
        return new SimpleDateFormat(DATE_FORMAT).parse(date);
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    private static double number(Map<String, String> params, String name) {
        try {
            return Double.parseDouble(params.get(name));
        } catch (RuntimeException e) {
            throw new ServiceError("INVALID_LOCATION", "Parameter [" + name + "] must be a number");
        }
    }

    private static List<String> list(String joined) {
        List<String> items = new ArrayList<String>();
        for (String item : StringUtils.split(StringUtils.defaultString(joined), ";")) {
            if (StringUtils.isNotBlank(item)) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private static String lower(String text) {
        return StringUtils.lowerCase(text);
    }

    private static Map<String, Object> single(Object value) {
        return map("value", value);
    }

    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private static class Account {
        String email;
        String password;
        String name;
        String countryIso2;
        final List<Map<String, Object>> locations = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

        Map<String, Object> toUser() {
            return map("name", name, "countryIso2", countryIso2);
        }
    }

    private static class ServiceError extends RuntimeException {
        final String name;

        ServiceError(String name, String message) {
            super(message);
            this.name = name;
        }
    }

    /**
     * Reads the query and form parameters, writes the answer as JSON (bytes as a PNG), and a
     * failure as HTTP 500 with {"name":..,"message":..}.
     */
    private abstract static class Handler implements HttpHandler {

        abstract Object answer(HttpExchange exchange, Map<String, String> params) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            byte[] body;
            try {
                String query = StringUtils.defaultString(exchange.getRequestURI().getRawQuery());
                String form = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
                Map<String, String> params = new LinkedHashMap<String, String>();
                for (String pair : (query + "&" + form).split("&")) {
                    if (!pair.isEmpty()) {
                        params.put(URLDecoder.decode(StringUtils.substringBefore(pair, "="), "UTF-8"),
                                URLDecoder.decode(StringUtils.substringAfter(pair, "="), "UTF-8"));
                    }
                }
                Object answer = answer(exchange, params);
                body = answer instanceof byte[] ? (byte[]) answer : JSON.writeValueAsBytes(answer);
                exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json");
            } catch (Exception e) {
                status = 500;
                String name = e instanceof ServiceError ? ((ServiceError) e).name : e.getClass().getSimpleName();
                body = JSON.writeValueAsBytes(map("name", name, "message", e.getMessage()));
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
