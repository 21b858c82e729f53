package audio;

/**
 * Results of the voice jobs: HTTP transfers carry the task id, the HTTP status (-1 when the request
 * failed) and the response; record and playback carry success and the reason they ended.
 */
public interface ProcessResultNotify {
	void HttpDownloadResult(String questID, int retCode, String responseData);
	
	void HttpUploadResult(String questID, int retCode, String responseData);
	
	void PlayStatusNotfiy(boolean bSuccess, String strReason);
	
	void RecordStatusNotify(boolean bSuccess, String strReason);
}
