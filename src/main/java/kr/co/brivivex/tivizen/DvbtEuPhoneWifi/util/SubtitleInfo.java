/*
 * Public holder that pairs a subtitle selection with a TYPE tag, None or Selection.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import com.fenlavo.brengine.subtitle.SubtitleSelection;

public class SubtitleInfo
{
	public SubtitleSelection	sub;
	public TYPE					type;

	public SubtitleInfo(SubtitleSelection s, TYPE type)
	{
		this.sub = s;
		this.type = type;
	}

	public enum TYPE
	{
		None, Selection
	}
}
