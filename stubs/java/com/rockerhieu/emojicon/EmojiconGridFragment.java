// Stand-in for com.rockerhieu.emojicon.EmojiconGridFragment of the emojicon library (served by no registry here).
// The app uses only its listener; the grid itself lives in EmojiconsFragment, which calls the listener on its activity.
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public final class EmojiconGridFragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private EmojiconGridFragment() {
    }
}
