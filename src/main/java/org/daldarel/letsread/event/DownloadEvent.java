/*
 * Pairs a download status with the DownloadModel it concerns; unlike the other events, both fields
 * have setters and can be changed after construction. The enum lists click, progress, completion,
 * failure and retry states; AllBooksFragment replays its list for seven of the ten and ignores
 * DOWNLOAD_CLICK, DELETE_CLICK and DELETING.
 */
package org.daldarel.letsread.event;

import org.daldarel.letsread.entities.model.DownloadModel;

public class DownloadEvent {

    private DownloadStatus downloadStatus;
    private DownloadModel downloadModel;

    public DownloadEvent(DownloadStatus downloadStatus, DownloadModel downloadModel) {
        this.downloadStatus = downloadStatus;
        this.downloadModel = downloadModel;
    }

    public enum DownloadStatus {
        DOWNLOAD_CLICK,
        DOWNLOADING,
        DOWNLOADED,
        REFRESHING,
        REFRESHED,
        DELETE_CLICK,
        DELETING,
        DELETED,
        FAILED,
        RETRYING,
    }

    public DownloadModel getDownloadModel() {
        return downloadModel;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadModel(DownloadModel downloadModel) {
        this.downloadModel = downloadModel;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
