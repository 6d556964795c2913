/*
 * Names a scan list and copies its language code into a four-char buffer.
 */
package com.fenlavo.brengine.scanlist;

public class T1ScanDataProperty {
	
	// 스캔리스트의 정보
	public String		mName;
	public char		mLangCode[] = new char[4];
	
	
	public T1ScanDataProperty() {
		;
	}
	
	public T1ScanDataProperty(String strName, char[] Code) {
		setName(strName);
		setLangCode(Code);
	}
	
	public void setName(String strName) {
		mName = strName;
	}
	
	/**
	 * Copies Code.length chars. A longer code throws an IndexOutOfBoundsException, and a shorter
	 * one leaves the rest unchanged.
	 */
	public void setLangCode(char[] Code) {
		System.arraycopy(Code, 0, mLangCode, 0, Code.length);
	}
}
