/*
 * Holds one row of the DownloadHistory table as a mutable bean with twenty-one boxed fields. The
 * fields are filled together through the all-field constructor or one by one through the setters.
 * Any field may be null, and no accessor checks or converts a value, so each getter returns
 * exactly what was last set.
 */
package com.altevia.player.db.user.bean;

/**
 * Entity mapped to table "DownloadHistory".
 */
public class DownloadHistory {

    /**
     * id is the key; the Long-only constructor sets it alone and leaves the other twenty fields
     * null.
     */
    private Long id;
    private Long film_auto_id;
    private String film_id;
    private String source;
    private String name;
    private Long film_stage_id;
    private String film_stage_name;
    private String image_url;
    private String download_path;
    private String local_path;
    /**
     * download_mode, sub_file_count, download_file_index and status are Integer, and the other
     * numeric fields are Long. All are boxed, so an unset value is null, and unboxing it into an
     * int or long throws NullPointerException.
     */
    private Long download_size;
    private Integer download_mode;
    private Integer sub_file_count;
    private Integer download_file_index;
    private Long total_size;
    private Long create_time;
    private Long done_time;
    private Integer status;
    private String init_url;
    private Long reserve1;
    private String reserve2;

    /**
     * In the no-argument form, every field starts out null.
     */
    public DownloadHistory() {
    }

    public DownloadHistory(Long id) {
        this.id = id;
    }

    /**
     * Assigns each parameter to the field of the same name, in declaration order. Many neighbours
     * share a type; for example film_id, source and name are all String. Misordered arguments
     * therefore compile and store values in the wrong fields.
     */
    public DownloadHistory(Long id, Long film_auto_id, String film_id, String source, String name, Long film_stage_id, String film_stage_name, String image_url, String download_path, String local_path, Long download_size, Integer download_mode, Integer sub_file_count, Integer download_file_index, Long total_size, Long create_time, Long done_time, Integer status, String init_url, Long reserve1, String reserve2) {
        this.id = id;
        this.film_auto_id = film_auto_id;
        this.film_id = film_id;
        this.source = source;
        this.name = name;
        this.film_stage_id = film_stage_id;
        this.film_stage_name = film_stage_name;
        this.image_url = image_url;
        this.download_path = download_path;
        this.local_path = local_path;
        this.download_size = download_size;
        this.download_mode = download_mode;
        this.sub_file_count = sub_file_count;
        this.download_file_index = download_file_index;
        this.total_size = total_size;
        this.create_time = create_time;
        this.done_time = done_time;
        this.status = status;
        this.init_url = init_url;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
    }

    /**
     * Returns null until an id is set, either through setId or through one of the constructors
     * that take an id.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFilm_auto_id() {
        return film_auto_id;
    }

    public void setFilm_auto_id(Long film_auto_id) {
        this.film_auto_id = film_auto_id;
    }

    public String getFilm_id() {
        return film_id;
    }

    public void setFilm_id(String film_id) {
        this.film_id = film_id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFilm_stage_id() {
        return film_stage_id;
    }

    public void setFilm_stage_id(Long film_stage_id) {
        this.film_stage_id = film_stage_id;
    }

    public String getFilm_stage_name() {
        return film_stage_name;
    }

    public void setFilm_stage_name(String film_stage_name) {
        this.film_stage_name = film_stage_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getDownload_path() {
        return download_path;
    }

    public void setDownload_path(String download_path) {
        this.download_path = download_path;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public Long getDownload_size() {
        return download_size;
    }

    public void setDownload_size(Long download_size) {
        this.download_size = download_size;
    }

    /**
     * Returns the boxed value as stored; no default is substituted when it is null.
     */
    public Integer getDownload_mode() {
        return download_mode;
    }

    public void setDownload_mode(Integer download_mode) {
        this.download_mode = download_mode;
    }

    public Integer getSub_file_count() {
        return sub_file_count;
    }

    public void setSub_file_count(Integer sub_file_count) {
        this.sub_file_count = sub_file_count;
    }

    public Integer getDownload_file_index() {
        return download_file_index;
    }

    public void setDownload_file_index(Integer download_file_index) {
        this.download_file_index = download_file_index;
    }

    public Long getTotal_size() {
        return total_size;
    }

    public void setTotal_size(Long total_size) {
        this.total_size = total_size;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public Long getDone_time() {
        return done_time;
    }

    public void setDone_time(Long done_time) {
        this.done_time = done_time;
    }

    /**
     * Returns the boxed value as stored, so callers comparing it must handle null before unboxing.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getInit_url() {
        return init_url;
    }

    public void setInit_url(String init_url) {
        this.init_url = init_url;
    }

    public Long getReserve1() {
        return reserve1;
    }

    public void setReserve1(Long reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    /**
     * Stores the reference as given, including null.
     */
    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

}
