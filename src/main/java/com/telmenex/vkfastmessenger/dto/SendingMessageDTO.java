/*
 * Holds the draft of an outgoing message: the target dialog id, its text, the set of messages to
 * forward, and photos kept as temporary JPEG files in the app cache. Photo writes and deletes run
 * on the RxJava computation scheduler. The list of file paths is updated, and errors are reported,
 * on the Android main thread, so that list is meant to be read there. Each photo is found again by
 * the UUID the caller passed when adding it, because that UUID becomes the file name prefix. clear
 * resets the text, forwards and photos together.
 */
package com.telmenex.vkfastmessenger.dto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SendingMessageDTO {

    /**
     * Uses the dialog key encoding, where values above CHAT_ID_PREFIX denote group chats. Example:
     * a chat with id 5 is held as 5 + CHAT_ID_PREFIX, and getChatId gives back 5.
     */
    private int dialogId;
    private String message = "";
    /**
     * A HashSet relying on MessageDTO equality by id, so adding the same message twice keeps one
     * entry.
     */
    private Set<MessageDTO> forwarded = new HashSet<>();
    /**
     * Absolute paths of the temp files, in the order their background writes finished.
     */
    private List<String> attachedBitmapsFiles = new LinkedList<>();

    public int getDialogId() {
        return dialogId;
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Set<MessageDTO> getForwarded() {
        return forwarded;
    }

    public boolean isForChat() {
        // The comparison is strict, so a dialog id exactly equal to the prefix counts as a direct
        // dialog.
        return this.dialogId > IDataProviderPresentable.CHAT_ID_PREFIX;
    }

    /**
     * Meaningful only when isForChat is true; otherwise the result is zero or negative.
     */
    public int getChatId() {
        return this.dialogId - IDataProviderPresentable.CHAT_ID_PREFIX;
    }

    /**
     * Joins the ids with commas and no trailing comma. Example: ids 3 and 7 give "3,7" or "7,3",
     * since HashSet order is not insertion order. An empty set gives an empty string.
     */
    public String getForwardedIds() {
        String result = "";
        for (MessageDTO m : this.forwarded) {
            if (!result.isEmpty()) result += ",";
            result += m.getId();
        }
        return result;
    }

    /**
     * True when text, forwards or finished photo files are present; an empty draft gives false. A
     * photo whose file is still being written does not count yet.
     */
    public boolean isReadyForSending() {
        return (!(this.message.isEmpty() && this.forwarded.size() == 0 && this.attachedBitmapsFiles.size() == 0));
    }

    public void clear() {
        this.message = "";
        this.forwarded.clear();
        this.removeAllAttachedPhotos();
    }

    /**
     * The bitmap is recycled whether the write succeeds or fails, so the caller must not use it
     * afterwards. The path is appended later on the main thread, so getAttachedPhotoAmount does
     * not include it right after this call returns.
     */
    public void addAttachedPhoto(final Bitmap bitmap, final UUID tmpBitmapFileId) {
        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String fileName = createTempFile(tmpBitmapFileId);
                    FileOutputStream out = new FileOutputStream(fileName);
                    // Quality 100 is the highest JPEG quality setting, trading file size for
                    // fidelity.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    subscriber.onNext(fileName);
                    subscriber.onCompleted();
                } catch (IOException ioE) {
                    subscriber.onError(ioE);
                } finally {
                    bitmap.recycle();
                }
            }
        });
        // All three file methods use the same pipeline: file work on the computation scheduler,
        // with results and errors delivered on the main thread, where the path list changes.
        observable.onBackpressureBuffer()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        ThrowableManager.process(e);
                    }

                    @Override
                    public void onNext(String fileName) {
                        attachedBitmapsFiles.add(fileName);
                    }
                });
    }

    /**
     * Removes the first path containing the UUID's text from the list at once, then deletes that
     * file in the background. An unknown UUID is only reported; no exception reaches the caller.
     */
    public void removeAttachedPhoto(final UUID tmpBitmapFileId) {
        int index = -1;
        for (int i = 0; i < this.attachedBitmapsFiles.size(); i++) {
            String s = this.attachedBitmapsFiles.get(i);
            if (s.contains(tmpBitmapFileId.toString())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            ThrowableManager.process(new RuntimeException("Can't find the temp attached photo file"));
        } else {
            final String fileName = this.attachedBitmapsFiles.get(index);
            this.attachedBitmapsFiles.remove(index);
            Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    File file = new File(fileName);
                    // A successful delete emits nothing, so the subscriber's callbacks run only on
                    // failure.
                    if (!file.delete()) {
                        subscriber.onError(new RuntimeException("Can't delete the temp attached photo file " + fileName));
                    }
                }
            });
            observable.onBackpressureBuffer()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {}

                        @Override
                        public void onError(Throwable e) {
                            ThrowableManager.process(e);
                        }

                        @Override
                        public void onNext(String fileName) {}
                    });
        }
    }

    public int getAttachedPhotoAmount() {
        return this.attachedBitmapsFiles.size();
    }

    /**
     * Returns null after reporting when the index is past the end or the file is gone. Otherwise
     * it decodes the whole file into a new bitmap.
     */
    public Bitmap getAttachedPhoto(int index) {
        Bitmap bmp = null;
        if (index >= this.attachedBitmapsFiles.size()) {
            ThrowableManager.process(new RuntimeException("Wrong index while loading prepared attached bitmap file"));
        } else {
            File f = new File(this.attachedBitmapsFiles.get(index));
            if (!f.exists()) {
                ThrowableManager.process(new RuntimeException("Prepared attached bitmap file does not exist"));
            } else {
                bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
            }
        }
        return bmp;
    }

    /**
     * The UUID string becomes the prefix, and File.createTempFile adds random characters and the
     * default ".tmp" suffix. The path therefore always contains the UUID text that
     * removeAttachedPhoto searches for.
     */
    private String createTempFile(UUID tmpBitmapFileId) throws IOException {
        File file = File.createTempFile(tmpBitmapFileId.toString(), null,
                MApplication.getInstance().getApplicationContext().getCacheDir());
        return file.getAbsolutePath();
    }

    /**
     * The path list is cleared at once and the files are deleted in the background. A failed
     * delete is reported per file.
     */
    private void removeAllAttachedPhotos() {
        // The copy lets the background loop delete the old files while the live list is emptied at
        // once and can take new photos.
        final List<String> fileNames = new LinkedList<>(attachedBitmapsFiles);
        attachedBitmapsFiles.clear();
        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                for (String fileName : fileNames) {
                    File file = new File(fileName);
                    if (!file.delete()) {
                        subscriber.onError(new RuntimeException("Can't delete the temp attached photo file " + fileName));
                    }
                }
            }
        });
        observable.onBackpressureBuffer()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        ThrowableManager.process(e);
                    }

                    @Override
                    public void onNext(String fileName) {}
                });
    }

}
