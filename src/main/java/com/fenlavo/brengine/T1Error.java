package com.fenlavo.brengine;

public class T1Error {
	public int errorCode;
}
