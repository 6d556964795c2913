package com.fenlavo.brengine;

public class T1Status {
	public boolean isPlaying;
}
