package com.fenlavo.brengine;

public class T1RecordName {
}
