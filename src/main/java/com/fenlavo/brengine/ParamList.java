package com.fenlavo.brengine;

import java.util.HashMap;
import java.util.Map;

// "key=value; key=value;" 형식의 파라메터 문자열
public class ParamList {
	
	protected Map<String, String> params = new HashMap<String, String>();
	
	public void assign(String paramString) {
		params.clear();
		for(String item : paramString.split(";")) {
			int eq = item.indexOf('=');
			if(eq < 0)
				continue;
			params.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
		}
	}
	
	// 없는 키는 "" 를 돌려준다
	public String getString(String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}
}
