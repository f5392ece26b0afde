// Stand-in for the songhub API server (rest/API.java, Config.BASE_URL), serving a small catalogue on 127.0.0.1.
package songhub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Answers every path of rest/API.java from the catalogue file, computing each answer from the
 * request. The JSON has the shape Gson gives the app's Pojo classes (DataSongs, DataArtists, ...),
 * built here with Gson's JsonObject so the server does not depend on the app.
 *
 * Catalogue: artists, albums (with artistId) and songs (with artistId and albumId, "" for a
 * single); "top" lists song ids in rank order, "topArtists" the artists of /artists.json.
 * A song's image1 is its artist's picture, its album is its album's slug, its url "/song/<id>"
 * and its mp3 "mp3/<id>.mp3". Image and mp3 values without a scheme are made absolute on this
 * server's base URL, so nothing points at an outside host. Every path under /img/ answers the
 * placeholder picture placeholder.png beside the catalogue (one solid square). An unknown id gives
 * an empty result, an unknown path 404.
 */
public class ApiServer {

    private final HttpServer server;
    private final JsonObject catalogue;
    private final byte[] picture;
    private final Map<String, JsonObject> artists = new LinkedHashMap<>();
    private final Map<String, JsonObject> albums = new LinkedHashMap<>();
    private final Map<String, JsonObject> songs = new LinkedHashMap<>();

    private ApiServer(HttpServer server, JsonObject catalogue, byte[] picture) {
        this.server = server;
        this.catalogue = catalogue;
        this.picture = picture;
        index("artists", artists);
        index("albums", albums);
        index("songs", songs);
    }

    public static ApiServer start(int port, String cataloguePath) throws IOException {
        JsonObject catalogue;
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(cataloguePath)), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        byte[] picture = Files.readAllBytes(Paths.get(cataloguePath).resolveSibling("placeholder.png"));
        final ApiServer api = new ApiServer(http, catalogue, picture);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                api.handle(exchange);
            }
        });
        http.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String path = args.length > 1 ? args[1] : "stubs/server/catalogue.json";
        ApiServer api = start(port, path);
        System.out.println(api.baseUrl());
    }

    private void index(String key, Map<String, JsonObject> byId) {
        for (JsonElement e : catalogue.getAsJsonArray(key)) {
            byId.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", picture);
                return;
            }
            JsonObject answer = answer(path, query(exchange.getRequestURI().getRawQuery()));
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON answer for a path, or null when the path is unknown. */
    private JsonObject answer(String path, Map<String, String> q) {
        if (path.equals("/top.json")) {
            JsonArray list = new JsonArray();
            for (JsonElement id : catalogue.getAsJsonArray("top")) {
                list.add(song(songs.get(id.getAsString()), false));
            }
            return wrap("results", list);
        } else if (path.equals("/song-detail.json")) {
            JsonArray list = new JsonArray();
            JsonObject s = songs.get(q.get("id"));
            if (s != null) {
                list.add(song(s, true));
            }
            return wrap("results", list);
        } else if (path.equals("/artists.json") || path.equals("/artist-all.json")) {
            JsonArray list = new JsonArray();
            if (path.equals("/artists.json")) {
                for (JsonElement id : catalogue.getAsJsonArray("topArtists")) {
                    list.add(artist(artists.get(id.getAsString())));
                }
            } else {
                for (JsonObject a : artists.values()) {
                    list.add(artist(a));
                }
            }
            return wrap("artists", list);
        } else if (path.equals("/artist.json")) {
            JsonObject a = artists.get(q.get("id"));
            return a == null ? new JsonObject() : wrap("results", artist(a));
        } else if (path.equals("/albums.json")) {
            JsonArray list = new JsonArray();
            for (JsonObject al : albums.values()) {
                if (str(al, "artistId").equals(q.get("artistid"))) {
                    list.add(album(al));
                }
            }
            return wrap("results", list);
        } else if (path.equals("/artist-songs.json")) {
            return wrap("results", artistSongs(q.get("artistid"), q.get("top")));
        } else if (path.equals("/album-songs.json")) {
            JsonArray list = new JsonArray();
            for (JsonObject s : songs.values()) {
                if (str(s, "albumId").equals(q.get("albumid"))) {
                    list.add(song(s, false));
                }
            }
            return wrap("results", list);
        } else if (path.equals("/playlist.json")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : catalogue.getAsJsonArray("playlists")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("id", str(p, "id"));
                out.addProperty("name", str(p, "name"));
                out.addProperty("songs", p.getAsJsonArray("songs").size());
                out.addProperty("image1", absolute(str(p, "image1")));
                list.add(out);
            }
            return wrap("results", list);
        } else if (path.equals("/playlist-songs.json")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : catalogue.getAsJsonArray("playlists")) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "id").equals(q.get("playlistid"))) {
                    for (JsonElement id : p.getAsJsonArray("songs")) {
                        list.add(song(songs.get(id.getAsString()), false));
                    }
                }
            }
            return wrap("results", list);
        } else if (path.equals("/full-search.json")) {
            return search(q.containsKey("q") ? q.get("q") : "");
        } else if (path.equals("/wdg-ads-list.json")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : catalogue.getAsJsonArray("ads")) {
                JsonObject ad = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("id", str(ad, "id"));
                out.addProperty("image", absolute(str(ad, "image")));
                list.add(out);
            }
            return wrap("results", list);
        } else if (path.equals("/upgrade.admin")) {
            JsonObject up = catalogue.getAsJsonObject("upgrade");
            JsonObject out = new JsonObject();
            out.addProperty("versionCode", up.get("versionCode").getAsInt());
            out.addProperty("url", str(up, "url"));
            return out;
        }
        return null;
    }

    /** The artist's songs, ranked ones first in rank order, then the rest; at most top of them. */
    private JsonArray artistSongs(String artistId, String top) {
        int max = Integer.MAX_VALUE;
        if (top != null && top.matches("\\d+")) {
            max = Integer.parseInt(top);
        }
        Map<String, JsonObject> ordered = new LinkedHashMap<>();
        for (JsonElement id : catalogue.getAsJsonArray("top")) {
            ordered.put(id.getAsString(), songs.get(id.getAsString()));
        }
        ordered.putAll(songs);
        JsonArray list = new JsonArray();
        for (JsonObject s : ordered.values()) {
            if (list.size() < max && str(s, "artistId").equals(artistId)) {
                list.add(song(s, false));
            }
        }
        return list;
    }

    /** Case-insensitive substring match ('+' is a space) on song, artist and album names. */
    private JsonObject search(String raw) {
        String term = raw.replace('+', ' ').trim().toLowerCase(Locale.ROOT);
        JsonArray songList = new JsonArray();
        JsonArray artistList = new JsonArray();
        JsonArray albumList = new JsonArray();
        if (!term.isEmpty()) {
            for (JsonObject s : songs.values()) {
                JsonObject al = albums.get(str(s, "albumId"));
                if (matches(str(s, "song"), term) || matches(str(artists.get(str(s, "artistId")), "artist"), term)
                        || (al != null && matches(str(al, "album"), term))) {
                    songList.add(song(s, false));
                }
            }
            for (JsonObject a : artists.values()) {
                if (matches(str(a, "artist"), term)) {
                    artistList.add(artist(a));
                }
            }
            for (JsonObject al : albums.values()) {
                if (matches(str(al, "album"), term)) {
                    albumList.add(album(al));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("songs", songList);
        out.add("artists", artistList);
        out.add("albums", albumList);
        return out;
    }

    private static boolean matches(String name, String term) {
        return name.toLowerCase(Locale.ROOT).contains(term);
    }

    /** A song in the shape of Pojo.Song; lyrics only when asked for and the song has them. */
    private JsonObject song(JsonObject s, boolean withLyrics) {
        JsonObject artist = artists.get(str(s, "artistId"));
        JsonObject album = albums.get(str(s, "albumId"));
        JsonObject out = new JsonObject();
        out.addProperty("id", str(s, "id"));
        out.addProperty("song", str(s, "song"));
        out.addProperty("artist", str(artist, "artist"));
        out.addProperty("artistId", str(s, "artistId"));
        out.addProperty("album", album == null ? "" : str(album, "slug"));
        out.addProperty("duration", str(s, "duration"));
        out.addProperty("image1", absolute(str(artist, "image1")));
        out.addProperty("mp3", absolute("mp3/" + str(s, "id") + ".mp3"));
        out.addProperty("url", "/song/" + str(s, "id"));
        if (withLyrics && s.has("lyrics")) {
            out.addProperty("lyrics", str(s, "lyrics"));
        }
        return out;
    }

    private JsonObject artist(JsonObject a) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(a, "id"));
        out.addProperty("artist", str(a, "artist"));
        out.addProperty("image1", absolute(str(a, "image1")));
        return out;
    }

    private JsonObject album(JsonObject al) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(al, "id"));
        out.addProperty("album", str(al, "album"));
        out.addProperty("slug", str(al, "slug"));
        out.addProperty("artist", str(artists.get(str(al, "artistId")), "artist"));
        out.addProperty("releaseDate", str(al, "releaseDate"));
        out.addProperty("image1", absolute(str(al, "image1")));
        return out;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return out;
    }

    private String absolute(String url) {
        return url.contains("://") ? url : baseUrl() + url;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }
}
