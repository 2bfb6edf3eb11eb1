package com.altevia.player.db.user;

import com.altevia.player.db.user.bean.BookMark;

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
}
