/*
 * Every callback below runs only after shouldAcceptEventFrom has passed the event, so it always
 * concerns the followed upload and a delegate is always present. A caller registers the receiver,
 * then sets a delegate and the upload's ID before any event can get through.
 */
package com.application.gameoftrades.MenuMyProfile;

import android.content.Context;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

/**
 * Receives UploadService's status broadcasts and hands those of one upload, the one named by
 * setUploadID, to the Delegate. register and unregister come from UploadServiceBroadcastReceiver;
 * events of other uploads, or any before a delegate and an upload ID are set, are dropped.
 */
public class SingleUploadBroadcastReceiver extends UploadServiceBroadcastReceiver {

    /**
     * The screen that started the upload implements this to hear how it went.
     */
    public interface Delegate {
        void onProgress(int progress);

        void onProgress(long uploadedBytes, long totalBytes);

        void onError(Exception exception);

        void onCompleted(int serverResponseCode, byte[] serverResponseBody);

        void onCancelled();
    }

    private String uploadID;
    /**
     * Held until replaced; setDelegate(null) makes shouldAcceptEventFrom reject every later event.
     */
    private Delegate delegate;

    /**
     * Only the latest ID is kept, so a new upload replaces the one followed before.
     */
    public void setUploadID(String uploadID) {
        this.uploadID = uploadID;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected boolean shouldAcceptEventFrom(UploadInfo uploadInfo) {
        // The null checks let the callbacks below call the delegate without checking it again; an
        // event with any other ID, such as one from an earlier upload, is ignored.
        return delegate != null && uploadID != null && uploadID.equals(uploadInfo.getUploadId());
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        // Both overloads are called for every progress event: first the percentage, then the byte
        // counts.
        delegate.onProgress(uploadInfo.getProgressPercent());
        delegate.onProgress(uploadInfo.getUploadedBytes(), uploadInfo.getTotalBytes());
    }

    /**
     * When the server answered with an error code there is no exception, so one is made from the
     * response; the delegate always gets a non-null exception.
     */
    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        if (exception == null) {
            // For example, a 413 reply with the body "too big" becomes the message "Upload failed:
            // HTTP 413 too big".
            String answer = serverResponse == null ? "no response" : "HTTP " + serverResponse.getHttpCode() + " " + serverResponse.getBodyAsString();
            exception = new Exception("Upload failed: " + answer);
        }
        delegate.onError(exception);
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        // Passes the status code and the raw body bytes, leaving the delegate to decode the body.
        delegate.onCompleted(serverResponse.getHttpCode(), serverResponse.getBody());
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        delegate.onCancelled();
    }
}
