package com.telmenex.vkfastmessenger.data.db.dao;

/**
 * Russian transliteration for the friend search, on upper-case text: cyr2lat("ЩУКА") gives
 * "SHCHUKA" and lat2cyr("SHCHUKA") gives "ЩУКА". Characters without a pair, such as spaces,
 * digits and letters already in the other script, pass through unchanged.
 */
public class Translit {

    private static final String CYR = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
    private static final String[] LAT = {"A", "B", "V", "G", "D", "E", "YO", "ZH", "Z", "I", "Y", "K", "L",
            "M", "N", "O", "P", "R", "S", "T", "U", "F", "KH", "TS", "CH", "SH", "SHCH", "", "Y", "", "E", "YU", "YA"};

    /**
     * Letter groups come before single letters and SHCH before SH, so the longest one is read.
     */
    private static final String[][] LAT_TO_CYR = {{"SHCH", "Щ"}, {"SH", "Ш"}, {"CH", "Ч"}, {"ZH", "Ж"},
            {"KH", "Х"}, {"TS", "Ц"}, {"YU", "Ю"}, {"YA", "Я"}, {"YO", "Ё"}, {"A", "А"}, {"B", "Б"}, {"V", "В"},
            {"G", "Г"}, {"D", "Д"}, {"E", "Е"}, {"Z", "З"}, {"I", "И"}, {"Y", "Й"}, {"K", "К"}, {"L", "Л"},
            {"M", "М"}, {"N", "Н"}, {"O", "О"}, {"P", "П"}, {"R", "Р"}, {"S", "С"}, {"T", "Т"}, {"U", "У"},
            {"F", "Ф"}, {"H", "Х"}, {"C", "Ц"}, {"W", "В"}, {"X", "КС"}, {"Q", "К"}, {"J", "Й"}};

    public static String cyr2lat(String text) {
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray()) {
            int index = CYR.indexOf(c);
            result.append(index < 0 ? String.valueOf(c) : LAT[index]);
        }
        return result.toString();
    }

    public static String lat2cyr(String text) {
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            String[] found = null;
            for (String[] pair : LAT_TO_CYR) {
                if (text.startsWith(pair[0], i)) {
                    found = pair;
                    break;
                }
            }
            if (found == null) {
                result.append(text.charAt(i));
                i++;
            } else {
                result.append(found[1]);
                i += found[0].length();
            }
        }
        return result.toString();
    }
}
