/*
 * Callbacks from a Download: percent progress, then end, authentication failure or operation
 * failure.
 */
package lu.jalnofen.lolcloud;

public interface DownloadListener {

    public void onProgress(Download download, int percentage);

    public void onEnded(Download download);

    public void onAuthenticationFailed(Download download);

    public void onOperationFailed(Download download);
}
