INSERT INTO film_main (ID, FILM_ID, URL, STAGE_COUNT, REGION, ISSUE_TIME, ISSUE_STATE, STATE, DIRECTOR, NAME, SOURCE, QUALITY, SCORE, CHANNEL_ID, ROUNDUP, DETAIL, IMAGEURL, LANGUAGE, PLAYCOUNT, SOURCE_FLAG, CREATE_TIME, UPDATE_TIME)
VALUES (5, 'f1004', 'https://m.bilibili.com/video/av1004.html', 1, '内地', '2019-07-26', '已上映', '1', '饺子', '哪吒之魔童降世', '哔哩哔哩', '超清', 8.4, 1, '哪吒的故事。', '哪吒的故事。', '', '国语', 800, 0, 0, 0);
INSERT INTO film_stage (NAME, REAL_FILM_ID, STAGE_INDEX, DESCRIPTION, STATE, URL, ISSUE_TIME) VALUES ('哪吒之魔童降世', 5, 1, '', '1', 'https://m.bilibili.com/video/av1004.html', '2019-07-26');
INSERT INTO
film_category (FILM_ID, CATEGORY_ID) VALUES ('f1004', 2);
