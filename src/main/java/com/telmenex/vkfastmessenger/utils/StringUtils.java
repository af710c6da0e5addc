/*
 * Helpers for message and user strings: comma-joined id lists, SQL quote escaping, null-tolerant
 * emptiness checks, transliteration-aware name search, and markup around attachment text. The
 * three id helpers gather ids into a set and share setToString, so duplicates collapse and
 * non-positive ids are dropped.
 */
package com.telmenex.vkfastmessenger.utils;

import android.support.annotation.NonNull;

import com.telmenex.vkfastmessenger.data.db.dao.Translit;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StringUtils {

    /**
     * The open, close and line-break tags are the markup getTaggedMessage inserts around
     * attachment text.
     */
    public static final String WRAP_MESSAGE_OPEN_TAG = "<b>";
    public static final String WRAP_MESSAGE_CLOSE_TAG = "</b>";
    public static final String NEW_STRING_MESSAGE_TAG = "<br>";
    private static final String WRAP_MESSAGE_TAG = "b";


    /**
     * Collects the distinct ids of each message's user. A null collection gives an empty string,
     * while a null user inside it throws NullPointerException.
     */
    @NonNull
    public static String getUserIdsFromMessageDTOs(Collection<MessageDTO> messageDTOs) {
        String result;
        if (messageDTOs == null) {
            result = "";
        } else {
            Set<Integer> set = new HashSet<>();
            for (MessageDTO item : messageDTOs) {
                set.add(item.getUser().getId());
            }
            result = setToString(set);
        }
        return result;
    }

    /**
     * Same rule as for messages, applied to each dialog's user.
     */
    @NonNull
    public static String getUserIdsFromDialogDTOs(Collection<DialogDTO> dialogDTOs) {
        String result;
        if (dialogDTOs == null) {
            result = "";
        } else {
            Set<Integer> set = new HashSet<>();
            for (DialogDTO item : dialogDTOs) {
                set.add(item.getUser().getId());
            }
            result = setToString(set);
        }
        return result;
    }

    @NonNull
    @Deprecated
    public static String getIdsFromUserDTOs(List<UserDTO> userDTOs) {
        Set<Integer> set = new HashSet<>();
        for (UserDTO item : userDTOs) {
            set.add(item.getId());
        }
        return setToString(set);
    }

    /**
     * Joins the positive ids with commas and no spaces, in the set's iteration order, which for a
     * HashSet is unspecified. Example: {7, -3, 0, 12} gives 7,12 or 12,7. An empty set, or one
     * with only non-positive ids, gives an empty string.
     */
    @NonNull
    public static String setToString(Set<Integer> set) {
        String result = "";
        for (int id : set) {
            if (id > 0) {
                if (!result.isEmpty()) {
                    result += ",";
                }
                result += id;
            }
        }
        return result;
    }

    public static boolean isNullSafeEmpty(String str) {
        return str == null || str.isEmpty();
    }

    @NonNull
    public static String toSQL(String str) {
        // Doubles each single quote so the text can sit inside a single-quoted SQL literal; for
        // example O'Neil becomes O''Neil. Null or empty input returns an empty string.
        return isNullSafeEmpty(str) ? "" : str.replace("'", "''");
    }

    /**
     * Case-insensitive search of the string in the user's full name, also trying
     * its Cyrillic-to-Latin and Latin-to-Cyrillic transliterations.
     * @return true if found or if the search string is empty
     */
    public static boolean containsUserWithTranslitCaseInsensetive(String searchStringCaseInsensetive, UserDTO userDTO) {
        // Starts true so that a null or empty query matches every user.
        boolean result = true;
        if (!isNullSafeEmpty(searchStringCaseInsensetive)) {
            String searchString = searchStringCaseInsensetive.toUpperCase();
            String userUpperCase = userDTO.getFullName().toUpperCase();
            // Transliteration is tried only when the plain uppercase match fails. If a conversion
            // throws IllegalArgumentException, the error is reported and the user counts as not
            // matching.
            if (!userUpperCase.contains(searchString)) {
                try {
                    result = userUpperCase.contains(Translit.cyr2lat(searchString)) ||
                            userUpperCase.contains(Translit.lat2cyr(searchString));
                } catch (IllegalArgumentException e) {
                    ThrowableManager.process(e);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Appends the attachment info wrapped in bold tags, on a new line if the message is not empty.
     */
    @NonNull
    public static String getTaggedMessage(String message, String attachmentInfo) {
        String myMessage = message;
        if(message == null){
            myMessage = "";
        }
        String myAttInfo = attachmentInfo;
        if(attachmentInfo == null){
            myAttInfo = "";
        }
        String result;
        // Without attachment text the message is returned trimmed; when both inputs are null the
        // result is empty.
        if (myAttInfo.isEmpty()) {
            result = myMessage.trim();
        } else {
            // Example: message hi and attachment Photo give hi<br><b>Photo</b>. With an empty
            // message the result is just <b>Photo</b>, with no leading break.
            myAttInfo = WRAP_MESSAGE_OPEN_TAG + attachmentInfo + WRAP_MESSAGE_CLOSE_TAG;
            if(!myMessage.isEmpty()){
                myAttInfo = NEW_STRING_MESSAGE_TAG + myAttInfo;
            }
            result = (myMessage + myAttInfo).trim();
        }
        return result;
    }
}
