/*
 * Singleton that checks a Wi-Fi password against the length and character rules of its encryption
 * type, and returns an ERROR_TYPE instead of throwing.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

public class HomeNetworkModeUtil {
	
	public enum ENC_TYPE{
		NONE,	WEP,	WPA,	WPA2
	}
	
	public enum MODE{
		LOCF,
		PORT
	}
	
	public enum ERROR_TYPE{
		OK,
		WRONG_FORMAT_HEX_REQUIRED,
		INVALID_PASSWORD_LENGTH_WEP,
		INVALID_PASSWORD_LENGTH_WPA		
	}
	
	private static final HomeNetworkModeUtil instance = new HomeNetworkModeUtil();
	private HomeNetworkModeUtil(){
		
	}
	
	public static HomeNetworkModeUtil getInstance(){
		return instance;
	}
	
	public ERROR_TYPE validatePassword(ENC_TYPE encType, String password){
		ERROR_TYPE isValid = ERROR_TYPE.OK;
		
		switch(encType){
		case NONE:
			break;
			
		case WEP:
			isValid = ERROR_TYPE.INVALID_PASSWORD_LENGTH_WEP;
			int length = password.length();
			
			// WEP keys of 5, 13 or 29 characters may hold any characters; keys of 10, 26 or 58
			// must be hex digits; any other length fails.
			if(length == 5 || length == 13 || length == 29){
				isValid = ERROR_TYPE.OK;
				
			} else if(length == 10 || length == 26 || length ==58){
				if(!password.matches("[a-fA-F0-9]+")){
					isValid = ERROR_TYPE.WRONG_FORMAT_HEX_REQUIRED;
				} else {
					isValid = ERROR_TYPE.OK;
				}
			}
			break;
			
		case WPA:
		case WPA2:
		// WPA and WPA2 need at least eight characters; NONE never reads the password, so it may be
		// null there.
		default:
			isValid = (password.length() >= 8) ? ERROR_TYPE.OK : ERROR_TYPE.INVALID_PASSWORD_LENGTH_WPA;
		}
		
		return isValid;
	}
}
