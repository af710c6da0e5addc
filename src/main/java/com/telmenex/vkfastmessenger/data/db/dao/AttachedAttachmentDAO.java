/*
 * Turns link rows that tie a child attachment to a parent attachment into lookups. One query lists
 * a parent's child attachments, and a duplicate check tests whether a given child-parent pair is
 * already stored.
 */
package com.telmenex.vkfastmessenger.data.db.dao;

import com.telmenex.vkfastmessenger.dto.AttachedAttachmentDTO;
import com.telmenex.vkfastmessenger.dto.AttachmentDTO;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AttachedAttachmentDAO extends BaseDaoImpl<AttachedAttachmentDTO, Object> {
    public AttachedAttachmentDAO(ConnectionSource connectionSource, Class<AttachedAttachmentDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Passing the parent entity to eq makes ORMLite compare the foreign column with that entity's
     * id. Each link row is then unwrapped to its attachment, in the order the database returns
     * them; an empty list comes back when nothing matches.
     */
    public List<AttachmentDTO> queryAttachmentsForParent(AttachmentDTO parent) throws SQLException {
        List<AttachedAttachmentDTO> attachedAttachmentDTOList = queryBuilder().where().eq("parent_attachment_id", parent).query();
        List<AttachmentDTO> result = new ArrayList<>();
        for ( AttachedAttachmentDTO item :attachedAttachmentDTOList ){
            result.add(item.getAttachment());
        }
        return result;
    }

    public boolean contains( AttachedAttachmentDTO item ) throws SQLException{
        AttachedAttachmentDTO attachedAttachmentDTO = queryBuilder()
                .where()
                .eq("attachment_id", item.getAttachment())
                .and()
                .eq("parent_attachment_id", item.getParentAttachment())
                .queryForFirst();
        return attachedAttachmentDTO != null;
    }
}
