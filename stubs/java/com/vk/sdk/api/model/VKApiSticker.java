/*
 * Stand-in written for this project: the sticker attachment model that VK SDK 1.6.9 lacks, with
 * the photo URLs VKMessagesProvider reads. It is abstract because nothing creates one: 1.6.9's
 * attachment parser drops stickers.
 */
package com.vk.sdk.api.model;

public abstract class VKApiSticker extends VKAttachments.VKApiAttachment {
    public String photo_64 = "";
    public String photo_128 = "";
    public String photo_256 = "";
    public String photo_352 = "";
    public String photo_512 = "";
}
