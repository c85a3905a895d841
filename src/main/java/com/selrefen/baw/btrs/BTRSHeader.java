/*
 * Plain container for the header fields of a BTRS data block (version, feature code, head size,
 * timestamp, SHA-1 bytes, data size, data start index and extension), with no parsing logic of its
 * own.
 */
package com.selrefen.baw.btrs;

public class BTRSHeader {

	/**
	 * The literal exceeds Integer.MAX_VALUE, so as an int it is negative; compare it with int
	 * values, not longs.
	 */
	public final static int BTRS_FEATURE_CODE = 0xAABBBBAA;
	
	private int version;
	
	private int featureCode;
	
	/**
	 * Stored as a byte, so only -128 to 127 fit.
	 */
	private byte headSize;
	
	private long timestamp;
	
	private byte[] sha1;
		
	/**
	 * Stays -1 until setDataSize is called.
	 */
	private int dataSize = -1;
	
	private int dataStartIndex;

	/**
	 * Empty rather than null when never set.
	 */
	private String extension = "";


	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public byte getHeadSize() {
		return headSize;
	}

	public void setHeadSize(byte headSize) {
		this.headSize = headSize;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getFeatureCode() {
		return featureCode;
	}

	public void setFeatureCode(int featureCode) {
		this.featureCode = featureCode;
	}

	public byte[] getSha1() {
		// Returns the stored array itself, so changes by the caller alter this header.
		return sha1;
	}

	public void setSha1(byte[] sha1) {
		this.sha1 = sha1;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public int getDataStartIndex() {
		return dataStartIndex;
	}

	public void setDataStartIndex(int dataStartIndex) {
		this.dataStartIndex = dataStartIndex;
	}
}
