/*
 * Stand-in for the game-plus server of the SDK's maker (part of the platform server): the games it
 * promotes for download, their APKs and images, and the promotion page's click statistics.
 */
package com.bridetra.stub.server;

import com.bridetra.stub.server.PlatformServer.Reply;
import com.bridetra.stub.server.PlatformServer.Request;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamePlusRoutes {

    private static final String HOST = "gamesdk.example";
    private static final String BASE = "http://" + HOST + "/gameplus/";

    /** The promoted games: id, name, package, whether mobile data may download it. */
    private static final String[][] GAMES = {
        {"1001", "星际赛车", "com.example.gameplus.racer", "0"},
        {"1002", "宝石消除", "com.example.gameplus.gems", "1"},
    };

    static void register(PlatformServer s) {
        s.route(HOST, "/gameplus/api", GamePlusRoutes::api);
        s.route(HOST, "/gameplus/apk/", GamePlusRoutes::apk);
        s.route(HOST, "/gameplus/img/", GamePlusRoutes::image);
    }

    /** The clicks reported ("pageid/itemid"), kept where every class loader of this JVM sees them. */
    @SuppressWarnings("unchecked")
    public static List<String> clicks() {
        synchronized (System.getProperties()) {
            Object clicks = System.getProperties().get("stub.gameplus.clicks");
            if (clicks == null) {
                clicks = new CopyOnWriteArrayList<String>();
                System.getProperties().put("stub.gameplus.clicks", clicks);
            }
            return (List<String>) clicks;
        }
    }

    /** Tag 100: the games whose package the device lacks; tag 103: a click of the promotion page. */
    private static Reply api(Request request) throws Exception {
        JSONObject body = new JSONObject(request.bodyText());
        String tag = body.optString("tag");
        JSONObject reply = new JSONObject().put("errorcode", 0).put("errormsg", "").put("tag", tag);
        if ("100".equals(tag)) {
            Set<String> installed = new HashSet<String>();
            JSONArray packages = body.optJSONArray("packages");
            for (int i = 0; packages != null && i < packages.length(); i++) {
                installed.add(packages.getJSONObject(i).optString("pkgname"));
            }
            JSONArray games = new JSONArray();
            for (String[] game : GAMES) {
                if (!installed.contains(game[2])) {
                    games.put(new JSONObject().put("gid", game[0]).put("gname", game[1]).put("pkgname", game[2])
                            .put("pkgsize", String.valueOf(apkBytes(game).length))
                            .put("dlurl", BASE + "apk/" + game[0] + ".apk").put("version", "1.0").put("versioncode", "1")
                            .put("gicon", BASE + "img/icon_" + game[0] + ".png").put("bgurl", BASE + "img/bg_" + game[0] + ".png")
                            .put("promotion", game[1] + " 新游推荐").put("replace_other", 0).put("autoinstall", 1)
                            .put("iscellularable", Integer.parseInt(game[3])));
                }
            }
            reply.put("games", games);
        } else if ("103".equals(tag)) {
            clicks().add(body.optString("pageid") + "/" + body.optString("itemid"));
        } else {
            reply.put("errorcode", 1).put("errormsg", "unknown tag " + tag);
        }
        return Reply.json(reply.toString());
    }

    /** The game's APK; "Range: bytes=N-" gets the rest from N (206), or 416 past its end. */
    private static Reply apk(Request request) throws Exception {
        String id = request.path.substring("/gameplus/apk/".length()).replace(".apk", "");
        for (String[] game : GAMES) {
            if (game[0].equals(id)) {
                return apk(request, game);
            }
        }
        return new Reply(404, "text/plain", new byte[0]);
    }

    /** The APK of a game (id, name, package ...), or the rest of it from a range's start. */
    static Reply apk(Request request, String[] game) throws Exception {
        byte[] bytes = apkBytes(game);
        String range = request.headers.get("range");
        if (range == null) {
            return new Reply(200, "application/vnd.android.package-archive", bytes);
        }
        int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        return from >= bytes.length ? new Reply(416, "text/plain", new byte[0])
                : new Reply(206, "application/vnd.android.package-archive",
                        Arrays.copyOfRange(bytes, from, bytes.length));
    }

    /** An APK of the game's package, built by aapt once and kept in the server's directory. */
    private static synchronized byte[] apkBytes(String[] game) throws Exception {
        File dir = new File(System.getProperty("stub.server.dir", "target/stub-server"), "gameplus/" + game[0]);
        File apk = new File(dir, "game.apk");
        if (!apk.exists()) {
            dir.mkdirs();
            File manifest = new File(dir, "AndroidManifest.xml");
            Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " package=\"" + game[2] + "\" android:versionCode=\"1\" android:versionName=\"1.0\">"
                    + "<application android:label=\"" + game[1] + "\" /></manifest>").getBytes(StandardCharsets.UTF_8));
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                    System.getProperty("framework.res", "/usr/share/android-framework-res/framework-res.apk"),
                    "-F", apk.getPath()).inheritIO().start();
            if (aapt.waitFor() != 0) {
                throw new IllegalStateException("aapt failed");
            }
        }
        return Files.readAllBytes(apk.toPath());
    }

    /** A plain image, one colour per name. */
    private static Reply image(Request request) throws Exception {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(request.path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }
}
