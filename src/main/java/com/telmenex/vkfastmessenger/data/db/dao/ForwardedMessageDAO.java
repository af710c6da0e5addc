/*
 * Maps a parent message to the messages forwarded inside it, through link rows of
 * ForwardedMessageDTO.
 */
package com.telmenex.vkfastmessenger.data.db.dao;

import com.telmenex.vkfastmessenger.dto.ForwardedMessageDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ForwardedMessageDAO extends BaseDaoImpl<ForwardedMessageDTO, Object> {
    public ForwardedMessageDAO(ConnectionSource connectionSource, Class<ForwardedMessageDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Filters link rows by parent_message_id, where passing the parent entity makes ORMLite
     * compare against its id. Each row is then unwrapped to its message; no match yields an empty
     * list.
     */
    public List<MessageDTO> queryMessagesForParent(MessageDTO parent) throws SQLException {
        List<ForwardedMessageDTO> forwardedMessageDTOList = queryBuilder().where().eq("parent_message_id", parent).query();
        List<MessageDTO> result = new ArrayList<>();
        for (ForwardedMessageDTO item : forwardedMessageDTOList) {
            result.add(item.getMessage());
        }
        return result;
    }
}
