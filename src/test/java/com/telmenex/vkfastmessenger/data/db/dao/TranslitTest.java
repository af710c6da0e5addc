package com.telmenex.vkfastmessenger.data.db.dao;

import com.telmenex.vkfastmessenger.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Russian transliteration of upper-case text both ways, the longest Latin letter group first;
 * the friend search (FriendsTest) matches names in either script with it.
 */
public class TranslitTest extends AppTestBase {

    @Test
    public void transliteratesBothWaysTakingTheLongestLetterGroup() {
        assertEquals("SHCHUKINA NATALYA 2", Translit.cyr2lat("ЩУКИНА НАТАЛЬЯ 2"));
        assertEquals("YOZHIK V TUMANE", Translit.cyr2lat("ЁЖИК В ТУМАНЕ"));
        assertEquals("ЩУКИНА", Translit.lat2cyr("SHCHUKINA"));
        assertEquals("ШАХ ЧАЙ", Translit.lat2cyr("SHAKH CHAY"));
        assertEquals("КСЕНИЯ ВЛАД", Translit.lat2cyr("XENIYA WLAD"));
        assertEquals("ЖУЧКА Ю", Translit.lat2cyr(Translit.cyr2lat("ЖУЧКА Ю")));
        assertEquals("ПАВЕЛ pavel", Translit.lat2cyr("PAVEL pavel"));
    }
}
