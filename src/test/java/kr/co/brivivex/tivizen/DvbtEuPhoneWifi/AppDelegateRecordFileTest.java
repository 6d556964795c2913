/*
 * Tests of initializeRecordFileInfo, which reads a serialized list of recordings from a metadata
 * file in the record folder. Setup makes a fresh temporary folder, stores it as the Storage
 * preference and puts a 188-byte kept.ts in it. gone.ts is never created.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgramList;

/** How the list of recordings is read back from the record folder's metadata. */
@RunWith(RobolectricTestRunner.class)
public class AppDelegateRecordFileTest {
	private AppDelegate app;
	private File folder;

	@Before
	public void recordFolder() throws Exception {
		app = (AppDelegate) RuntimeEnvironment.getApplication();
		folder = Files.createTempDirectory("TivizentRecord").toFile();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Storage", folder.getPath()).commit();
		Files.write(new File(folder, "kept.ts").toPath(), new byte[188]);
	}

	@Test
	public void onlyRecordingsWhoseFileIsStillThereAreListed() throws Exception {
		write(new File(folder, "ProgramMetadata.dat"), "kept.ts", "gone.ts");

		app.initializeRecordFileInfo(folder, "ProgramMetadata.dat");

		// gone.ts is in the metadata but has no file, so only kept.ts is listed.
		assertEquals(1, app.getRecordFileList().size());
		assertEquals("kept.ts", app.getRecordFileList().get(0).getFilename());
	}

	@Test
	public void anEmptyMetadataFileIsRestoredFromTheBackup() throws Exception {
		File metadata = new File(folder, "ProgramMetadata.dat");
		// The metadata file has zero length, and the recording is only in the backup file.
		assertTrue(metadata.createNewFile());
		write(new File(folder, "ProgramMetadataBackup.dat"), "kept.ts");

		app.initializeRecordFileInfo(folder, "ProgramMetadata.dat");

		assertEquals(1, app.getRecordFileList().size());
		// The metadata file is written again, so it is no longer empty.
		assertTrue(metadata.length() > 0);
	}

	/**
	 * Writes the recordings as one FileProgramList using Java serialization, the form
	 * initializeRecordFileInfo reads here.
	 */
	private static void write(File file, String... recordings) throws Exception {
		FileProgramList list = new FileProgramList();
		for (String name : recordings) list.add(new FileProgram(name));
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(list);
		}
	}
}
