/*
 * Receives a download's failure message, its byte and percent progress, and the final data with a
 * file name.
 */
package co.belrotro.ncengine;

interface NFDownload {
	public void failed(String error_msg);
	public void downloading(long byte_downloaded,int persent);
	public void completed(byte[] data,String SystemFileName);
}
