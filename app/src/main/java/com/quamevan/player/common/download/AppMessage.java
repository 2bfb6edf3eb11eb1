/*
 * Defines int codes grouped into seven families by prefix: download, play history, update DB,
 * clear cache, app, favorite and clink. Each family owns a hundred-wide block from its BASE to its
 * END constant. The blocks do not overlap and no value repeats anywhere in the class, so a code
 * alone identifies both its family and its event. A receiver can find the family of a code x by
 * testing BASE < x < END and then switch on the exact value.
 */
package com.quamevan.player.common.download;

/**
 * Holds only static final ints, which are compile-time constants that Java inlines into the code
 * that reads them, so renumbering one requires rebuilding every user.
 */
public class AppMessage {
    /**
     * Play history uses 1101 to 1123, which leaves 1124 to 1198 free for new codes below the 1199
     * END.
     */
    public static final int MSG_PLAYHISTORY_BASE = 1100;
    public static final int MSG_PLAYHISTORY_END = 1199;
    /**
     * Declaration order differs from value order here: 1103 precedes 1102 and 1101 comes last in
     * this run, so read the numbers rather than the positions when looking for a free code.
     */
    public static final int MSG_PLAYHISTORY_LOADDONE = 1103;
    public static final int MSG_PLAYHISTORY_LOADITEM = 1102;
    public static final int MSG_PLAYHISTORY_NEWITEM = 1104;
    public static final int MSG_PLAYHISTORY_REQ_LOADROMDB = 1101;

    public static final int MSG_PLAYHISTORY_UPDATEITEM = 1106;
    public static final int MSG_PLAYHISTORY_DELITEM = 1105;
    public static final int MSG_PLAYHISTORY_SHOWSELECT = 1107;
    public static final int MSG_PLAYHISTORY_DELETE = 1108;
    public static final int MSG_PLAYHISTORY_DELETE_DONE = 1109;
    public static final int MSG_PLAYHISTORY_SELECTCHANGED = 1110;
    /**
     * A request and its response take consecutive values, 1111 then 1112.
     */
    public static final int MSG_PLAYHISTORY_REQ_RECENTLY = 1111;
    public static final int MSG_PLAYHISTORY_RES_RECENTLY = 1112;

    /**
     * From 1113 to 1123, each code reappears in the favorite block with the same suffix at its
     * value plus 400, for example RES_TV_TODAY at 1113 and 1513.
     */
    public static final int MSG_PLAYHISTORY_RES_TV_TODAY = 1113;
    public static final int MSG_PLAYHISTORY_RES_TV_YESDAY = 1114;
    public static final int MSG_PLAYHISTORY_RES_TV_EARLIER = 1115;
    public static final int MSG_PLAYHISTORY_REQ_TV_LOADFROMDB = 1116;
    public static final int MSG_PLAYHISTORY_RES_TV_LOADDONE = 1117;
    public static final int MSG_PLAYHISTORY_DELITEM_TV = 1118;
    public static final int MSG_PLAYHISTORY_DELITEM_ALL_TV = 1119;

    public static final int MSG_PLAYHISTORY_DELETE_ALL = 1120;
    public static final int MSG_PLAYHISTORY_DELITEMBYFILMID = 1121;
    public static final int MSG_PLAYHISTORY_DELITEM_DONE = 1122;
    public static final int MSG_PLAYHISTORY_DELITEM_ALL_DONE = 1123;

    /**
     * The download block spans 1000 to 1099. It is declared after play history even though its
     * numbers are lower.
     */
    public static final int MSG_DOWNLOAD_BASE = 1000;
    public static final int MSG_DOWNLOAD_REQ_LOADTASK = 1001;
    public static final int MSG_DOWNLOAD_NEWTASK = 1002;
    public static final int MSG_DOWNLOAD_DELDOWNLOADED_TASKS = 1003;
    /**
     * Codes 1008 to 1010 are declared between 1003 and 1004. Every value from 1001 to 1056 is used
     * once, so the next free value in this run is 1057.
     */
    public static final int MSG_DOWNLOAD_DELDOWNLOADED_TASK_DONE = 1008;
    public static final int MSG_DOWNLOAD_DELDOWNLOADING_TASKS = 1009;
    public static final int MSG_DOWNLOAD_DELDOWNLOADING_TASK_DONE = 1010;
    public static final int MSG_DOWNLOAD_SETTASKSTATUS = 1004;
    public static final int MSG_DOWNLOAD_REPORTTASK = 1005;
    public static final int MSG_DOWNLOAD_TASKINFO_UPDATE = 1006;
    public static final int MSG_DOWNLOAD_REPORT_DONE = 1007;
    public static final int MSG_DOWNLOAD_REPORT_NEWTASK = 1011;
    public static final int MSG_DOWNLOAD_REQ_RESTARTTASK = 1012;
    public static final int MSG_DOWNLOAD_REQ_PAUSETASK = 1013;
    public static final int MSG_DOWNLOAD_REQ_NEWTASK = 1014;
    public static final int MSG_DOWNLOAD_RESETSAVEPATH = 1015;
    public static final int MSG_DOWNLOAD_REQ_RESTOREFROMDB = 1016;
    public static final int MSG_DOWNLOAD_TASKISEXIST = 1017;
    public static final int MSG_DOWNLOAD_SHOWSELECT = 1018;
    public static final int MSG_DOWNLOAD_REPORT_PLAYURL = 1019;
    public static final int MSG_DOWNLOAD_REQ_PLAY = 1020;
    public static final int MSG_DOWNLOAD_REQ_ALLPAUSE = 1021;
    public static final int MSG_DOWNLOAD_REQ_ALLSTART = 1022;
    public static final int MSG_DOWNLOAD_GROUP_NEWTASK = 1023;
    public static final int MSG_DOWNLOAD_GROUP_SAVETASK = 1024;
    public static final int MSG_DOWNLOAD_GROUP_TASKINFO_UPDATE = 1025;
    public static final int MSG_DOWNLOAD_GROUP_DONE = 1026;
    public static final int MSG_DOWNLOAD_GROUP_MERGING = 1027;
    public static final int MSG_DOWNLOAD_GROUP_MERGEDONE = 1028;
    public static final int MSG_DOWNLOAD_GROUP_MERGEFAILED = 1029;
    public static final int MSG_DOWNLOAD_GROUP_ADDSUB = 1030;
    public static final int MSG_DOWNLOAD_REQ_STOPPLAY = 1031;
    public static final int MSG_DOWNLOAD_REPORT_DONE_TASK = 1032;
    public static final int MSG_DOWNLOAD_GROUP_SETPLAYURL = 1033;
    public static final int MSG_DOWNLOAD_REPORT_DOWNLOADPLAY = 1034;
    public static final int MSG_DOWNLOAD_REPORT_COUNT = 1035;
    public static final int MSG_DOWNLOAD_REQ_COUNT = 1036;
    public static final int MSG_DOWNLOADING_SELECTCHANGED = 1037;
    public static final int MSG_DOWNLOAD_SELECTCHANGED = 1038;
    public static final int MSG_DOWNLOAD_REQ_HIDESELECT = 1039;
    public static final int MSG_DOWNLOAD_NETWORK_CHANGED = 1040;
    public static final int MSG_DOWNLOAD_STOP_ALLPLAY_TASK = 1041;
    public static final int MSG_DOWNLOAD_REQ_PLAYDOWNLOADED = 1042;
    public static final int MSG_DOWNLOAD_REQ_OPENFOLDER = 1043;
    public static final int MSG_DOWNLOAD_REQ_ALL_STARTDOWNLOAD = 1044;
    public static final int MSG_DOWNLOAD_REPORT_STARTTASK = 1045;

    public static final int MSG_DOWNLOAD_PARSEM3U8_FAILED = 1046;
    public static final int MSG_DOWNLOAD_DOWNLOADING_COUNT = 1047;
    public static final int MSG_DOWNLOAD_DOWNLOADED_COUNT = 1048;
    public static final int MSG_DOWNLOAD_REQ_PLAYDOWNLOADEDING = 1049;
    public static final int MSG_DOWNLOAD_REQ_PLAYDOWNLOADINGGROUP = 1050;
    public static final int MSG_DOWNLOAD_RES_PLAYDOWNLOADINGGROUP = 1051;
    public static final int MSG_DOWNLOAD_PLAY_PERCENT = 1052;
    public static final int MSG_DOWNLOAD_MAX_TASKCOUNT = 1053;
    public static final int MSG_DOWNLOAD_REQ_COPYPATH = 1054;
    /**
     * Here the response 1055 precedes the request 1056, the reverse of the REQ-then-RES pairs in
     * the play history and app blocks.
     */
    public static final int MSG_DOWNLOAD_RES_WAITINGTASKLIST = 1055;
    public static final int MSG_DOWNLOAD_REQ_WAITINGTASKLIST = 1056;

    /**
     * This sub-block starts at 1060 inside the download range, leaving 1057 to 1059 unused. A test
     * of MSG_DOWNLOAD_BASE < x < MSG_DOWNLOAD_END therefore also accepts 1061.
     */
    public static final int MSG_DOWNLOAD_THREAD_BASE = 1060;
    public static final int MSG_DOWNLOAD_THREAD_ADDCTRL = 1061;

    public static final int MSG_DOWNLOAD_END = 1099;

    /**
     * The favorite block spans 1500 to 1599. Codes 1501 to 1509 match the play history suffixes at
     * plus 400, but 1510 and 1511 break that pattern and 1512 is unused.
     */
    public static final int MSG_FAVORITE_BASE = 1500;
    public static final int MSG_FAVORITE_REQ_LOADROMDB = 1501;
    public static final int MSG_FAVORITE_LOADITEM = 1502;
    public static final int MSG_FAVORITE_LOADDONE = 1503;
    public static final int MSG_FAVORITE_NEWITEM = 1504;
    public static final int MSG_FAVORITE_DELITEM = 1505;
    public static final int MSG_FAVORITE_UPDATEITEM = 1506;
    public static final int MSG_FAVORITE_SHOWSELECT = 1507;
    public static final int MSG_FAVORITE_DELETE = 1508;
    public static final int MSG_FAVORITE_DELETE_DONE = 1509;
    /**
     * This constant and MSG_FAVORITE_DELITEMBYFILMID at 1521 differ only by an underscore but hold
     * distinct values, so sender and receiver must use the same one.
     */
    public static final int MSG_FAVORITE_DELITEM_BYFILMID = 1510;
    public static final int MSG_FAVORITE_SELECTCHANGED = 1511;

    public static final int MSG_FAVORITE_RES_TV_TODAY = 1513;
    public static final int MSG_FAVORITE_RES_TV_YESDAY = 1514;
    public static final int MSG_FAVORITE_RES_TV_EARLIER = 1515;
    public static final int MSG_FAVORITE_REQ_TV_LOADFROMDB = 1516;
    public static final int MSG_FAVORITE_RES_TV_LOADDONE = 1517;
    public static final int MSG_FAVORITE_DELITEM_TV = 1518;
    public static final int MSG_FAVORITE_DELITEM_ALL_TV = 1519;

    public static final int MSG_FAVORITE_DELETE_ALL = 1520;
    public static final int MSG_FAVORITE_DELITEMBYFILMID = 1521;
    public static final int MSG_FAVORITE_DELITEM_DONE = 1522;
    public static final int MSG_FAVORITE_DELITEM_ALL_DONE = 1523;

    public static final int MSG_FAVORITE_END = 1599;

    /**
     * The clink block spans 1600 to 1699, with only 1601 to 1605 in use.
     */
    public static final int MSG_CLINK_BASE = 1600;
    public static final int MSG_CLINK_ADDDEVICE = 1601;
    public static final int MSG_CLINK_REMOVEDEVICE = 1602;
    public static final int MSG_CLINK_SELECTDEVICE = 1603;
    public static final int MSG_CLINK_CLICKDEVICE = 1604;
    public static final int MSG_CLINK_POSTDATA = 1605;
    public static final int MSG_CLINK_END = 1699;

    /**
     * Blocks are not declared in numeric order. Sorted by value they run download 1000, play
     * history 1100, update DB 1200, clear cache 1300, app 1400, favorite 1500 and clink 1600.
     */
    public static final int MSG_CLEARCACHE_BASE = 1300;
    public static final int MSG_CLEARCACHE_REQALL = 1301;
    public static final int MSG_CLEARCACHE_RESPONSE_FILE = 1302;
    public static final int MSG_CLEARCACHE_RESPONSE_DONE = 1303;
    public static final int MSG_CLEARCACHE_END = 1399;

    public static final int MSG_APP_BASE = 1400;
    public static final int MSG_APP_MAINLOADED = 1401;
    public static final int MSG_APP_NOTENGOUGHSPACE = 1402;
    public static final int MSG_APP_REQCHECKSPACE = 1403;

    public static final int MSG_APP_REQHOTKEYWORDS = 1404;
    public static final int MSG_APP_RESPONSEKEYWORDS = 1405;
    /**
     * Each request takes an even value and its response the next odd one: 1406 with 1407, and 1408
     * with 1409.
     */
    public static final int MSG_APP_REQ_DOWNLOADING_TASKCOUNT = 1406;
    public static final int MSG_APP_RES_DOWNLOADING_TASKCOUNT = 1407;
    public static final int MSG_APP_REQ_NOTCOMPLETE_TASKCOUNT = 1408;
    public static final int MSG_APP_RES_NOTCOMPLETE_TASKCOUNT = 1409;
    public static final int MSG_APP_STORAGE_PATH = 1410;
    public static final int MSG_APP_STORAGE_CHANGE = 1411;
    public static final int MSG_APP_STORAGE_SELECTED = 1412;
    public static final int MSG_APP_END = 1499;


    /**
     * Each of the first three stages uses four consecutive codes in the same order. A merge or
     * unzip code is therefore the matching download code plus 4 or plus 8, for example starts at
     * 1201, 1205 and 1209.
     */
    public static final int MSG_UPDATEDB_BASE = 1200;
    public static final int MSG_UPDATEDB_DOWNLOAD_START = 1201; //开始下载
    public static final int MSG_UPDATEDB_DOWNLOADING = 1202;    //下载中
    public static final int MSG_UPDATEDB_DOWNLOAD_FAILED = 1203; //下载失败
    public static final int MSG_UPDATEDB_DOWNLOAD_SUCCESSED = 1204; //下载成功
    public static final int MSG_UPDATEDB_MERGE_START = 1205;    //开始合并数据
    public static final int MSG_UPDATEDB_MERGING = 1206;        //合并中
    public static final int MSG_UPDATEDB_MERGE_FAILED = 1207;   //合并失败
    public static final int MSG_UPDATEDB_MERGE_SUCCESSED = 1208;//合并成功
    public static final int MSG_UPDATEDB_UNZIP_START = 1209;    //开始解压
    public static final int MSG_UPDATEDB_UNZIPING = 1210;       //解压缩中
    public static final int MSG_UPDATEDB_UNZIP_FAILED = 1211;   //解压失败
    public static final int MSG_UPDATEDB_UNZIP_SUCCESSED = 1212; //全部流程结束
    /**
     * Codes 1213 to 1217 follow no stage pattern and sit after the unzip stage by value only.
     */
    public static final int MSG_UPDATEDB_NETWORKERROR = 1213;
    public static final int MSG_UPDATEDB_DBFILE_EXIST = 1214;
    public static final int MSG_UPDATEDB_RETRY = 1215;
    public static final int MSG_UPDATEDB_CANCEL = 1216;
    public static final int MSG_UPDATEDB_LOWAPP = 1217;
    /**
     * This stage has a different order: failed at 1219 comes before in progress at 1220, so the
     * plus-4 offsets of the stages above do not carry over.
     */
    public static final int MSG_UPDATEDB_INCREMENTDB_START = 1218;
    public static final int MSG_UPDATEDB_INCREMENTDB_FAILED = 1219;
    public static final int MSG_UPDATEDB_INCREMENTING_DB = 1220;
    public static final int MSG_UPDATEDB_INCREMENTDB_SUCCESSED = 1221;
    public static final int MSG_UPDATEDB_NEWESTDB = 1222;
    public static final int MSG_UPDATEDB_IGNORE = 1223;
    public static final int MSG_UPDATEDB_FILE_ERROR = 1224;
    /**
     * DONE sits at 1298, one below END and apart from the run that ends at 1224, so new codes from
     * 1225 to 1297 fit without moving it.
     */
    public static final int MSG_UPDATEDB_DONE = 1298;
    public static final int MSG_UPDATEDB_END = 1299;
}
