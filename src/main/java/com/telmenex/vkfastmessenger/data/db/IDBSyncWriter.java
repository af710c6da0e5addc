/*
 * Declares the write side of the local store for the own profile, users, dialogs and messages. In
 * SQLORMManager the ASync methods queue their write on a background thread and return; the rest
 * write on the caller's thread. Only updateDialogDTO passes SQLException to the caller.
 */
package com.telmenex.vkfastmessenger.data.db;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;

import java.sql.SQLException;

public interface IDBSyncWriter {
    @Deprecated
    public void writeMyProfileASync(UserDTO userDTO);
    public void writeMyProfileSync(UserDTO userDTO);
    public void writeDialogDTOFromVKASync(DialogDTO dialogDTO);
    public void writeUserDTOASync(UserDTO userDTO);
    public void updateMessageDTOHeaderASync(MessageDTO messageDTO);
    public void writeMessageDTOFromVKASync(MessageDTO messageDTO);
    public void updateDialogDTOASync(DialogDTO dialogDTO);
    public void updateDialogDTO(DialogDTO dialogDTO) throws SQLException;

}
