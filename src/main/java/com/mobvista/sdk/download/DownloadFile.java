/*
 * Plain holder with one getter and setter per field and no checks. IOperator methods take it and
 * return it, and they look records up by id or by key. The nested Statis is created with the
 * object and has no setter, so every reader of getStatis shares the instance that the download
 * updates.
 */
package com.mobvista.sdk.download;

/**
 * One download and its stored record: where it comes from and goes to, how much has been read,
 * its state (the status code last reported) and the free ext1-ext16 slots callers fill.
 */
public class DownloadFile {

	/**
	 * 0 until set; IOperator's queryFile(long) and deleteFile(long) find a record by this value.
	 */
	private long id;
	/**
	 * The other lookup value; IOperator's deleteFile(String) takes it.
	 */
	private String key;
	private String resUrl;
	private String filePath;
	private String fileName;
	private long fileSize;
	private String mimeType;
	private long haveRead;
	private int state;
	private int classId;
	/**
	 * isDelete returns this int itself, not a boolean, so callers compare it with 1.
	 */
	private int delete;
	/**
	 * ext1 to ext16 hold whatever strings callers choose; this class gives none of them a meaning
	 * and reads or writes them only through their getters and setters.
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
	private String ext12;
	private String ext13;
	private String ext14;
	private String ext15;
	private String ext16;
	/**
	 * Created with each DownloadFile and never reassigned, so getStatis never returns null.
	 */
	private Statis statis = new Statis();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public long getHaveRead() {
		return haveRead;
	}

	public void setHaveRead(long haveRead) {
		this.haveRead = haveRead;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	/**
	 * 1 when the downloaded file was removed locally, else 0.
	 */
	public int isDelete() {
		return delete;
	}

	public void setDelete(int delete) {
		this.delete = delete;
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

	public String getExt12() {
		return ext12;
	}

	public void setExt12(String ext12) {
		this.ext12 = ext12;
	}

	public String getExt13() {
		return ext13;
	}

	public void setExt13(String ext13) {
		this.ext13 = ext13;
	}

	public String getExt14() {
		return ext14;
	}

	public void setExt14(String ext14) {
		this.ext14 = ext14;
	}

	public String getExt15() {
		return ext15;
	}

	public void setExt15(String ext15) {
		this.ext15 = ext15;
	}

	public String getExt16() {
		return ext16;
	}

	public void setExt16(String ext16) {
		this.ext16 = ext16;
	}

	/**
	 * Transfer figures kept in memory while the download runs.
	 */
	public Statis getStatis() {
		// Returns the live object, not a copy, so a speed set through it is seen by every holder
		// of this DownloadFile.
		return statis;
	}

	/**
	 * Speed of the running download, measured between two progress reports.
	 */
	public static class Statis {
		/**
		 * volatile, so a speed written on one thread is seen by a read on another thread without
		 * locking.
		 */
		private volatile int currentSpeed;

		/**
		 * @return KB per second, 0 when the download is not running
		 */
		public int getCurrentSpeed() {
			return currentSpeed;
		}

		/**
		 * Stores the value as given with no check; getCurrentSpeed returns exactly what was set
		 * last.
		 */
		public void setCurrentSpeed(int currentSpeed) {
			this.currentSpeed = currentSpeed;
		}
	}
}
