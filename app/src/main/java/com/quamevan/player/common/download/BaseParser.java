/*
 * Provides default stubs: Parser always returns null and Replace always returns false, ignoring
 * all arguments.
 */
package com.quamevan.player.common.download;

import java.util.ArrayList;

public class BaseParser {
    public ArrayList<String> Parser(String strFilePath)
    {
        return null;
    }

    public boolean Replace(String strSrcPath, String strDesPath, ArrayList<String> arLocalFiles)
    {
        return false;
    }
}
