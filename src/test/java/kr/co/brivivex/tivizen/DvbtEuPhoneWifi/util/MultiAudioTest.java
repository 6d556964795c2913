/*
 * Checks how MultiAudio unpacks an audio track's packed language code and how it names languages.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.brivivex.baristar.util.BNResourceManager;

@RunWith(RobolectricTestRunner.class)
public class MultiAudioTest {

	@Test
	public void aLanguageCodeHoldsItsLettersFromTheLowByteAndItsTypeInTheTopByte() {
		// The bytes from low to high are 's', 'p', 'a', then type 2 in the top byte; they read
		// back as "spa" and HEARING_IMPAIRED.
		int code = 's' | 'p' << 8 | 'a' << 16 | 2 << 24;
		assertEquals("spa", MultiAudio.getAudioEnc(code));
		assertEquals(MultiAudio.MULTI_AUDIO_TYPE.HEARING_IMPAIRED, MultiAudio.getAudioType(code));
	}

	@Test
	public void bibliographicCodesNameTheirLanguageAndQaaIsTheOriginalSound() {
		Context context = RuntimeEnvironment.getApplication();
		// The codes deu and ger name the same language, and the upper-case QAA gives the text of
		// the qaa resource.
		assertEquals(MultiAudio.getEncodeDisplayName(context, "deu"), MultiAudio.getEncodeDisplayName(context, "ger"));
		assertEquals(context.getString(BNResourceManager.getString("qaa")), MultiAudio.getEncodeDisplayName(context, "QAA"));
	}
}
