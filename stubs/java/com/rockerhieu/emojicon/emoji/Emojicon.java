// Stand-in for com.rockerhieu.emojicon.emoji.Emojicon of the emojicon library (served by no registry here),
// written from the app's callers: one emoji, made by EmojiconsFragment and passed to the host activity.
package com.rockerhieu.emojicon.emoji;

public class Emojicon {

    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }
}
