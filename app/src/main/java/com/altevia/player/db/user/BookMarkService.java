/*
 * One shared instance adds and deletes bookmarks through the DAO of the bookmark session held by
 * UserManager, looked up again on every call. save inserts only when no bookmark already has the
 * same url, and makes sure a group exists before it inserts.
 */
package com.altevia.player.db.user;

import com.altevia.player.db.user.bean.BookMark;
import com.altevia.player.db.user.bean.BookMarkGroup;

import java.util.Date;
import java.util.List;

/**
 * Writes the bookmark table of the user database ({@link UserManager}).
 */
public class BookMarkService {
    private static final BookMarkService INSTANCE = new BookMarkService();

    public static BookMarkService getInstance() {
        return INSTANCE;
    }

    private BookMarkDao dao() {
        return UserManager.getInstance().getBookMarkSession().getBookMarkDao();
    }

    /** Deletes the given bookmarks, in one transaction. */
    public void batchDel(List<BookMark> bookMarks) {
        dao().deleteInTx(bookMarks);
    }

    /**
     * Saves a page as a bookmark of the first group (the one the bookmark screen lists; a group
     * "默认" is made when there is none), unless one with its url is saved already. Returns
     * whether it was added.
     */
    public boolean save(String title, String url, String icon) {
        // The url check is a count query with exact match, so a duplicate returns false before any
        // group is read or created.
        if (dao().queryBuilder().where(BookMarkDao.Properties.Url.eq(url)).count() > 0) {
            return false;
        }
        List<BookMarkGroup> groups = UserManager.getBookMarkGroups();
        BookMarkGroup group = groups.isEmpty() ? null : groups.get(0);
        if (group == null) {
            group = new BookMarkGroup("默认", 0);
            UserManager.getInstance().getBookMarkSession().getBookMarkGroupDao().insert(group);
        }
        BookMark bookMark = new BookMark();
        // A newly made group has already been inserted by this point, so the bookmark takes its
        // group value from a stored row.
        bookMark.group = group.group;
        bookMark.title = title;
        bookMark.url = url;
        bookMark.icon = icon;
        bookMark.update_time = new Date();
        dao().insert(bookMark);
        return true;
    }
}
