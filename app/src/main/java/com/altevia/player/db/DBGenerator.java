/*
 * Builds a greenDAO schema for a film catalog database and runs greenDAO's code generator on it,
 * which writes the entity and DAO classes. main creates a version 1 Schema whose entities go into
 * the bean package, has addEntity register every entity with its table name, columns and
 * relations, then sets the DAO package and generates into a source folder under the working
 * directory. addEntity and setDefaultJavaPackageDao both have to run before generateAll, since the
 * generator only emits what the schema holds at that moment.
 */
package com.altevia.player.db;

import java.io.File;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;

public class DBGenerator {
    public static void main(String[] args) throws Exception {
        // Schema version handed to the generated code as the database schema version.
        int version = 1;
        String packagename = "com.altevia.player.db.film.bean";
        // Package for the generated DAO and session classes; entity classes stay in the package
        // passed to the Schema constructor.
        String defaultjav = "com.altevia.player.db.film";
        Schema schema = new Schema(version, packagename);
        addEntity(schema);
        schema.setDefaultJavaPackageDao(defaultjav);
        // Only the literal has its $ signs turned into the platform separator, so with a working
        // directory of /work on Unix the output folder is /work/DB/src/main/java-gen.
        String dir = System.getProperty("user.dir") + "$DB$src$main$java-gen".replace("$", File.separator);
        // Prints the working directory, not the full output folder built above.
        System.out.println("DIR:" + System.getProperty("user.dir"));
        new DaoGenerator().generateAll(schema, dir);
    }

    /**
     * Defines eleven entities; an entity has to exist before another entity's addToOne or
     * addToMany can point at it, so Actor and Channel come first and FilmMain comes before
     * FilmCategory, FilmStage and Recommend.
     */
    private static void addEntity(Schema schema) {
        Entity actor = schema.addEntity("Actor");
        actor.setDbName("actor");
        // Long primary key marked autoincrement, so the database assigns it on insert.
        actor.addLongProperty("id").primaryKey().autoincrement();
        actor.addStringProperty("name");
        actor.addStringProperty("memo");

        Entity channel = schema.addEntity("Channel");
        channel.setDbName("channel");
        channel.addLongProperty("id").primaryKey().autoincrement();
        channel.addStringProperty("name");
        channel.addIntProperty("weight");

        Entity category = schema.addEntity("Category");
        category.setDbName("category");
        category.addLongProperty("id").primaryKey().autoincrement().getProperty();
        category.addStringProperty("name");
        // Kept as a variable so addToOne below can use it as the column that points at a Channel's
        // id.
        Property channelIDP = category.addLongProperty("channel_id").getProperty();
        category.addIntProperty("weight");
        category.addToOne(channel, channelIDP);

        Entity filmActor = schema.addEntity("FilmActor");
        filmActor.setDbName("film_actor");
        filmActor.addLongProperty("id").primaryKey().autoincrement();
        // film_id is a plain string column with no relation; only actor_id is tied to another
        // entity.
        filmActor.addStringProperty("film_id");
        Property actorIDP = filmActor.addLongProperty("actor_id").getProperty();
        filmActor.addToOne(actor, actorIDP);

        Entity filmMain = schema.addEntity("FilmMain");
        filmMain.setDbName("film_main");
        filmMain.addLongProperty("id").primaryKey().autoincrement();
        // FilmMain's string film_id is kept for FilmCategory's to-many mapping further down.
        Property filmIDFMProperty = filmMain.addStringProperty("film_id").getProperty();
        filmMain.addStringProperty("url");
        filmMain.addLongProperty("stage_count");
        filmMain.addStringProperty("region");
        filmMain.addStringProperty("issue_time");
        filmMain.addStringProperty("issue_state");
        filmMain.addStringProperty("state");
        filmMain.addStringProperty("director");
        filmMain.addStringProperty("name");
        filmMain.addStringProperty("source");
        filmMain.addStringProperty("quality");
        filmMain.addDoubleProperty("score");
        Property channelFilmMainIDP = filmMain.addLongProperty("channel_id").getProperty();
        filmMain.addStringProperty("roundup");
        filmMain.addStringProperty("detail");
        filmMain.addStringProperty("imageurl");
        filmMain.addStringProperty("screenshot");
        filmMain.addStringProperty("language");
        filmMain.addStringProperty("film_length");
        filmMain.addStringProperty("format");
        filmMain.addStringProperty("dpi");
        filmMain.addStringProperty("file_size");
        filmMain.addStringProperty("alias");
        filmMain.addStringProperty("award");
        filmMain.addStringProperty("subtitle");
        filmMain.addLongProperty("playcount");
        filmMain.addIntProperty("source_flag");
        filmMain.addDateProperty("create_time");
        filmMain.addDateProperty("update_time");
        filmMain.addToOne(channel, channelFilmMainIDP);

        Entity filmCategory = schema.addEntity("FilmCategory");
        filmCategory.setDbName("film_category");
        filmCategory.addLongProperty("id").primaryKey().autoincrement();
        Property filmCategoryFilmIDFPR = filmCategory.addStringProperty("film_id").getProperty();
        Property categoryIDFPR = filmCategory.addLongProperty("category_id").getProperty();
        filmCategory.addToOne(category, categoryIDFPR);
        // Joins on the string film_id of both entities rather than on FilmMain's Long key, so one
        // FilmCategory row yields every FilmMain row with the same film_id.
        filmCategory.addToMany(filmCategoryFilmIDFPR, filmMain, filmIDFMProperty);

        Entity filmStage = schema.addEntity("FilmStage");
        filmStage.setDbName("film_stage");
        filmStage.addLongProperty("id").primaryKey().autoincrement();
        filmStage.addStringProperty("name");
        // real_film_id holds a FilmMain Long id, which addToOne below uses to resolve a stage's
        // film.
        Property realFilmId = filmStage.addLongProperty("real_film_id").getProperty();
        filmStage.addLongProperty("stage_index");
        filmStage.addStringProperty("description");
        filmStage.addStringProperty("state");
        filmStage.addStringProperty("url");
        filmStage.addStringProperty("imageurl");
        filmStage.addStringProperty("issue_time");
        filmStage.addToOne(filmMain, realFilmId);


        Entity recommend = schema.addEntity("Recommend");
        recommend.setDbName("recommend");
        recommend.addLongProperty("id").primaryKey().autoincrement();
        recommend.addStringProperty("kind");
        recommend.addStringProperty("film_id");
        // The film_category column holds a Category id, used by the last addToOne of this entity.
        Property recCategoryIDP = recommend.addLongProperty("film_category").getProperty();
        // Reuses the local variable for Recommend's own column; FilmStage's relation above has
        // already been given its property.
        realFilmId = recommend.addLongProperty("real_film_id").getProperty();
        Property recChannelIDP = recommend.addLongProperty("channel_id").getProperty();
        recommend.addStringProperty("caption");
        recommend.addStringProperty("banner_image");
        recommend.addStringProperty("subtitle");
        recommend.addIntProperty("weight");
        recommend.addIntProperty("reserve1");
        recommend.addIntProperty("reserve2");
        recommend.addToOne(filmMain, realFilmId);
        recommend.addToOne(channel, recChannelIDP);
        recommend.addToOne(category, recCategoryIDP);

        Entity region = schema.addEntity("Region");
        region.setDbName("region");
        // String key without autoincrement, so each Region's id has to be set before insert.
        region.addStringProperty("id").primaryKey();
        region.addStringProperty("name");

        // The entity name is used as written for the generated class names, which is why the
        // session refers to MaskKeyWrodDao.
        Entity maskKeyword = schema.addEntity("MaskKeyWrod");
        maskKeyword.setDbName("mask_keyword");
        // Integer key with no autoincrement here and for FilmNameKeyWords; the generated DAO keeps
        // whatever id the caller set.
        maskKeyword.addIntProperty("id").primaryKey();
        maskKeyword.addStringProperty("keyword");
        maskKeyword.addIntProperty("state");

        Entity filmNameKeyWords = schema.addEntity("FilmNameKeyWords");
        filmNameKeyWords.setDbName("film_name_keywords");
        filmNameKeyWords.addIntProperty("id").primaryKey();
        filmNameKeyWords.addStringProperty("film_name");
        filmNameKeyWords.addStringProperty("film_py_short");
        filmNameKeyWords.addStringProperty("film_py_long");
    }

}
