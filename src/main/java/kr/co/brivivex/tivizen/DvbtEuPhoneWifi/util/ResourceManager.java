/*
 * Subclass of BNResourceManager that adds no members of its own.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import kr.co.brivivex.baristar.util.BNResourceManager;

public  final class ResourceManager extends BNResourceManager {
}
