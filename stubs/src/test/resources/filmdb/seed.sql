-- Seed film database for the stand-in film-database server: a few films with actors,
-- categories, channels, stages and a recommend row.
INSERT INTO channel (ID, NAME, WEIGHT) VALUES (1, '电影', 100);
INSERT INTO channel (ID, NAME, WEIGHT) VALUES (2, '电视剧', 90);
INSERT INTO category (ID, NAME, CHANNEL_ID, WEIGHT) VALUES (1, '科幻', 1, 50);
INSERT INTO category (ID, NAME, CHANNEL_ID, WEIGHT) VALUES (2, '喜剧', 1, 40);
INSERT INTO category (ID, NAME, CHANNEL_ID, WEIGHT) VALUES (3, '古装', 2, 30);
INSERT INTO region (ID, NAME) VALUES ('cn', '内地');
INSERT INTO actor (ID, NAME, MEMO) VALUES (1, '吴京', '');
INSERT INTO actor (ID, NAME, MEMO) VALUES (2, '周星驰', '');
INSERT INTO actor (ID, NAME, MEMO) VALUES (3, '孙俪', '');
INSERT INTO film_main (ID, FILM_ID, URL, STAGE_COUNT, REGION, ISSUE_TIME, ISSUE_STATE, STATE, DIRECTOR, NAME, SOURCE, QUALITY, SCORE, CHANNEL_ID, ROUNDUP, DETAIL, IMAGEURL, LANGUAGE, PLAYCOUNT, SOURCE_FLAG, CREATE_TIME, UPDATE_TIME)
VALUES (1, 'f1001', 'https://m.bilibili.com/video/av1001.html', 1, '内地', '2019-02-05', '已上映', '1', '郭帆', '流浪地球', '哔哩哔哩', '超清', 7.9, 1, '太阳即将毁灭，人类带着地球逃离太阳系。', '太阳即将毁灭，人类带着地球逃离太阳系。', '', '国语', 1200, 0, 0, 0);
INSERT INTO film_main (ID, FILM_ID, URL, STAGE_COUNT, REGION, ISSUE_TIME, ISSUE_STATE, STATE, DIRECTOR, NAME, SOURCE, QUALITY, SCORE, CHANNEL_ID, ROUNDUP, DETAIL, IMAGEURL, LANGUAGE, PLAYCOUNT, SOURCE_FLAG, CREATE_TIME, UPDATE_TIME)
VALUES (2, 'f1002', 'https://m.bilibili.com/video/av1002.html', 1, '内地', '2017-07-27', '已上映', '1', '吴京', '战狼2', '哔哩哔哩', '高清', 7.1, 1, '冷锋卷入非洲国家的叛乱。', '冷锋卷入非洲国家的叛乱。', '', '国语', 900, 0, 0, 0);
INSERT INTO film_main (ID, FILM_ID, URL, STAGE_COUNT, REGION, ISSUE_TIME, ISSUE_STATE, STATE, DIRECTOR, NAME, SOURCE, QUALITY, SCORE, CHANNEL_ID, ROUNDUP, DETAIL, IMAGEURL, LANGUAGE, PLAYCOUNT, SOURCE_FLAG, CREATE_TIME, UPDATE_TIME)
VALUES (3, 'f1003', 'https://m.bilibili.com/video/av1003.html', 1, '香港', '1995-02-04', '已上映', '1', '刘镇伟', '大话西游', '哔哩哔哩', '高清', 9.2, 1, '至尊宝与紫霞仙子的故事。', '至尊宝与紫霞仙子的故事。', '', '粤语', 3000, 0, 0, 0);
INSERT INTO film_main (ID, FILM_ID, URL, STAGE_COUNT, REGION, ISSUE_TIME, ISSUE_STATE, STATE, DIRECTOR, NAME, SOURCE, QUALITY, SCORE, CHANNEL_ID, ROUNDUP, DETAIL, IMAGEURL, LANGUAGE, PLAYCOUNT, SOURCE_FLAG, CREATE_TIME, UPDATE_TIME)
VALUES (4, 'f2001', 'https://m.bilibili.com/bangumi/play/ss2001', 2, '内地', '2011-11-10', '完结', '1', '李少红', '甄嬛传', '哔哩哔哩', '高清', 9.3, 2, '甄嬛入宫的故事。', '甄嬛入宫的故事。', '', '国语', 5000, 0, 0, 0);
INSERT INTO film_actor (FILM_ID, ACTOR_ID) VALUES ('f1001', 1);
INSERT INTO film_actor (FILM_ID, ACTOR_ID) VALUES ('f1002', 1);
INSERT INTO film_actor (FILM_ID, ACTOR_ID) VALUES ('f1003', 2);
INSERT INTO film_actor (FILM_ID, ACTOR_ID) VALUES ('f2001', 3);
INSERT INTO film_category (FILM_ID, CATEGORY_ID) VALUES ('f1001', 1);
INSERT INTO film_category (FILM_ID, CATEGORY_ID) VALUES ('f1002', 1);
INSERT INTO film_category (FILM_ID, CATEGORY_ID) VALUES ('f1003', 2);
INSERT INTO film_category (FILM_ID, CATEGORY_ID) VALUES ('f2001', 3);
INSERT INTO film_stage (NAME, REAL_FILM_ID, STAGE_INDEX, DESCRIPTION, STATE, URL, ISSUE_TIME) VALUES ('流浪地球', 1, 1, '', '1', 'https://m.bilibili.com/video/av1001.html', '2019-02-05');
INSERT INTO film_stage (NAME, REAL_FILM_ID, STAGE_INDEX, DESCRIPTION, STATE, URL, ISSUE_TIME) VALUES ('战狼2', 2, 1, '', '1', 'https://m.bilibili.com/video/av1002.html', '2017-07-27');
INSERT INTO film_stage (NAME, REAL_FILM_ID, STAGE_INDEX, DESCRIPTION, STATE, URL, ISSUE_TIME) VALUES ('大话西游', 3, 1, '', '1', 'https://m.bilibili.com/video/av1003.html', '1995-02-04');
INSERT INTO film_stage (NAME, REAL_FILM_ID, STAGE_INDEX, DESCRIPTION, STATE, URL, ISSUE_TIME) VALUES ('第1集', 4, 1, '', '1', 'https://m.bilibili.com/bangumi/play/ep20011', '2011-11-10');
INSERT INTO film_stage (NAME, REAL_FILM_ID, STAGE_INDEX, DESCRIPTION, STATE, URL, ISSUE_TIME) VALUES ('第2集', 4, 2, '', '1', 'https://m.bilibili.com/bangumi/play/ep20012', '2011-11-10');
INSERT INTO recommend (KIND, FILM_ID, FILM_CATEGORY, REAL_FILM_ID, CHANNEL_ID, CAPTION, BANNER_IMAGE, SUBTITLE, WEIGHT, RESERVE1, RESERVE2) VALUES ('hot', 'f1001', 1, 1, 1, '流浪地球', '', '', 10, 0, 0);
INSERT INTO film_name_keywords (FILM_NAME, FILM_PY_SHORT, FILM_PY_LONG) VALUES ('流浪地球', 'lldq', 'liulangdiqiu');
INSERT INTO film_name_keywords (FILM_NAME, FILM_PY_SHORT, FILM_PY_LONG) VALUES ('战狼2', 'zl2', 'zhanlang2');
INSERT INTO film_name_keywords (FILM_NAME, FILM_PY_SHORT, FILM_PY_LONG) VALUES ('大话西游', 'dhxy', 'dahuaxiyou');
