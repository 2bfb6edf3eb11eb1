/*
 * Builds a second greenDAO schema, for per-user data such as play, download and search history,
 * and generates its entity and DAO classes the same way as the film schema. main makes a version 1
 * Schema for the user bean package, fills it through addEntity, sets the user DAO package and
 * writes into the same DB/src/main/java-gen folder under the working directory, so both generators
 * share one output tree split by package. The five entities have no relations between them.
 */
package com.altevia.player.db;

import java.io.File;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

public class UserDBGenerator {
    public static void main(String[] args) throws Exception {
        int version = 1;
        String packageName = "com.altevia.player.db.user.bean";
        String defaultJavaPackage = "com.altevia.player.db.user";
        Schema schema = new Schema(version, packageName);
        addEntity(schema);
        schema.setDefaultJavaPackageDao(defaultJavaPackage);
        String dir = System.getProperty("user.dir") + "$DB$src$main$java-gen".replace("$", File.separator);
        System.out.println("DIR:" + System.getProperty("user.dir"));
        new DaoGenerator().generateAll(schema, dir);
    }

    /**
     * Each entity gets addIdProperty, a Long column named id, marked autoincrement and used as its
     * primary key.
     */
    private static void addEntity(Schema schema) {
        Entity playHistory = schema.addEntity("PlayHistory");
        playHistory.setDbName("play_history");
        playHistory.addIdProperty().autoincrement().primaryKey();
        // film_auto_id and film_id are plain columns with no relation to the film schema, which
        // lives in another generated package and session.
        playHistory.addLongProperty("film_auto_id");
        playHistory.addStringProperty("film_id");
        playHistory.addStringProperty("name");
        playHistory.addLongProperty("film_stage_id");
        playHistory.addStringProperty("film_stage_name");
        playHistory.addLongProperty("film_stage_index");
        playHistory.addLongProperty("play_seconds");
        playHistory.addLongProperty("film_seconds");
        playHistory.addStringProperty("imageurl");
        playHistory.addLongProperty("play_time");
        playHistory.addStringProperty("local_path");
        playHistory.addStringProperty("download_url");
        playHistory.addIntProperty("film_group_flag");
        playHistory.addStringProperty("memo");
        playHistory.addLongProperty("reserve1");
        playHistory.addStringProperty("reserve2");

        Entity collection = schema.addEntity("Collection");
        collection.setDbName("collection");
        collection.addIdProperty().autoincrement().primaryKey();
        collection.addLongProperty("film_id");
        collection.addLongProperty("name");
        collection.addLongProperty("film_stage_id");
        collection.addStringProperty("memo");

        Entity downloadHistory = schema.addEntity("DownloadHistory");
        // Table names are taken as given, so this table and MyFavorite keep mixed case while the
        // others use lower snake case.
        downloadHistory.setDbName("DownloadHistory");
        downloadHistory.addIdProperty().autoincrement().primaryKey();
        downloadHistory.addLongProperty("film_auto_id");
        downloadHistory.addStringProperty("film_id");
        downloadHistory.addStringProperty("source");
        downloadHistory.addStringProperty("name");
        downloadHistory.addLongProperty("film_stage_id");
        downloadHistory.addStringProperty("film_stage_name");
        downloadHistory.addStringProperty("image_url");
        downloadHistory.addStringProperty("download_path");
        downloadHistory.addStringProperty("local_path");
        downloadHistory.addLongProperty("download_size");
        downloadHistory.addIntProperty("download_mode");
        downloadHistory.addIntProperty("sub_file_count");
        downloadHistory.addIntProperty("download_file_index");
        downloadHistory.addLongProperty("total_size");
        // create_time and done_time are long columns here, whereas FilmMain in the film schema
        // declares its times with addDateProperty.
        downloadHistory.addLongProperty("create_time");
        downloadHistory.addLongProperty("done_time");
        downloadHistory.addIntProperty("status");
        downloadHistory.addStringProperty("init_url");
        downloadHistory.addLongProperty("reserve1");
        downloadHistory.addStringProperty("reserve2");

        Entity searchHistory = schema.addEntity("SearchHistory");
        searchHistory.setDbName("search_history");
        searchHistory.addIdProperty().autoincrement().primaryKey();
        searchHistory.addStringProperty("search_words");
        searchHistory.addIntProperty("search_times");
        // search_time is a string column, unlike the long time columns of the other entities in
        // this schema.
        searchHistory.addStringProperty("search_time");

        Entity MyFavorite = schema.addEntity("MyFavorite");
        MyFavorite.setDbName("MyFavorite");
        MyFavorite.addIdProperty().autoincrement().primaryKey();
        MyFavorite.addLongProperty("film_auto_id");
        MyFavorite.addStringProperty("film_id");
        MyFavorite.addStringProperty("name");
        MyFavorite.addLongProperty("play_stage_id");
        MyFavorite.addIntProperty("film_group_flag");
        MyFavorite.addStringProperty("init_url");
        MyFavorite.addStringProperty("imageurl");
        MyFavorite.addStringProperty("source");
        MyFavorite.addIntProperty("status");
        MyFavorite.addLongProperty("create_time");
        MyFavorite.addLongProperty("reserve1");
        MyFavorite.addStringProperty("reserve2");

    }
}
