package com.fenlavo.brengine.subtitle;

public class SubtitleSelection {
	
	
	// 자막을 선택하는 기준이 되는 언어 코드
	public byte[] m_langCode = null;
	// 언어 스트림의 타입
	public byte m_type = 0;
	
	public SubtitleSelection()
	{
		m_langCode = null; // 아무 코드도 없다는 이야기이다.
		m_type = 0;
	}
	
	/**
	 * Null leaves the selection unchanged and returns false. A longer old buffer is kept, so its
	 * bytes past the new code's length stay as before.
	 */
	public boolean setSelection(byte[] langcode, byte type) {
		if(langcode == null)
			return false;
		
		// 기존 버퍼가 작을 때만 새로 할당한다.
		if(m_langCode == null || m_langCode.length < langcode.length)
			m_langCode = new byte[langcode.length];
		for(int idx = 0; idx < langcode.length; idx++)
			m_langCode[idx] = langcode[idx];
		m_type     = type;
		return true;
	}
}
