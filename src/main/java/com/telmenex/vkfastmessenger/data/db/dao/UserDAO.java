/*
 * Reads and writes user rows, picking out the current account's own profile by the mine flag and
 * friends by the friend flag.
 */
package com.telmenex.vkfastmessenger.data.db.dao;

import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class UserDAO extends BaseDaoImpl<UserDTO, Object> {
    public UserDAO(ConnectionSource connectionSource, Class<UserDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns the first row flagged mine. When none exists, it hands a RuntimeException to
     * ThrowableManager.process and returns null instead of throwing, so callers must handle null.
     */
    public UserDTO getMyProfile() throws SQLException {
        QueryBuilder<UserDTO, Object> queryBuilder = queryBuilder();
        List<UserDTO> list = queryBuilder.where().eq("mine", true).query();
        if (list.isEmpty()) {
            ThrowableManager.process(new RuntimeException("\"The local db doesn't contain my profile info\""));
            return null;
        } else {
            return queryBuilder.where().eq("mine", true).query().get(0);
        }
    }

    /**
     * Passes straight to ORMLite's createOrUpdate, which inserts the row or updates the existing
     * row with the same id.
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(final UserDTO userDTO) throws SQLException {
        return super.createOrUpdate(userDTO);
    }

    /**
     * Returns every row whose friend flag is true, in the order the database gives.
     */
    public List<UserDTO> queryForAllFriends() throws SQLException {
        return queryBuilder()
                .where()
                .eq("friend", true)
                .query();
    }
}
