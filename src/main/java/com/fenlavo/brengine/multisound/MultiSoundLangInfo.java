/*
 * Records the current audio language code and the available codes, with constants naming four
 * kinds of audio track.
 */
package com.fenlavo.brengine.multisound;

public class MultiSoundLangInfo {

	public static final int AUDIO_LANG_TYPE_Main = 0;
	public static final int AUDIO_LANG_TYPE_CleanEffects = 1;
	public static final int AUDIO_LANG_TYPE_HearingImpared = 2;
	public static final int AUDIO_LANG_TYPE_VisualImparedCommentary = 3;
	
	public int mCurrentLangCode = 0;
	public int mNumberOfLang = 0;
	public int mLangCodeList[];
	
	public void setMultiSoundLangInfo(int CurrentLangCode, int LangCodeList[]){
		mCurrentLangCode = CurrentLangCode;
		// The count comes from the array's length, so a null list throws NullPointerException. The
		// array is kept by reference, so later edits by the caller show through here.
		mNumberOfLang = LangCodeList.length;
		mLangCodeList = LangCodeList;
	}
}
