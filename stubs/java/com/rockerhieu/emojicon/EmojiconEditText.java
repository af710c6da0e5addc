// Stand-in for com.rockerhieu.emojicon.EmojiconEditText of the emojicon library (served by no registry here):
// the message field. The platform draws emoji itself, so a plain AppCompatEditText inflated from XML is enough.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EmojiconEditText extends AppCompatEditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
