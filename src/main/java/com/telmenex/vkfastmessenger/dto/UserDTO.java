/*
 * Holds one user's record as an ORMLite row in the users table, keyed by id, with the mine and
 * friend flags, the two names and two photo URLs. onlineStatus is kept only in memory because it
 * has no column annotation. The class is Serializable and serves as an item for the friends list
 * adapter. Identity is by id alone, so two instances with the same id but different names are
 * equal and hash alike. Helper methods derive a display name, a notification photo URL and an
 * emptiness test from the string fields.
 */
package com.telmenex.vkfastmessenger.dto;

import com.telmenex.vkfastmessenger.view.friends.IFriendsActivityListAdapterItem;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = UserDTO.TABLE)
public class UserDTO implements IFriendsActivityListAdapterItem, Serializable {

    public static final String TABLE = "users";
    private static final String FIELD_ID = "id";
    public static final String FIELD_MINE = "mine";
    public static final String FIELD_FRIEND = "friend";
    private static final String FIELD_FIRST_NAME = "first_name";
    private static final String FIELD_LAST_NAME = "last_name";
    private static final String FIELD_PHOTO_50_URL_NAME = "photo_50_url";
    private static final String FIELD_PHOTO_100_URL_NAME = "photo_100_url";

    /**
     * Primary key column, and the only value that equals and hashCode use, so a loaded row and a
     * freshly built object for the same user compare equal.
     */
    @DatabaseField(columnName = FIELD_ID, id = true, dataType = DataType.INTEGER)
    private int id;
    @DatabaseField(columnName = FIELD_MINE, dataType = DataType.BOOLEAN)
    private boolean mine;
    @DatabaseField(columnName = FIELD_FRIEND, dataType = DataType.BOOLEAN)
    private boolean friend;
    @DatabaseField(columnName = FIELD_FIRST_NAME, dataType = DataType.STRING)
    private String firstName = "";
    @DatabaseField(columnName = FIELD_LAST_NAME, dataType = DataType.STRING)
    private String lastName = "";
    @DatabaseField(columnName = FIELD_PHOTO_50_URL_NAME, dataType = DataType.STRING)
    private String photo50URL = "";
    @DatabaseField(columnName = FIELD_PHOTO_100_URL_NAME, dataType = DataType.STRING)
    private String photo100URL = "";
    /**
     * Not annotated, so ORMLite neither stores nor loads it, and a row read back from the table
     * starts as Offline until setOnlineStatus is called.
     */
    private OnlineStatus onlineStatus = OnlineStatus.Offline;

    @Override
    public String toString() {
        return "UserDTO(" +
                "id=" + getId() +
                ", mine=" + isMine() +
                ", friend=" + isFriend() +
                ", firstName=" + getFirstName() +
                ", lastName=" + getLastName() +
                ", photo50URL=" + getPhoto50URL() +
                ", photo100URL=" + getPhoto100URL() +
                ", onlineStatus=" + getOnlineStatus() +
                ')';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoto50URL() {
        return photo50URL;
    }

    public void setPhoto50URL(String photo50URL) {
        this.photo50URL = photo50URL;
    }

    public String getPhoto100URL() {
        return photo100URL;
    }

    public void setPhoto100URL(String photo100URL) {
        this.photo100URL = photo100URL;
    }

    public OnlineStatus getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(OnlineStatus onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /**
     * Joins the names with one space even when a part is empty, e.g. first name Ivan and an empty
     * last name give "Ivan " with a trailing space.
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    /**
     * Prefers photo100URL, then falls back to photo50URL, and otherwise returns the empty string,
     * e.g. photo100URL "" and photo50URL "a" give "a".
     */
    public String getPhotoURLForNotification() {
        return !getPhoto100URL().isEmpty() ? getPhoto100URL() : !getPhoto50URL().isEmpty() ? getPhoto50URL() : "";
    }

    /**
     * True only when both names and both URLs are empty; id, flags and onlineStatus are ignored,
     * so a user with an id but no loaded data counts as empty.
     */
    public boolean isEmpty() {
        return getFirstName().isEmpty()
                && getLastName().isEmpty()
                && getPhoto50URL().isEmpty()
                && getPhoto100URL().isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a UserDTO,
        // even with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        UserDTO userDTO = (UserDTO) o;

        return id == userDTO.id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which stays consistent with equals because that compares only id.
        return id;
    }

    public enum OnlineStatus {Offline, Online, Mobile}

}
