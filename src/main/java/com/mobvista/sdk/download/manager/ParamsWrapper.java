/*
 * Carries one download request into BaseDownloadService, which copies every field except md5 into
 * a new DownloadFile when the task is queued, so later changes to this object do not reach a
 * queued or running download.
 */
package com.mobvista.sdk.download.manager;

/**
 * What a caller hands the download service for one download: the key that names the task, the
 * url, the save path, the expected size, the class id, an optional md5 of the file and the ext
 * slots copied into the stored record.
 */
public class ParamsWrapper {

	/**
	 * Names the task: a second request whose key is already waiting or downloading is refused, and
	 * the stored record is found and overwritten by this key. The url-only download overloads set
	 * it to the url.
	 */
	private String key;
	private String resUrl;
	private String filePath;
	private String fileName;
	/**
	 * Expected size; replaced by the server's content length when one is sent, and by the bytes
	 * actually read when none is sent.
	 */
	private long fileSize;
	private int classId;
	/**
	 * Only compared, ignoring case, with the downloaded file's hex digest; null or empty skips the
	 * check, and it is never copied into the record.
	 */
	private String md5;
	/**
	 * ext1 to ext11 are copied unchanged into the record's matching slots; the download service
	 * itself never reads them.
	 */
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;
	private String ext5;
	private String ext6;
	private String ext7;
	private String ext8;
	private String ext9;
	private String ext10;
	private String ext11;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getResUrl() {
		return resUrl;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public String getExt5() {
		return ext5;
	}

	public void setExt5(String ext5) {
		this.ext5 = ext5;
	}

	public String getExt6() {
		return ext6;
	}

	public void setExt6(String ext6) {
		this.ext6 = ext6;
	}

	public String getExt7() {
		return ext7;
	}

	public void setExt7(String ext7) {
		this.ext7 = ext7;
	}

	public String getExt8() {
		return ext8;
	}

	public void setExt8(String ext8) {
		this.ext8 = ext8;
	}

	public String getExt9() {
		return ext9;
	}

	public void setExt9(String ext9) {
		this.ext9 = ext9;
	}

	public String getExt10() {
		return ext10;
	}

	public void setExt10(String ext10) {
		this.ext10 = ext10;
	}

	public String getExt11() {
		return ext11;
	}

	public void setExt11(String ext11) {
		this.ext11 = ext11;
	}
}
