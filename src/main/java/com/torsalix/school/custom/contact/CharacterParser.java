/*
 * A single shared instance passes the text to Pinyin4jUtil.converterToSpell and keeps only the
 * part before the first comma, which is how one reading is picked when several come back separated
 * by commas.
 */
package com.torsalix.school.custom.contact;

import com.torsalix.school.util.Pinyin4jUtil;

/**
 * Pinyin of names for the letter index of contact lists: the first reading of each character.
 */
public class CharacterParser {

    private static final CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance() {
        return instance;
    }

    /** Full pinyin (first reading where a character has several); non-Chinese characters are kept. */
    public String getSpelling(String chinese) {
        return Pinyin4jUtil.converterToSpell(chinese).split(",")[0];
    }
}
