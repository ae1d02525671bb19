package lu.jalnofen.lolcloud;

public interface UploadListener
{
	
	void onFileCreated(Upload upload);
	
	void onProgress(Upload upload, long uploaded_size);
	
	void onEnded(Upload upload);
	
	void onAuthenticationFailed(Upload upload);
	
	void onOperationFailed(Upload upload);

}
