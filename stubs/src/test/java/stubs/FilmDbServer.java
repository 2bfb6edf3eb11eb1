package stubs;

import android.database.sqlite.SQLiteDatabase;

import com.altevia.player.db.film.DaoMaster;

import org.greenrobot.greendao.database.StandardDatabase;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Stand-in for the film-database update server (recommend.example/gsbtools): answers the version
 * check and serves a 7z archive of the film database, in "all" mode (a whole database built from
 * filmdb/seed.sql) or "append" mode (filmdb/append.sql). Runs on {@link StubServer}; the archive is
 * made with the machine's 7-Zip, as the app unpacks it.
 */
public final class FilmDbServer {

    public static final String VERSION_CHECK = "recommend.example/gsbtools/get_scrapyversion";

    private FilmDbServer() {
    }

    /** Serves database version {@code version} in {@code mode} ("all" or "append"). */
    public static void serve(StubServer server, File work, int version, String mode) throws Exception {
        File dir = new File(work, "v" + version + mode);
        dir.mkdirs();
        File content;
        if ("all".equals(mode)) {
            content = new File(dir, "filmscrapy");
            buildDatabase(content, sql("filmdb/seed.sql"));
        } else {
            content = new File(dir, "append.sql");
            Files.write(content.toPath(), sql("filmdb/append.sql").getBytes(StandardCharsets.UTF_8));
        }
        File archive = new File(work, "v" + version + mode + ".7z");
        Process p = new ProcessBuilder("7z", "a", "-t7z", archive.getAbsolutePath(), content.getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(new File(work, "7z.log")).start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("7z failed");
        }
        byte[] bytes = Files.readAllBytes(archive.toPath());
        String path = "/gsbtools/db/" + archive.getName();
        server.route("recommend.example" + path, r -> new StubServer.Reply(200, bytes, "application/octet-stream"));
        String json = "{\"code\":200,\"min_app_ver\":1,\"version\":" + version
                + ",\"url\":\"https://recommend.example" + path + "\",\"updatemode\":\"" + mode
                + "\",\"md5\":\"" + md5(bytes) + "\",\"new_version\":" + version + "}";
        server.route(VERSION_CHECK, r -> StubServer.Reply.json(json));
    }

    /** Writes the seed film database straight to {@code file}, for tests that start past the update. */
    public static void install(File file) throws Exception {
        file.getParentFile().mkdirs();
        buildDatabase(file, sql("filmdb/seed.sql"));
    }

    /** The version check answers with a server error. */
    public static void fail(StubServer server) {
        server.route(VERSION_CHECK, r -> new StubServer.Reply(500, "down".getBytes(), "text/plain"));
    }

    private static void buildDatabase(File file, String seed) {
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        DaoMaster.createAllTables(new StandardDatabase(db), false);
        for (String statement : seed.split(";\\s*\\n")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
        db.setVersion(1);
        db.close();
    }

    private static String sql(String resource) throws Exception {
        try (InputStream in = FilmDbServer.class.getClassLoader().getResourceAsStream(resource)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.replaceAll("(?m)^--.*\\n", "");
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
