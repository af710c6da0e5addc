package com.telmenex.vkfastmessenger.data.db.dao;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.utils.StringUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Russian transliteration both ways, and the friend-search match built on it: case-insensitive, a
 * Latin query finds a Cyrillic name and a Cyrillic query a Latin one.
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

    @Test
    public void friendSearchMatchesTheNameInEitherScript() {
        UserDTO natalya = user("Наталья", "Щукина");
        UserDTO pavel = user("Pavel", "Smirnov");
        assertTrue(StringUtils.containsUserWithTranslitCaseInsensetive("shchuk", natalya));
        assertTrue(StringUtils.containsUserWithTranslitCaseInsensetive("щУкИ", natalya));
        assertTrue(StringUtils.containsUserWithTranslitCaseInsensetive("павел", pavel));
        assertTrue(StringUtils.containsUserWithTranslitCaseInsensetive("", pavel));
        assertFalse(StringUtils.containsUserWithTranslitCaseInsensetive("ivan", pavel));
        assertFalse(StringUtils.containsUserWithTranslitCaseInsensetive("shchuk", pavel));
    }

    private static UserDTO user(String first, String last) {
        UserDTO user = new UserDTO();
        user.setFirstName(first);
        user.setLastName(last);
        return user;
    }
}
