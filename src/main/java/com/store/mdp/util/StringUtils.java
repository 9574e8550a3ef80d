package com.store.mdp.util;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * True for null, "" and the literal "null" (what org.json's getString gives for a JSON null).
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0 || "null".equals(str);
    }
}
